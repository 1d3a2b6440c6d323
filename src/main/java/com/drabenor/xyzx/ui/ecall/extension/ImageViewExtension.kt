/*
 * Loads images into an ImageView from a relative server path, a URL, a drawable, a local file or
 * an avatar URL, mostly through Glide.
 */
package com.drabenor.xyzx.ui.ecall.extension

import android.graphics.BitmapFactory
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.drabenor.xyzx.R
import com.drabenor.xyzx.utils.L

import java.io.File

/**
 * The relative path is appended to a fixed host; a null path returns early and keeps whatever
 * image is already shown.
 */
fun ImageView.loadDaldatecUrl(url: String?) {

    if (url == null) {
        return
    }
    L.e("url=" + "http://files.imagehost.example:9888/" + url)
    Glide.with(context).load("http://files.imagehost.example:9888/" + url).into(this)
}

fun ImageView.loadUrl(url: String?) {
    Glide.with(context).load(url).into(this)
}

fun ImageView.loadDrawable(drawable: Int) {
    Glide.with(context).load(drawable).into(this)
}

/**
 * Decodes on the calling thread without Glide; a null or missing file keeps the current image.
 */
fun ImageView.loadFile(file: File?) {
    if (file == null || !file.exists()) {
        return
    }
    setImageBitmap(BitmapFactory.decodeFile(file.absolutePath))
}

/**
 * A null URL shows the placeholder at once; otherwise the placeholder stays until Glide finishes
 * loading.
 */
fun ImageView.loadAvatar(url: String?) {
    if (url == null) {
        setImageResource(R.drawable.icon_avatar_placeholder)
    } else {
        Glide.with(context).load(url).placeholder(R.drawable.icon_avatar_placeholder).into(this)
    }
}
