/*
 * Shows a read-only label and value on one row. A gray title from the styled attribute sits 15dp
 * from the left, and a right-aligned single-line value fills the remaining width. The title is
 * fixed at construction. The value starts empty and changes only through setContent.
 */
package com.drabenor.xyzx.ui.ecall.ui

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.drabenor.xyzx.R
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

class BasicInfoView:LinearLayout{
    private val titleView=TextView(context)
    private val contentView=TextView(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        orientation=HORIZONTAL
        val array = context.obtainStyledAttributes(attrs, R.styleable.BasicInfoView)
        val title=array.getString(0)
        array.recycle()
        //左边提示文字
        this.titleView.apply {
            textSize=14f
            setTextColor(resources.getColor(R.color.text_gray))
            text=title
        }
        addView(titleView, LayoutParams(wrapContent, wrapContent).apply {
            setMargins(context.dip(15), 0, 0, 0)
            gravity=Gravity.CENTER_VERTICAL
        })
        //文字显示框
        this.contentView.apply {
            setBackgroundResource(android.R.color.transparent)
            textSize=16f
            setTextColor(resources.getColor(R.color.text_black))
            gravity=Gravity.RIGHT or Gravity.CENTER_VERTICAL
            setSingleLine()
        }
        addView(contentView, LayoutParams(matchParent, matchParent).apply {
            setMargins(context.dip(4),0,context.dip(15),0)
            gravity= Gravity.CENTER_VERTICAL
        })
    }

    /**
     * Replaces the shown value. Single-line mode keeps a long value on one line instead of
     * wrapping it.
     */
    fun setContent(content:CharSequence){
        contentView.text=content
    }
}
