/*
 * Builds one preference row as a card: a lightly elevated CardView around a bordered
 * RelativeLayout, with a text view pinned to the start edge and a switch pinned to the end edge.
 * Both children get fixed numeric ids from the companion, so code holding the returned view can
 * find them to set the label or read the toggle.
 */
package com.branerix.ezrms.anko

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.cardview.widget.CardView

import com.branerix.ezrms.R

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.alignParentEnd
import org.jetbrains.anko.alignParentStart
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.themedSwitch
import org.jetbrains.anko.themedTextView
import org.jetbrains.anko.wrapContent

class PrefCardUI<T> : AnkoComponent<T> {

    companion object {
        /**
         * Fixed ids for the label and the switch, used for lookups by id on the built row.
         */
        const val ks_name = 200
        const val ks_toggle = 201
    }
    override fun createView(ui: AnkoContext<T>): View = with(ui) {
        ankoView({ CardView(it) }, theme = 0) {
            layoutParams = FrameLayout.LayoutParams(matchParent, wrapContent).apply {
                horizontalMargin = dip(2)
                topMargin = dip(2)
            }
            cardElevation = 0.25f
            useCompatPadding = false
            relativeLayout {
                layoutParams = LinearLayout.LayoutParams(matchParent, matchParent)
                backgroundResource = R.drawable.layout_border
                themedTextView(R.style.AppTheme) {
                    id = ks_name
                }.lparams{
                    alignParentStart()
                }
                themedSwitch(R.style.AppTheme) {
                    id = ks_toggle
                }.lparams{
                    alignParentEnd()
                }
            }
        }
        // Returns the root the DSL attached to the context, which is the card built above.
        view
    }
}
