/*
 * Declares MineFragment as an empty class with no members or supertype.
 */
package com.drabenor.xyzx.ui.ecall.module.main.fragment

class MineFragment
