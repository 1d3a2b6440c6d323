/*
 * Inflates the e-call modify layout once per test instance, with no parent, and checks that each
 * BasicInfoInputView in it takes its required star, label, hint, validation and error text from
 * the attributes the layout sets. field finds a view by id, and label reads one child by index as
 * a TextView, so the assertions depend on the order in which the view adds its children.
 */
package com.drabenor.xyzx.ui.ecall

import android.view.LayoutInflater
import android.widget.EditText
import android.widget.TextView
import com.drabenor.xyzx.R
import com.drabenor.xyzx.ui.ecall.ui.BasicInfoInputView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BasicInfoInputViewTest {
    private val app = RuntimeEnvironment.getApplication()
    private val form = LayoutInflater.from(app).inflate(R.layout.activity_ecall_modify, null)

    private fun field(id: Int) = form.findViewById<BasicInfoInputView>(id)
    private fun label(view: BasicInfoInputView, index: Int) = (view.getChildAt(index) as TextView).text.toString()

    @Test
    fun fieldsReadTheirAttributesFromTheLayout() {
        val phone = field(R.id.vipPhoneBii)
        assertEquals("*", label(phone, 0))
        assertEquals(app.getString(R.string.vip_phone), label(phone, 1))
        // A 13-digit input reads back as its first 11 digits, so the field caps the length; the
        // 11-digit input starting with 2 then fails, so validity checks more than the length.
        phone.setText("1391234567899")
        assertEquals("13912345678", phone.getText())
        assertTrue(phone.isValid())
        phone.setText("23912345678")
        assertFalse(phone.isValid())
        assertEquals(app.getString(R.string.mobile_number_format_error), phone.getErrorTip())

        // without an error text, the hint is the tip
        val name = field(R.id.vipNameBii)
        name.setText("  ")
        assertFalse(name.isValid())
        assertEquals(app.getString(R.string.vip_name_hint), name.getErrorTip())

        val relationship = field(R.id.contactRelationshipBii)
        // Only two children here, because this field shows no required star: child 0 is the label
        // and child 1 is the input.
        assertEquals(2, relationship.childCount)
        assertEquals(app.getString(R.string.contact_relationship), label(relationship, 0))
        val input = relationship.getChildAt(1) as EditText
        assertEquals(app.getString(R.string.optional), input.hint.toString())
        assertTrue(input.isEnabled)
    }
}
