/*
 * Horizontal tab bar of equally wide icon-and-label items that stays in step with a ViewPager.
 * Items are appended in order, so a child's index is also its page index. Tapping an item marks
 * only that item as selected and moves the pager to its index. bindViewPager must be called before
 * any tap or any setSelectedIndex call, because both of them write to the lateinit pager.
 */
package com.drabenor.xyzx.ui.ecall.ui

import android.annotation.SuppressLint
import android.content.Context
import android.support.annotation.DrawableRes
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.drabenor.xyzx.R
import com.drabenor.xyzx.ui.ecall.extension.setBold
import org.jetbrains.anko.dip

class TabView(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    init {
        orientation = HORIZONTAL
    }

    private lateinit var viewPager: ViewPager

    /**
     * Every item gets this same instance. Zero width with weight 1 splits the bar evenly, so four
     * items each get a quarter of the width.
     */
    private val params = LayoutParams(0, LayoutParams.MATCH_PARENT).apply {
        weight = 1f
    }

    fun bindViewPager(viewPager: ViewPager) {
        this.viewPager = viewPager
    }

    fun addItem(@DrawableRes icon: Int, text: String? = null) {
        val view = TabItemView(this).apply {
            this.icon = icon
            this.text = text
            setOnClickListener {
                setSelectedItem(this)
                notifyViewPagerIndexChanged(this)
            }
        }
        addView(view, params)
    }

    fun addItems(vararg items: Pair<Int, String?>) {
        items.forEach {
            addItem(it.first, it.second)
        }
    }

    /**
     * Sets selected on the given child and clears it on every other child, so at most one item is
     * highlighted.
     */
    fun setSelectedItem(selectedView: View) {
        (0 until childCount).map(::getChildAt).forEach {
            it.isSelected = it == selectedView
        }
    }

    /**
     * Moves both the highlight and the pager. The index should be in 0 until childCount so that a
     * child exists at it.
     */
    fun setSelectedIndex(index: Int) {
        val childAt = getChildAt(index)
        setSelectedItem(childAt)
        viewPager.currentItem = index
    }

    internal fun notifyViewPagerIndexChanged(selectedView: View) {
        viewPager.currentItem = indexOfChild(selectedView)
    }

    @SuppressLint("ViewConstructor")
    class TabItemView(tabView: TabView) : LinearLayout(tabView.context) {

        private val textView = TextView(tabView.context).apply {
            textSize = 11f
            // The colour comes from a selector, so it follows the selected state that
            // setSelectedItem sets on the parent item and that passes down to this label.
            setTextColor(resources.getColorStateList(R.color.selector_tab_text))
            setBold(true)
        }
        private val imageView = ImageView(tabView.context)

        var text: String? = null
            set(value) {
                textView.text = value
                textView.visibility = if (value.isNullOrEmpty()) View.GONE else View.VISIBLE
                field = value
            }

        @DrawableRes
        var icon: Int = R.mipmap.ic_launcher
            set(value) {
                imageView.setImageResource(value)
            }

        init {
            orientation = VERTICAL

            LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.CENTER_HORIZONTAL
            }

            // Icon is 22dp square, centred, with 7dp of space above it and 3dp between it and the
            // label.
            addView(
                imageView,
                LayoutParams(
                    context.dip(22),
                    context.dip(22)
                ).apply {
                    gravity = Gravity.CENTER_HORIZONTAL
                    setMargins(0, context.dip(7), 0, context.dip(3))
                })

            addView(textView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                gravity = Gravity.CENTER_HORIZONTAL
            })
        }
    }
}
