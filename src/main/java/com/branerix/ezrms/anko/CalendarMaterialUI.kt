/*
 * Builds the calendar screen's view tree with Anko's DSL and returns it for an activity or
 * fragment to show. Under a 32dp header holding a dropdown spinner and a hidden pair of toggle
 * buttons sits a body holding a progress panel, a hidden reload panel and a hidden scrollable
 * calendar with a legend table, and under that a footer pinned to the bottom with two image
 * buttons. Each view that other code must reach gets an id from the companion object or from
 * MainActivityUI. Only the starting visibility is set here: the progress panel is shown and the
 * other switchable panels start GONE.
 */
package com.branerix.ezrms.anko

import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import com.branerix.ezrms.R
import com.branerix.ezrms.utils.EzWeekDayFormatter
import com.branerix.ezrms.utils.UiUtils
import com.branerix.ezrms.utils.buttonEffect
import com.branerix.ezrms.utils.toDateTime
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageButton
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.margin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.progressBar
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.tableLayout
import org.jetbrains.anko.toggleButton
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.wrapContent
import org.threeten.bp.DayOfWeek

/**
 * Because T is declared `in`, a component typed for a general owner can also serve a more specific
 * one.
 */
class CalendarMaterialUI<in T>: AnkoComponent<T> {
    companion object{
        /**
         * These ids must stay distinct from MainActivityUI's loading_panel, reload_panel and
         * reload_button (7, 8 and 9), which are given to the progress and refresh views below.
         */
        const val calendar = 100
        /**
         * These ids are only for looking up views in this tree; nothing here reads them back
         * except `footer`, which the body's layout rule uses.
         */
        const val cv_analysis = 101
        const val cv_units = 102
        const val cv_button_unit = 103
        const val cv_button_figure = 104
        const val cal = 106
        const val cv = 107
        const val cv_legend = 108
        const val footer = 109
        const val button = 110
    }

