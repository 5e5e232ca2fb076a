/*
 * Builds a KPI card's view tree with Anko's DSL: a CardView around a bordered vertical column
 * holding a header row, a one-pixel divider, a value area, and two extra sections for charts and
 * revenues. Views meant to be found later get fixed integer ids from the companion object, so
 * whoever holds the returned view can reach them with findViewById. The details star toggle, the
 * unit and figure toggles, and both extra sections start GONE, so holders must change visibility
 * to reveal them. createView keeps no state and builds a fresh tree on every call.
 */
package com.branerix.ezrms.anko

import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.cardview.widget.CardView

import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.charts.LineChart
import com.branerix.ezrms.R

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageView
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.margin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.tableLayout
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.toggleButton
import org.jetbrains.anko.verticalMargin
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

/**
 * T is only the owner type of the AnkoContext; the layout never reads it.
 */
class KpiCardUI<T> : AnkoComponent<T> {
    /**
     * The ids are distinct integers from 108 to 126; the RelativeLayout rule below relies on
     * kpi_button_figure naming a sibling in the same parent.
     */
    companion object {
        const val kpi_name = 108
        const val kpi_button_details = 109
        const val kpi_button_unit = 110
        const val kpi_button_figure = 111
        const val kpi_unit = 112
        const val kpi_normal = 113
        const val kpi_values = 114
        const val kpi_val = 115
        const val kpi_var_val = 116
        const val kpi_var_val_arrow = 117
        const val kpi_table_normal = 118
        const val kpi_details = 119
        const val combined_chart = 120
        const val pickup_chart = 121
        const val kpi = 122
        const val for_kpi_card_tooltip = 123
        const val kpi_revenues = 124
        const val kpi_revenues_chart = 125
        const val kpi_revenues_table = 126
    }
    /**
     * with(ui) returns the ankoView result, so the CardView is the root View handed back to the
     * caller.
     */
    override fun createView(ui: AnkoContext<T>): View = with(ui) {

        // A theme of 0 builds the CardView with the plain context and no theme wrapper.
        ankoView({ CardView(it) }, theme = 0) {
            // The card gets 2dp on the sides and top but 6dp below.
            layoutParams = FrameLayout.LayoutParams(matchParent, wrapContent).apply {
                horizontalMargin = dip(2)
                topMargin = dip(2)
                bottomMargin = dip(6)
            }
            cardElevation = 0.25f
            // With compat padding off, no extra inset is reserved for the shadow, and the 0.25f
            // elevation keeps the shadow faint.
            useCompatPadding = false
            linearLayout {
                layoutParams = LinearLayout.LayoutParams(matchParent, matchParent)
                orientation = LinearLayout.VERTICAL
                // The border comes from this drawable on the inner layout, not from the card
                // itself.
                backgroundResource = R.drawable.layout_border
                relativeLayout {
                    id = kpi
                    horizontalPadding = dip(4)
                    textView(theme = R.style.AppTheme) {
                        id = kpi_name
                        gravity = Gravity.START
                        textColorResource = R.color.soho_xi_graphite_8
                        textSize = 18f
                        typeface = Typeface.create(resources.getString(R.string.fontStyle), Typeface.BOLD)
                    }

                    // The star-styled toggle has every text emptied and a 1f text size, so only
                    // its star drawable shows inside the 33x22dp box.
                    toggleButton(theme = android.R.style.Widget_Holo_Light_CompoundButton_Star) {
                        id = kpi_button_details
                        textOff = ""
                        textOn = ""
                        textSize = 1f
                        isChecked = false
                        backgroundColorResource = R.color.soho_xi_clear
                        text = ""
                        visibility = View.GONE
                    }.lparams(width = dip(33), height = dip(22)) {
                        marginEnd = dip(100)
                    }
                    // The unit and figure toggles are grouped so that they read as one two-part
                    // control: figure is pinned to the end and unit sits just before it, with
                    // left-filled and right-bordered backgrounds.
                    relativeLayout {
                        toggleButton(theme = R.style.RoundedButton) {
                            id = kpi_button_unit
                            backgroundResource = R.drawable.button_left_border_fill
                            textOff = resources.getText(R.string.percent)
                            textOn = resources.getText(R.string.percent)
                            textSize = 16f
                            visibility = View.GONE
                        }.lparams(width = dip(50), height = dip(22)) {
                            // START_OF resolves kpi_button_figure at layout time, so it still
                            // works even though that sibling is declared after this one.
                            addRule(RelativeLayout.START_OF, kpi_button_figure)
                        }
                        toggleButton(theme = R.style.RoundedButton) {
                            id = kpi_button_figure
                            backgroundResource = R.drawable.button_right_border
                            textOff = resources.getText(R.string.figure)
                            textOn = resources.getText(R.string.figure)
                            textSize = 16f
                            visibility = View.GONE
                        }.lparams(width = dip(50), height = dip(22)) {
                            addRule(RelativeLayout.ALIGN_PARENT_END)
                        }
                    }.lparams {
                        // applies to the enclosing relative layout
                        gravity = Gravity.CENTER_VERTICAL
                    }

                    // The unit label is pinned to the end of the header row, like the toggle
                    // group.
                    textView(theme = R.style.AppTheme) {
                        id = kpi_unit
                        textColorResource = R.color.soho_xi_graphite_8
                        textSize = 16f
                        typeface = Typeface.create(resources.getString(R.string.fontStyle), Typeface.BOLD)
                    }.lparams(height = wrapContent, width = wrapContent) {
                        addRule(RelativeLayout.ALIGN_PARENT_END)
                    }
                }.lparams(width = matchParent, height = dip(32)){
                    horizontalPadding = dip(4)
                }
                // This 1dp graphite divider carries the for_kpi_card_tooltip id, and its 12dp
                // bottom margin separates the header from the values.
                view {
                    id = for_kpi_card_tooltip
                    backgroundColorResource = R.color.soho_xi_graphite_3
                }.lparams(width = matchParent, height = dip(1)) {
                    bottomMargin = dip(12)
                }
                // kpi_normal is the only content section visible by default.
                linearLayout {
                    id = kpi_normal
                    orientation = LinearLayout.VERTICAL
                    // The three children are match_parent with weights 1, 1.17 and 1, so the
                    // negative leftover space is shared by weight and the larger weight ends up
                    // narrower. With parent width P, the leftover is P minus 3P, which is -2P. The
                    // outer columns get P minus 2P times 1/3.17, about 0.369P each, and the middle
                    // gets about 0.262P.
                    linearLayout {
                        id = kpi_values
                        orientation = LinearLayout.HORIZONTAL
                        // The main value is end-aligned with 7dp of end padding, so it sits close
                        // to the middle column.
                        textView(theme = R.style.AppTheme) {
                            id = kpi_val
                            gravity = Gravity.END or Gravity.CENTER_VERTICAL
                            textColorResource = R.color.soho_xi_graphite_7
                            textSize = 24f
                            typeface = Typeface.create(resources.getString(R.string.fontStyle), Typeface.BOLD)
                            setPadding(0,0,dip(7),0)
                        }.lparams(height = wrapContent, width = matchParent) {
                            margin = 0
                            verticalPadding = 0
                            weight = 1f
                        }
                        // The middle text view carries no id, so it cannot be looked up with the
                        // companion constants.
                        textView(theme = R.style.AppTheme) {
                            gravity = Gravity.CENTER_VERTICAL
                            textColorResource = R.color.soho_xi_graphite_7
                            textSize = 24f
                            typeface = Typeface.create(resources.getString(R.string.fontStyle), Typeface.BOLD)
                        }.lparams(height = wrapContent, width = matchParent) {
                            margin = 0
                            setPadding(0,0,0,0)
                            weight = 1.17f
                        }
                        // The arrow and kpi_var_val sit side by side, start-aligned and vertically
                        // centred.
                        linearLayout {
                            gravity = Gravity.START or Gravity.CENTER_VERTICAL
                            orientation = LinearLayout.HORIZONTAL
                            imageView {
                                id = kpi_var_val_arrow
                            }.lparams(height = dip(24), width = dip(24)) {
                                // gravity is assigned twice here; the later START or
                                // CENTER_VERTICAL value is the one that takes effect.
                                gravity = Gravity.CENTER_VERTICAL
                                margin = 0
                                setPadding(0,0,0,0)
                                gravity = Gravity.START or Gravity.CENTER_VERTICAL
                            }
                            // No text colour is set here, unlike the other value texts, so the
                            // theme's default applies unless it is changed later.
                            textView(theme = R.style.AppTheme) {
                                id = kpi_var_val
                                textSize = 24f
                                typeface = Typeface.create(resources.getString(R.string.fontStyle), Typeface.BOLD)
                            }.lparams(height = wrapContent, width = matchParent)
                        }.lparams(height = wrapContent, width = matchParent) {
                            margin = 0
                            setPadding(0,0,0,0)
                            weight = 1f
                        }
                    }.lparams(height = wrapContent, width = matchParent) {
                        margin = 0
                        setPadding(0,0,0,0)
                    }
                    // The table is created empty with 8dp padding, so it shows no rows until rows
                    // are added to it after inflation.
                    tableLayout(theme = R.style.AppTheme) {
                        id = kpi_table_normal
                        val mPadding = dip(8)
                        setPadding(mPadding, mPadding, mPadding, mPadding)
                    }.lparams(width = matchParent, height = wrapContent) {
                        verticalMargin = dip(8)
                    }
                }.lparams(width = matchParent, height = wrapContent)

                // kpi_details starts GONE; once shown, it stacks two 225dp charts, about 450dp
                // tall in total.
                linearLayout {
                    id = kpi_details
                    visibility = View.GONE
                    orientation = LinearLayout.VERTICAL
                    ankoView({ CombinedChart(it) }, theme = 0) {
                        id = combined_chart
                    }.lparams(width = matchParent, height = dip(225))
                    ankoView({ LineChart(it) }, theme = 0) {
                        id = pickup_chart
                    }.lparams(width = matchParent, height = dip(225))
                }.lparams(width = matchParent, height = wrapContent)

                // kpi_revenues starts GONE and holds a 180dp bar chart above a table.
                linearLayout {
                    id = kpi_revenues
                    orientation = LinearLayout.VERTICAL
                    visibility = View.GONE
                    ankoView({ BarChart(it) }, theme = 0) {
                        id = kpi_revenues_chart
                    }.lparams(width = matchParent, height = dip(180))
                    tableLayout(theme = R.style.AppTheme) {
                        // The revenues table has its own GONE flag, so revealing kpi_revenues
                        // shows only the chart until this table is made visible too.
                        visibility = View.GONE
                        id = kpi_revenues_table
                        val mPadding = dip(8)
                        setPadding(mPadding, mPadding, mPadding, mPadding)
                    }.lparams(width = matchParent, height = wrapContent) {
                        verticalMargin = dip(8)
                    }
                }.lparams(width = matchParent, height = wrapContent)
            }
        }

    }
}
