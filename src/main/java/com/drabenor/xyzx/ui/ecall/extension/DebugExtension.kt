package com.drabenor.xyzx.ui.ecall.extension

/**
 * Runs the block at once, while debug() discards its block.
 */
fun release(block: () -> Unit) = block()

// Debug-only blocks are skipped in this build.
fun debug(block: () -> Unit) {
}
