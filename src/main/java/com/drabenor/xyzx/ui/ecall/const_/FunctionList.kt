/*
 * Names the feature entries as a fixed set of enum constants.
 */
package com.drabenor.xyzx.ui.ecall.const_

enum class FunctionList {
    ECALL,
    ALBUM,
    CAPTURE,
    TRACK,
    NAV,
    PICK,
    PREVIEW,
    VIDEO,
    LOCK,
}
