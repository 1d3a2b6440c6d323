/*
 * Builds a labelled single-line input row and checks its value. The constructor copies the styled
 * attributes into fields and locals, recycles the array, then adds children left to right: an
 * optional red asterisk, the title, and an EditText that fills the rest of the row. Callers read
 * the entry with getText and test it with isValid. When that check fails, they show getErrorTip.
 */
package com.drabenor.xyzx.ui.ecall.ui

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.InputFilter
import android.text.InputType
import android.util.AttributeSet
import android.view.Gravity
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.drabenor.xyzx.R
import com.drabenor.xyzx.ui.ecall.extension.textValue
import com.drabenor.xyzx.ui.ecall.extension.isMobile
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent

/**
 * 基本信息可输入控件
 */
class BasicInfoInputView : LinearLayout {
    private val editText = EditText(context)
    /**
     * Set once from the attributes. When true, the EditText takes only numbers up to 11
     * characters, and isValid uses isMobile instead of a non-empty check.
     */
    private var phoneType = false
    private var errorTip: String? = null
    /**
     * Kept so that getErrorTip can fall back to the hint when no error text was given.
     */
    private var hint:String?=null

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        orientation = HORIZONTAL
        val array = context.obtainStyledAttributes(attrs, R.styleable.BasicInfoInputView)
        val title = array.getString(5)
        val hint=array.getString(2)
        val error = array.getString(1)
        phoneType = array.getBoolean(4, false)
        val enabled = array.getBoolean(0, true)
        val must = array.getBoolean(3, true)
        // All values are copied out before this call, because the TypedArray must not be read
        // after it is recycled.
        array.recycle()
        errorTip = error
        this.hint=hint
        //左边提示文字
        if (must) {
            addView(TextView(context).apply {
                textSize = 16f
                setTextColor(Color.RED)
                setTypeface(null, Typeface.BOLD)
                text = "*"
            }, LayoutParams(wrapContent, wrapContent).apply {
                setMargins(context.dip(15), 0, 0, 0)
                gravity = Gravity.CENTER_VERTICAL
            })
            addView(TextView(context).apply {
                textSize = 16f
                setTextColor(resources.getColor(R.color.text_black))
                text = title
            }, LayoutParams(wrapContent, wrapContent).apply {
                setMargins(context.dip(4), 0, 0, 0)
                gravity = Gravity.CENTER_VERTICAL
            })
        } else {
            addView(TextView(context).apply {
                textSize = 16f
                setTextColor(resources.getColor(R.color.text_black))
                text = title
            }, LayoutParams(wrapContent, wrapContent).apply {
                setMargins(context.dip(15), 0, 0, 0)
                gravity = Gravity.CENTER_VERTICAL
            })
        }
        //文字输入框
        editText.apply {
            setBackgroundResource(android.R.color.transparent)
            textSize = 16f
            setTypeface(null, Typeface.BOLD)
            setTextColor(resources.getColor(R.color.text_black))
            setHintTextColor(resources.getColor(R.color.text_gray))
            setHint(hint)
            gravity = Gravity.RIGHT or Gravity.CENTER_VERTICAL
            setSingleLine()
            isEnabled = enabled
            if (phoneType) {
                inputType = InputType.TYPE_CLASS_NUMBER
                // This replaces any filters already set on the EditText. For example, typing or
                // pasting 13 digits keeps only the first 11.
                filters = arrayOf(InputFilter.LengthFilter(11))
            }
        }
        addView(editText, LayoutParams(matchParent, matchParent).apply {
            setMargins(context.dip(4), 0, context.dip(15), 0)
            gravity = Gravity.CENTER_VERTICAL
        })
    }
    fun setText(text:CharSequence){
        editText.setText(text)
    }

    fun getText() = editText.textValue

    fun isValid(): Boolean {
        return if (phoneType) {
            getText().isMobile()
        } else {
            // Rows that are not phone rows pass on any non-empty value returned by getText.
            getText().length>0
        }
    }
    fun getErrorTip():String{
        // The message is chosen in this order: the error attribute, then the hint, then the
        // generic string. For example, a row with only a hint returns that hint.
        return errorTip?:hint?:context.getString(R.string.you_have_not_complete_info)
    }
}
