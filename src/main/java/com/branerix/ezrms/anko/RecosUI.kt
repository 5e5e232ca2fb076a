/*
 * Builds a screen in the Anko DSL: a centred title at the top, a calendar strip showing one week,
 * a content container, and a footer row of image buttons pinned to the bottom. Every view gets a
 * fixed integer id from the companion object. The RelativeLayout rules use these ids to place
 * views relative to each other, and code holding the root can look them up. The footer's first
 * button is added only when the Session flags call for it. Three footer buttons start GONE, so
 * they take no room in the weighted row until made visible.
 */
package com.branerix.ezrms.anko

import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.branerix.ezrms.R
import com.branerix.ezrms.prefs.Session
import com.branerix.ezrms.utils.EzWeekDayFormatter
import com.branerix.ezrms.utils.buttonEffect
import com.prolificinteractive.materialcalendarview.CalendarMode
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.above
import org.jetbrains.anko.alignParentBottom
import org.jetbrains.anko.alignParentTop
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.below
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.centerHorizontally
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageButton
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.margin
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.themedTextView
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.verticalMargin
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.view
import org.threeten.bp.DayOfWeek

/**
 * The type parameter only passes through to AnkoContext, so this layout can be inflated for any
 * owner type.
 */
class RecosUI<T> : AnkoComponent<T> {
    companion object {
        /**
         * These ids must stay unique within this layout, because the below/above rules and view
         * lookups resolve views by these numbers.
         */
        const val calendar_title = 100
        const val recos_calendar = 101
        const val recos_day_frag = 102
        const val recos_footer = 103
        const val refresh_button = 104
        const val competitor_button = 105
        const val upload_button = 106
        const val extra_navigation_button = 107
        const val recos_comp_tooltip = 108
        const val prev_upload_button = 109

        const val N_A = "N/A"
    }

    override fun createView(ui: AnkoContext<T>) = with(ui) {
        val layout = relativeLayout {
            backgroundColorResource = R.color.colorPrimary
            setPadding(0,0,0,0)

            themedTextView(R.style.AppTheme){
                id = calendar_title
                gravity = Gravity.CENTER
                backgroundColorResource = R.color.colorPrimary
                textColorResource = R.color.soho_xi_black
                verticalPadding = 0

            }.lparams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT) {
                verticalMargin = 0
                alignParentTop()
                centerHorizontally()
            }


            // With theme 0 the calendar is built on the surrounding context rather than a themed
            // wrapper.
            val calendar =  ankoView({ MaterialCalendarView(it) }, theme = 0) {
                id = recos_calendar
                topPadding = 0
                bottomPadding = dip(2)


                // The calendar's own top bar is hidden, so the separate title view above takes the
                // top slot.
                setTopbarVisible(false)
                showOtherDates = MaterialCalendarView.SHOW_OUT_OF_RANGE
                selectionMode = MaterialCalendarView.SELECTION_MODE_SINGLE
                backgroundColorResource = R.color.colorPrimary
                setDateTextAppearance(R.style.TextAppearance_RecoCalDay)
                setTileHeight( dip(40))
            }.lparams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT){
                below(calendar_title)
                margin = 0
            }

            calendar.setWeekDayFormatter(EzWeekDayFormatter())
            // The first day of the week and the week display mode are set together in one state
            // edit. They take effect only when commit() runs, so that call must stay at the end of
            // the chain.
            calendar.state().edit()
                    .setFirstDayOfWeek(DayOfWeek.MONDAY)
                    .setCalendarDisplayMode(CalendarMode.WEEKS)
                    .commit()

            // This view has no content, so it adds no height of its own. It can name
            // recos_day_frag before that view exists because RelativeLayout resolves rule ids at
            // layout time.
            view{
                id = recos_comp_tooltip
            }.lparams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT) {
                above(recos_day_frag)
            }

            linearLayout {
                id = recos_day_frag
                backgroundColorResource = R.color.colorPrimary
                setPadding(0,0,0,0)
            }.lparams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT) {
                margin = 0
                topMargin = dip(2)
                // Being placed below the calendar and above the footer stretches this container
                // over the space between them.
                below(recos_calendar)
                above(recos_footer)
            }


            linearLayout {
                id = recos_footer
                backgroundColorResource = R.color.soho_xi_graphite_2
                horizontalPadding = dip(60)
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL

                // The session flags are read once when the view is built. A later change to them
                // does not add or remove the extra button.
                val session = Session(context)
                if(session.cameFromBestCal || session.cameFromBestList) {

                    imageButton {
                        id = extra_navigation_button
                        backgroundColorResource = R.color.soho_xi_clear
                        // When both flags are set, the calendar icon wins over the list icon.
                        imageResource = if(session.cameFromBestCal) R.drawable.ic_calendar_today else R.drawable.ic_list
                    }.lparams(LinearLayout.LayoutParams.WRAP_CONTENT, dip(50)) {
                        // Each button has weight 1 and wraps its width, so leftover width is
                        // shared equally among the buttons shown. GONE buttons get no share.
                        weight = 1F
                    }.apply { buttonEffect(this) }
                }

                imageButton {
                    id = refresh_button
                    backgroundColorResource = R.color.soho_xi_clear
                    imageResource = R.drawable.ic_loop
                }.lparams(LinearLayout.LayoutParams.WRAP_CONTENT, dip(50)) {
                    weight = 1F
                }.apply { buttonEffect(this) }

                imageButton {
                    id = competitor_button
                    backgroundColorResource = R.color.soho_xi_clear
                    visibility = View.GONE
                    imageResource = R.drawable.ic_shopping_cart
                }.lparams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT) {
                    weight = 1F
                }.apply { buttonEffect(this) }


                imageButton {
                    id = upload_button
                    backgroundColorResource = R.color.soho_xi_clear
                    visibility = View.GONE
                    imageResource = R.drawable.ic_cloud_upload
                }.lparams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT) {
                    weight = 1F
                }.apply { buttonEffect(this) }

                imageButton {
                    id = prev_upload_button
                    backgroundColorResource = R.color.soho_xi_clear
                    visibility = View.GONE
                    imageResource = R.drawable.ic_cloud_done
                }.lparams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT) {
                    weight = 1F
                }.apply { buttonEffect(this) }
            }.lparams(RelativeLayout.LayoutParams.MATCH_PARENT, dip(50)) {
                alignParentBottom()
            }
        }
        // The root RelativeLayout is the value returned by createView.
        layout
    }
}
