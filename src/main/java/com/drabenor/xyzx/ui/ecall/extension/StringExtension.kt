/*
 * String helpers for hashing, Base64 decoding and input checks; the is* functions only test
 * format, while the check* functions also show a toast for the first failing rule.
 */
package com.drabenor.xyzx.ui.ecall.extension

import android.util.Base64
import com.drabenor.xyzx.App
import com.drabenor.xyzx.R
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

fun String.replaceT(): String = this.replace("T"," ")

//MD5 of the UTF-8 bytes as a lower case hex string, "" if MD5 is unavailable
fun String.md5(): String {
    try {
        val instance = MessageDigest.getInstance("MD5")
        val digest = instance.digest(this.toByteArray())
        val sb = StringBuffer()
        digest.forEach { byte ->
            val hexString = Integer.toHexString(byte.toInt() and 0xFF)
            // Pads one-digit bytes, e.g. 0x0A becomes "0a", so a successful hash is 32 characters.
            if (hexString.length < 2) {
                sb.append("0$hexString")
            } else {
                sb.append(hexString)
            }
        }
        return sb.toString()
    } catch (e: NoSuchAlgorithmException) {
        e.printStackTrace()
    }
    return ""
}

fun String.base64Decode(): String = String(Base64.decode(this, Base64.DEFAULT))

/**
 * Only the length and the first character are tested.
 */
fun String.isMobile(): Boolean = length == 11 && startsWith("1")

/**
 * True when there is no space, the length is 6 to 16, and the text is neither all digits nor all
 * ASCII letters; "abc123" passes, "abcdef" and "123456" fail.
 */
fun String.isPassword(): Boolean = !(contains(" ")
        || !length.let { it in 6..16 } || all { it in '0'..'9' }
        || all { it in 'A'..'Z' || it in 'a'..'z' })

fun String.isVerifyCode(): Boolean = length >= 4

fun String.checkMobile(): Boolean {
    return when {
        // Empty is tested first so it gets its own message rather than the format error.
        this.isEmpty() -> {
            App.toast(R.string.mobile_number_empty_error)
            false
        }
        !isMobile() -> {
            App.toast(R.string.mobile_number_format_error)
            false
        }
        else -> true
    }
}

fun String.checkPassword(): Boolean {
    return when {
        this.isEmpty() -> {
            App.toast(R.string.password_empty_error)
            false
        }
        !isPassword() -> {
            App.toast(R.string.password_format_error)
            false
        }
        else -> true
    }
}
