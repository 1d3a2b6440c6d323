/*
 * Serves pages straight from a fixed fragment list, where the position indexes the list and the
 * count is its size.
 */
package com.drabenor.xyzx.ui.ecall.base

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

/**
 * 以Fragment列表作为页面的PagerAdapter
 *
 */
class PagerAdapter(fm: FragmentManager, private val fragments: List<Fragment>) :
    FragmentPagerAdapter(fm) {
    /**
     * FragmentPagerAdapter calls this only when no fragment exists yet for that position.
     */
    override fun getItem(position: Int) = fragments[position]

    override fun getCount() = fragments.size
}
