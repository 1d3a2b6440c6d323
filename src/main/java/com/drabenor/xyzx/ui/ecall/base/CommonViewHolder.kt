package com.drabenor.xyzx.ui.ecall.base

import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * RecyclerAdapter使用的ViewHolder类。
 *
 */
class CommonViewHolder(var contentView: View) : RecyclerView.ViewHolder(contentView) {
}
