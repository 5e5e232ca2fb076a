/*
 * Builds one card with a 45dp row and a hidden panel below it. The row holds a weekday, a date, a
 * hidden star toggle, a value and a narrow colour strip, and the panel holds a table. The
 * component is generic in its owner type, so the same card can be created from any AnkoContext.
 * Views get fixed ids from the companion object. Code that fills the card looks them up by those
 * constants and switches the visibility of the hidden parts.
 */
package com.branerix.ezrms.anko

import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.cardview.widget.CardView

import com.branerix.ezrms.R

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.alignParentEnd
import org.jetbrains.anko.alignParentRight
import org.jetbrains.anko.alignParentStart
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.below
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.margin
import org.jetbrains.anko.padding
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.rightOf
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.tableLayout
import org.jetbrains.anko.textView
import org.jetbrains.anko.toggleButton

class OppCardUI<T> : AnkoComponent<T> {
    override fun createView(ui: AnkoContext<T>) = with(ui) {
        ankoView({ CardView(it) }, theme = 0) {
            // The card spans the parent's width and wraps its height. Setting margin first gives
            // all four sides 4dp, then topMargin raises only the top to 8dp, so swapping these two
            // lines would lose the larger top gap.
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                margin = dip(4)
                topMargin = dip(8)
            }
            // With compat padding off, CardView adds no extra inner padding for its shadow, so the
            // row content starts at the card's edge.
            useCompatPadding = false
            relativeLayout {
                layoutParams =
                    LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT
                    )
                // One shared height lines up every item in the row, and the expand panel, placed
                // below opp_dow, starts right under the row.
                val rowHeight = dip(45)
                textView(R.style.AppTheme) {
                    id = opp_dow
                    padding = 0
                    leftPadding = dip(8)
                    gravity = Gravity.START or Gravity.CENTER_VERTICAL
                }.lparams(width = dip(40), height = rowHeight) {
                    alignParentStart()
                }
                textView(R.style.AppTheme) {
                    id = opp_date
                    padding = 0
                    gravity = Gravity.END or Gravity.CENTER_VERTICAL
                }.lparams(width = dip(85), height = rowHeight) {
                    rightOf(id = opp_dow)
                }
                // The star-style toggle shows only its button image, because all its texts are
                // empty and its textSize is 1. It stays GONE until it is shown elsewhere.
                toggleButton(android.R.style.Widget_Holo_Light_CompoundButton_Star) {
                    id = opp_details
                    backgroundColorResource = R.color.soho_xi_clear
                    isChecked = false
                    text = ""
                    textOff = ""
                    textOn = ""
                    textSize = 1f
                    visibility = View.GONE
                }.lparams(width = dip(33), height = rowHeight) {
                    marginEnd = dip(100)
                }
                // The value is pinned to the right edge. Its 16dp right padding keeps the text
                // clear of the 8dp colour strip, which is pinned to the same edge in left-to-right
                // layouts.
                textView(R.style.AppTheme) {
                    id = opp_val
                    gravity = Gravity.CENTER_VERTICAL
                    rightPadding = dip(16)
                }.lparams(
                    width = RelativeLayout.LayoutParams.WRAP_CONTENT,
                    height = rowHeight
                ) {
                    alignParentRight()
                }

                // The single space gives the strip content to measure alongside its 8dp width.
                textView {
                    id = opp_color
                    width = dip(8)
                    text = " "
                }.lparams(
                    width = RelativeLayout.LayoutParams.WRAP_CONTENT,
                    height = rowHeight
                ) {
                    alignParentEnd()
                }

                // The expand panel starts GONE and holds the KPI table. It is anchored under the
                // weekday view and to the parent's end.
                linearLayout {
                    id = opp_expand
                    visibility = View.GONE
                    orientation = LinearLayout.VERTICAL
                    tableLayout(R.style.AppTheme) {
                        id = opp_kpi_table
                        backgroundColorResource = R.color.colorPrimary
                        isStretchAllColumns = false

                    }.lparams(
                        width = LinearLayout.LayoutParams.MATCH_PARENT,
                        height = LinearLayout.LayoutParams.MATCH_PARENT
                    ) {
                        margin = 0
                        padding = 0
                    }

                }.lparams(
                    width = RelativeLayout.LayoutParams.WRAP_CONTENT,
                    height = RelativeLayout.LayoutParams.WRAP_CONTENT
                ) {
                    margin = 0
                    padding = 0
                    below(opp_dow)
                    alignParentEnd()
                }
            }
        }
        view
    }

    /**
     * These hand-picked ids are far from the small ids used by MainActivityUI. They must stay
     * distinct within one card for the rightOf and below rules to resolve.
     */
    companion object {
        const val opp_dow = 521199
        const val opp_date = 521200
        const val opp_details = 521201
        const val opp_val = 521202
        const val opp_expand = 521203
        const val opp_kpi_table = 521204
        const val opp_color = 521205
    }
}
