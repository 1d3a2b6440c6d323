/*
 * Small helpers for moving an EditText's cursor and reading its trimmed text.
 */
package com.drabenor.xyzx.ui.ecall.extension

import android.text.Spannable
import android.text.Selection
import android.widget.EditText

/**
 * Collapses the selection to the end of the text; non-Spannable text is left untouched.
 */
fun EditText.setCursorLocationEnd() {
    val text = text
    if (text is Spannable) {
        Selection.setSelection(text, text.length)
    }
}

val EditText.textValue: String
    get() = text.toString().trim()
