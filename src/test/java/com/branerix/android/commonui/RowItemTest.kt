/*
 * Exercises the row item control under Robolectric, building rows either from an attribute set or
 * by calling their setters and then checking the child views looked up by id. Small helpers fetch
 * the label, descriptions and arrow. themeColor reads expected colours from the same themed
 * context the rows are built with. laidOut measures and lays out a row so its geometry can be
 * compared. The first test covers texts, switch, check box and layout. The second covers enabled
 * state, the arrow and check box exclusion, a kept item type and the edit text's saved state.
 */
package com.branerix.android.commonui

import android.content.Context
import android.util.SparseArray
import android.os.Parcelable
import android.view.View
import android.view.View.MeasureSpec
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.branerix.android.commonui.core.R
import com.branerix.android.commonui.core.uicomponents.CUIInforCheckBox
import com.branerix.android.commonui.core.uicomponents.CUIRowItem
import com.branerix.android.commonui.core.utilities.CUIUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import android.view.ContextThemeWrapper
import java.security.InvalidParameterException

/** Job 23: the row item control, from XML attributes and from code. */
@RunWith(RobolectricTestRunner::class)
class RowItemTest {
    /**
     * Rows and themeColor share this themed context, so expected and actual colours are resolved
     * from the same theme attributes.
     */
    private val context: Context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.SohoXi)

    private fun label(row: CUIRowItem) = row.findViewById<TextView>(R.id.setting_item_label)
    private fun description(row: CUIRowItem) = row.findViewById<TextView>(R.id.setting_item_description)
    private fun secondDescription(row: CUIRowItem) = row.findViewById<TextView>(R.id.setting_item_description_second)
    private fun arrow(row: CUIRowItem) = row.findViewById<View>(R.id.setting_item_arrow)
    private fun themeColor(attr: Int) = CUIUtils.getColorFromTheme(context, attr)

    /**
     * Width is fixed at exactly 480 and height left unspecified, so the row takes its natural
     * height; layout then places it at the origin with its measured size, and the separator width
     * check below compares against that 480.
     */
    private fun laidOut(row: View): View = row.apply {
        measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
        layout(0, 0, measuredWidth, measuredHeight)
    }

    @Test
    fun aRowFromXmlAttributesShowsItsTextsAndSwitchAndOneFromCodeItsCheckBox() {
        // Values are plain strings, as in XML; the asserts below show that "toggle" yields a
        // SwitchCompat and "active_dangerous" the dangerous text colour.
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.row_item_label, "Push notifications")
            .addAttribute(R.attr.row_item_description, "Alerts for new recommendations")
            .addAttribute(R.attr.row_item_secondary_description_hint, "Not set")
            .addAttribute(R.attr.row_item_checkbox, "toggle")
            .addAttribute(R.attr.row_item_type, "active_dangerous")
            .build()
        val fromXml = CUIRowItem(context, attrs)
        assertEquals("Push notifications", label(fromXml).text.toString())
        assertEquals("Alerts for new recommendations", description(fromXml).text.toString())
        // A secondary description hint alone makes the second description visible, holding the
        // hint rather than text; the code-built row, which has none, keeps it GONE.
        assertEquals(View.VISIBLE, secondDescription(fromXml).visibility)
        assertEquals("Not set", secondDescription(fromXml).hint.toString())
        // No arrow attribute was given, so the arrow stays GONE.
        assertEquals(View.GONE, arrow(fromXml).visibility)
        assertEquals(themeColor(R.attr.activeDangerousTextColor), label(fromXml).currentTextColor)
        val switch = fromXml.checkBox
        assertTrue(switch is SwitchCompat)
        assertEquals(View.VISIBLE, switch.visibility)
        val changes = mutableListOf<Boolean>()
        // The listener is registered on the row, yet it receives the switch's own clicks; a single
        // click turns false into true, so exactly one callback carrying true is expected.
        fromXml.setOnCheckedChangeListener { _, checked -> changes += checked }
        switch.performClick()
        assertTrue(fromXml.isChecked)
        assertEquals(listOf(true), changes)

        val fromCode = CUIRowItem(context)
        fromCode.setLabel("Show tooltips")
        fromCode.setDescription("Again on every screen")
        fromCode.setCheckboxType(CUIRowItem.CheckBoxType.NORMAL)
        // The row's click listener toggles through setChecked, so the row click further down
        // checks the inner box.
        fromCode.setOnClickListener { fromCode.setChecked(!fromCode.isChecked) }
        assertEquals(View.GONE, secondDescription(fromCode).visibility)
        val box = fromCode.findViewById<CUIInforCheckBox>(R.id.setting_item_checkbox)
        assertEquals(View.VISIBLE, box.visibility)
        // The row's checkBox is the very same instance as the one inside the CUIInforCheckBox
        // child, not a copy.
        assertSame(box.checkBox, fromCode.checkBox)
        // a click listener makes the label look active
        assertEquals(themeColor(R.attr.activeTextColor), label(fromCode).currentTextColor)
        fromCode.performClick()
        assertTrue(box.checkBox.isChecked)

        // like the XML one, a row built in code is laid out as a row: content, then the separator below it
        for (row in listOf(fromXml, fromCode)) {
            laidOut(row)
            val content = row.findViewById<View>(R.id.row_item_content_wrapper)
            val separator = row.findViewById<View>(R.id.setting_item_separator)
            assertEquals(LinearLayout.VERTICAL, row.orientation)
            // The separator spans the full measured width, and its top at or below the content's
            // bottom shows the two are stacked vertically.
            assertEquals(480, separator.width)
            assertTrue(separator.top >= content.bottom)
        }
    }

    @Test
    fun enabledStateArrowCheckBoxRulesAndTheEditTextState() {
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.row_item_label, "Server")
            .addAttribute(R.attr.row_item_arrow, "true")
            .addAttribute(R.attr.row_item_enabled, "false")
            .build()
        val disabled = CUIRowItem(context, attrs)
        assertEquals(View.VISIBLE, arrow(disabled).visibility)
        // Disabling the row through the attribute also disables the label and the arrow.
        assertFalse(disabled.isEnabled)
        assertFalse(label(disabled).isEnabled)
        assertFalse(arrow(disabled).isEnabled)
        // a row cannot have both an arrow and a check box
        try {
            disabled.setCheckboxType(CUIRowItem.CheckBoxType.SWITCH)
            // AssertionError is not an InvalidParameterException, so it escapes the catch and
            // fails the test whenever setCheckboxType does not throw.
            throw AssertionError("no exception")
        } catch (expected: InvalidParameterException) {
        }
        // once the arrow is taken away, a check box may come
        disabled.setHasArrow(false)
        disabled.setCheckboxType(CUIRowItem.CheckBoxType.NORMAL)
        // An arrow set from code blocks a check box just as the attribute does.
        val withArrow = CUIRowItem(context)
        withArrow.setHasArrow(true)
        try {
            withArrow.setCheckboxType(CUIRowItem.CheckBoxType.NORMAL)
            throw AssertionError("no exception")
        } catch (expected: InvalidParameterException) {
        }

        // a row that is no button is not enabled
        assertFalse(CUIRowItem(context, Robolectric.buildAttributeSet()
            .addAttribute(R.attr.row_item_button, "false").build()).isEnabled)

        // the check box follows the row's enabled state until it is set on its own
        val row = CUIRowItem(context)
        row.setCheckboxType(CUIRowItem.CheckBoxType.NORMAL)
        // While the box has not been enabled on its own, disabling the row disables the box too.
        row.isEnabled = false
        assertFalse(row.checkBox.isEnabled)
        row.setCheckboxEnabled(true)
        // After setCheckboxEnabled(true), disabling the row again leaves the box enabled while the
        // label still follows the row.
        row.isEnabled = false
        assertTrue(row.checkBox.isEnabled)
        assertFalse(label(row).isEnabled)

        // a type chosen by the caller is kept when a click listener is set later
        val dangerous = CUIRowItem(context)
        dangerous.setItemType(CUIRowItem.RowItemType.ACTIVE_DANGEROUS)
        dangerous.setOnClickListener {}
        assertEquals(themeColor(R.attr.activeDangerousTextColor), label(dangerous).currentTextColor)

        // an edit text row keeps its text through saved state
        fun editRow() = CUIRowItem(context, Robolectric.buildAttributeSet()
            .addAttribute(R.attr.row_item_label, "Hotel code")
            .addAttribute(R.attr.row_item_edit_text, "true")
            .build()).apply { id = 42 }
        // Both rows get id 42 because the saved SparseArray is keyed by view ids; the fresh row
        // restores only entries whose ids match its own views.
        val edit = editRow()
        assertEquals(View.VISIBLE, edit.textInputLayout.visibility)
        edit.editText.setText("HBV-101")
        val state = SparseArray<Parcelable>()
        edit.saveHierarchyState(state)
        val restored = editRow()
        restored.restoreHierarchyState(state)
        assertEquals("HBV-101", restored.editText.text.toString())
    }
}
