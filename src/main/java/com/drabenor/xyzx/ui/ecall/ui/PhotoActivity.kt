/*
 * Full-screen activity that loads an image file into a zoomable PhotoView and closes when the back
 * icon is tapped. The file path arrives as an intent extra; start writes it under the same key
 * that initViews reads.
 */
package com.drabenor.xyzx.ui.ecall.ui

import android.content.Context
import android.widget.ImageView
import com.drabenor.xyzx.R
import com.drabenor.xyzx.ui.base.BaseActivity
import com.drabenor.xyzx.ui.ecall.extension.loadFile
import com.drabenor.xyzx.ui.ecall.extension.singleClick
import java.io.File
import org.jetbrains.anko.startActivity
import uk.co.senab.photoview.PhotoView

class PhotoActivity : BaseActivity() {

    companion object {

        private const val PATH_KEY = "path"

        fun start(context: Context, path: String) {
            context.startActivity<PhotoActivity>(PATH_KEY to path)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_photo
    }

    override fun initViews() {
        findViewById<ImageView>(R.id.backIv).singleClick {
            finish()
        }

        // Expects the path extra that start puts in the intent.
        findViewById<PhotoView>(R.id.photoView).loadFile(File(intent.getStringExtra(PATH_KEY)))

    }
}
