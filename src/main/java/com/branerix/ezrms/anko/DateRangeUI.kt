/*
 * Builds a date-range panel for any owner type: a primary-coloured vertical column with two empty
 * horizontal rows for quick-select buttons, then a CalendarPickerView. Each part has a fixed id so
 * the owner can find and fill it after inflation.
 */
package com.branerix.ezrms.anko

import android.view.Gravity
import android.widget.LinearLayout
import com.branerix.ezrms.R
import com.savvi.rangedatepicker.CalendarPickerView
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent

class DateRangeUI<T>() : AnkoComponent<T> {

    companion object {
        /**
         * Ids 100 to 102 do not overlap the competitor screen's ids or the loading panel id 7.
         */
        const val calendar = 100
        const val quick_buttons1 = 101
        const val quick_buttons2 = 102
    }

    override fun createView(ui: AnkoContext<T>) = with(ui) {
        linearLayout {
            orientation = LinearLayout.VERTICAL
            backgroundColorResource = R.color.colorPrimary

            linearLayout {
                id = quick_buttons1
                orientation = LinearLayout.HORIZONTAL
                bottomPadding = dip(10)
            }.lparams(width = matchParent)

            linearLayout {

                // Unlike the first row, this row centres its children.
                id = quick_buttons2
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER
                bottomPadding = dip(10)
            }.lparams(width = matchParent)

            // With a null attribute set, the picker is built without XML attributes and starts
            // with the widget's defaults.
            ankoView({ CalendarPickerView(it, null) }, theme = 0) {
                id = DateRangeUI.calendar
            }.lparams(width = matchParent)

        }
        view
    }

}