    /**
     * The result is the outer vertical LinearLayout with id `calendar`; every other view is nested
     * inside it.
     */
    override fun createView(ui: AnkoContext<T>): View = with(ui){
        linearLayout {
            id= calendar
            orientation = LinearLayout.VERTICAL

            linearLayout {
                backgroundColorResource = R.color.colorPrimary
                horizontalPadding = dip(10)
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL

                // Passing theme 0 to ankoView applies no extra theme. The spinner is 22dp tall
                // inside the 32dp header, and its vertical centring comes from the row's
                // CENTER_VERTICAL gravity.
                ankoView({ Spinner(it, Spinner.MODE_DROPDOWN) }, theme = 0) {
                    id = cv_analysis
                    backgroundColorResource = R.color.soho_xi_clear
                }.lparams(wrapContent, dip(22)){
                    margin = 0
                }.buttonEffect()

                linearLayout {
                    id = cv_units
                    gravity = Gravity.END
                    // The toggles start GONE. Once shown, END gravity pushes them to the right
                    // edge of whatever width the spinner leaves.
                    visibility = View.GONE

                    toggleButton(theme =  R.style.RoundedButton) {
                        id = cv_button_unit
                        // The left-filled and right-bordered drawables make the two toggles look
                        // like one segmented control.
                        backgroundResource = R.drawable.button_left_border_fill
                        // textOff and textOn are the same string, so checking the toggle changes
                        // only its state and background, never its label.
                        textOff = resources.getText(R.string.percent)
                        textOn = resources.getText(R.string.percent)
                        textSize = 16f
                    }.lparams(dip(50), dip(22))

                    toggleButton(theme =  R.style.RoundedButton) {
                        id = cv_button_figure
                        backgroundResource = R.drawable.button_right_border
                        textOff = resources.getText(R.string.figure)
                        textOn = resources.getText(R.string.figure)
                        textSize = 16f
                    }.lparams(dip(50), dip(22))

                }.lparams(matchParent, wrapContent)

            }.lparams(matchParent, dip(32))

            relativeLayout {
                backgroundColorResource = R.color.colorPrimary

                // Each child of this vertical column is match_parent tall. A visible progress
                // holder therefore takes all the height, and it must be set GONE before the reload
                // panel or the calendar can appear.
                linearLayout {

                    orientation = LinearLayout.VERTICAL

                    // progress holder
                    linearLayout {
                        // Code looking up the progress holder must use MainActivityUI.loading_panel.
                        id = MainActivityUI.loading_panel
                        backgroundColorResource = R.color.soho_xi_graphite_2
                        gravity = Gravity.CENTER

                        progressBar {
                            isIndeterminate = true
                        }

                    }.lparams(matchParent, matchParent)

                    // refresh holder and its button
                    linearLayout {
                        id = MainActivityUI.reload_panel
                        gravity = Gravity.CENTER
                        visibility = View.GONE

                        imageButton {
                            id = MainActivityUI.reload_button
                            imageResource = R.drawable.ic_loop
                        }
                    }.lparams(matchParent, matchParent)


                    scrollView {
                        id = cal
                        visibility = View.GONE
                        backgroundColorResource = R.color.colorBck

                        linearLayout {
                            backgroundColorResource = R.color.colorPrimary
                            orientation = LinearLayout.VERTICAL

                            ankoView({ MaterialCalendarView(it) }, theme = 0) {
                                id = cv
                                // SHOW_OUT_OF_RANGE also draws dates that fall outside the allowed
                                // minimum and maximum, not only the current month's days.
                                showOtherDates = MaterialCalendarView.SHOW_OUT_OF_RANGE
                                selectionMode = MaterialCalendarView.SELECTION_MODE_SINGLE
                                backgroundColorResource = R.color.colorPrimary
                                setDateTextAppearance(R.style.TextCal)
                            }.lparams(matchParent, wrapContent).apply {
                                // The month header is formatted by turning the CalendarDay into a
                                // date-time and printing it with UiUtils.MONTH_YEAR_FORMAT.
                                setTitleFormatter { day -> day.toDateTime().toString(UiUtils.MONTH_YEAR_FORMAT) }
                                setWeekDayFormatter(EzWeekDayFormatter())
                                // Edits to the calendar state only take effect on commit().
                                // Without it the first weekday would stay at its default.
                                state().edit().setFirstDayOfWeek(DayOfWeek.MONDAY).commit()
                            }

                            // The legend table starts with no rows. isStretchAllColumns spreads
                            // whatever columns get added across the full width.
                            tableLayout(theme = R.style.AppTheme) {
                                id = cv_legend
                                isStretchAllColumns = true
                                verticalPadding = dip(8)
                            }.lparams(matchParent, wrapContent){
                                topMargin = dip(8)
                            }
                        }.lparams(matchParent, wrapContent){
                            margin = dip(5)
                        }

                    }.lparams(matchParent, matchParent)

                }.lparams(matchParent, matchParent){
                    // The body is placed above the footer by id. The rule resolves even though the
                    // footer is declared later, so the body fills the height the footer leaves.
                    addRule(RelativeLayout.ABOVE, footer)
                }

                linearLayout {
                    id = footer
                    backgroundColorResource = R.color.soho_xi_graphite_2
                    orientation = LinearLayout.HORIZONTAL
                    gravity = Gravity.CENTER

                    // This button has no id and is disabled and dimmed to UiUtils.ALPHA_DISABLED,
                    // so it can't be found by id and doesn't respond to taps.
                    val bToday = imageButton{
                        isClickable = false
                        isEnabled = false
                        alpha = UiUtils.ALPHA_DISABLED
                        imageResource = R.drawable.ic_calendar_today
                    }
                    // Its size is set through plain LinearLayout.LayoutParams instead of lparams,
                    // giving the same 80x47dp as the list button.
                    bToday.layoutParams = LinearLayout.LayoutParams(dip(80),dip(47) )

                    imageButton{
                        id = button
                        imageResource = R.drawable.ic_list
                    }.lparams(dip(80), dip(47)).buttonEffect()

                }.lparams(matchParent, wrapContent){
                    // Pinning the footer to the bottom, together with the body's ABOVE rule, keeps
                    // the buttons visible however tall the calendar grows.
                    addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                }

            }

        }

    }

}
