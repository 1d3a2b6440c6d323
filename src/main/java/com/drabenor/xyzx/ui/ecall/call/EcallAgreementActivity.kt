/*
 * Shows the service agreement for rescue-service activation before the user goes on; the activate
 * button moves to EcallActivateActivity.
 */
package com.drabenor.xyzx.ui.ecall.call

import android.os.Bundle
import com.drabenor.xyzx.R
import com.drabenor.xyzx.ui.ecall.base.BaseActivity
import com.drabenor.xyzx.ui.ecall.extension.singleClick
import kotlinx.android.synthetic.main.activity_ecall_agreement.*
import org.jetbrains.anko.startActivity

/**
 * EcallAgreementActivity
 * 开通服务协议页面
 */
class EcallAgreementActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ecall_agreement)

        webView.loadUrl("http://app.service.example/pages/user_agreement_ecall.html")

        backIv.singleClick {
            finish()
        }

        activateBtn.singleClick {
            startActivity<EcallActivateActivity>()
            // Finishing here means that backing out of activation skips this agreement page.
            finish()
        }
    }
}
