/*
 * Robolectric tests of CUIBottomSheetPicker through SortPicker, a subclass that supplies a title,
 * two items and an optional theme, and records each picked id. One test shows the picker over a
 * themed AppCompatActivity, finds the title and items by view id, clicks an item and checks that
 * the sheet closed; the other sets a night theme and checks that it reaches only the sheet's
 * views.
 */
package com.branerix.android.commonui

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.branerix.android.commonui.core.R
import com.branerix.android.commonui.core.uicomponents.CUIBottomSheetPicker
import com.branerix.android.commonui.core.utilities.CUIUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** A caller's picker: sorts a hotel list by name or by status, and closes on a pick. */
class SortPicker : CUIBottomSheetPicker() {
    val picked = mutableListOf<Int>()
    var theme: Int? = null

    /**
     * A getter, so the configuration is rebuilt on each read and a theme set after construction
     * but before show is used. The items mix a literal label and drawable with string and drawable
     * resources; the second label resolves to "Search".
     */
    override val configuration: BottomSheetPickerConfiguration
        get() = BottomSheetPickerConfiguration("Sort hotels by", listOf(
            BottomSheetPickerItem(BY_NAME, "Name", ColorDrawable(Color.BLUE)),
            BottomSheetPickerItem(BY_STATUS, R.string.toolbar_search, R.drawable.cui_menu_sort)), theme)

    /**
     * Dismissing here means a pick both records the id and closes the sheet, which the first test
     * checks.
     */
    override fun onItemClicked(id: Int) {
        picked += id
        dismiss()
    }

    companion object {
        /**
         * These ids are also the item views' ids: the tests find each item with findViewById by
         * them.
         */
        const val BY_NAME = 1001
        const val BY_STATUS = 1002
    }
}

/** Job 24: the bottom sheet picker. */
@RunWith(RobolectricTestRunner::class)
class BottomSheetPickerTest {

    private fun screen(): AppCompatActivity = Robolectric.buildActivity(AppCompatActivity::class.java)
        .also { it.get().setTheme(R.style.SohoXi) }.setup().get()

    /**
     * 500 ms of main looper time lets the show and dismiss fragment transactions run.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

    @Test
    fun thePickerShowsItsTitleAndItemsAndReportsThePickedOne() {
        val picker = SortPicker()
        picker.show(screen().supportFragmentManager, "sort")
        idle()
        val sheet = picker.requireDialog()
        assertTrue(sheet.isShowing)
        assertEquals("Sort hotels by", sheet.findViewById<TextView>(R.id.bottom_sheet_picker_title).text.toString())
        val byName = sheet.findViewById<TextView>(SortPicker.BY_NAME)
        val byStatus = sheet.findViewById<TextView>(SortPicker.BY_STATUS)
        assertEquals("Name", byName.text.toString())
        assertEquals("Search", byStatus.text.toString())
        // Index 0 of the relative compound drawables is the start drawable, set from the item's
        // drawable resource.
        assertNotNull(byStatus.compoundDrawablesRelative[0])

        byStatus.performClick()
        idle()
        assertEquals(listOf(SortPicker.BY_STATUS), picker.picked)
        assertFalse(sheet.isShowing)
        // After the dismiss the picker is no longer added to the fragment manager.
        assertFalse(picker.isAdded)
    }

    /** A custom theme in the configuration themes the title and items, not the caller's screen. */
    @Test
    fun aCustomThemeAppliesToTheSheetsContent() {
        val activity = screen()
        val picker = SortPicker().apply { theme = R.style.SohoXiNight }
        picker.show(activity.supportFragmentManager, "sort")
        idle()
        val title = picker.requireDialog().findViewById<TextView>(R.id.bottom_sheet_picker_title)
        val item = picker.requireDialog().findViewById<TextView>(SortPicker.BY_NAME)
        assertTrue(CUIUtils.isDarkTheme(title.context))
        assertTrue(CUIUtils.isDarkTheme(item.context))
        assertFalse(CUIUtils.isDarkTheme(activity))
    }
}
