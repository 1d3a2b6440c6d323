/*
 * Event payload that carries a single message string.
 */
package com.drabenor.xyzx.ui.ecall.model

data class MessageBindEvent(
    val msg: String
)
