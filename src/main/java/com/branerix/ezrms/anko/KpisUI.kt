/*
 * Assembles the KPI screen as an Anko view tree and returns its root for the owner to attach. A
 * root row holds a loading panel, a reload panel that starts hidden, and a content area. The
 * content area has a header with date arrows on either side of a date label, above a scrolling
 * one-column RecyclerView and a hidden add button. Views are tagged with the integer ids in the
 * companion object and in MainActivityUI, so the owner looks them up after this call. No clicks,
 * adapters or data are wired here.
 */
package com.branerix.ezrms.anko

import android.view.Gravity
import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.branerix.ezrms.R
import com.branerix.ezrms.utils.buttonEffect
import com.branerix.ezrms.utils.getScreenWidth

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.bottomPadding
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
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalMargin
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.view

/**
 * Builds the KPI screen. The caller finds views by the ids below and by MainActivityUI's
 * loading_panel, reload_panel and reload_button (7, 8 and 9), so all of them must stay distinct.
 */
class KpisUI<T> :
    AnkoComponent<T> {

    /**
     * The ids run in sequence from 100, well above the values MainActivityUI uses, so a new id
     * should take the next free number and never repeat one already listed.
     */
    companion object {
        const val kpi = 100
        const val dashboard_header = 101
        const val kpi_button_date = 102
        const val rv = 103
        const val kpi_more = 104
        const val for_hotel_name_tooltip = 105
        const val left_date = 106
        const val right_date = 107
    }

    /**
     * Each DSL call inside the AnkoContext adds its view to the call enclosing it, and the last
     * expression of the with block becomes the result.
     */
    override fun createView(ui: AnkoContext<T>): View =
        with(ui) {
            linearLayout {
                // The root fills its parent and keeps LinearLayout's default horizontal
                // orientation.
                layoutParams = LinearLayout.LayoutParams(matchParent, matchParent)
 
                // loading indicator
                linearLayout {
                    id = MainActivityUI.loading_panel
                    backgroundColorResource = R.color.soho_xi_graphite_2
                    gravity = Gravity.CENTER
                    progressBar {
                        // Indeterminate mode keeps the spinner animating without any progress
                        // value being set.
                        isIndeterminate = true
                    }
                }.lparams(matchParent, matchParent)
              
                // empty state with a reload button
                linearLayout {
                    id = MainActivityUI.reload_panel
                    gravity = Gravity.CENTER
                    // GONE rather than INVISIBLE means the panel takes no room in the row until it
                    // is shown.
                    visibility = View.GONE
                    imageButton {
                        id = MainActivityUI.reload_button
                        imageResource = R.drawable.ic_loop
                    }
                }.lparams(matchParent, matchParent)
               
                // Only margins are set in this layout's lparams, so it keeps Anko's default size
                // for its width and height.
                relativeLayout {
                    // A full-width strip 1dp high with a clear background draws nothing visible
                    // but gives the owner a view it can find by for_hotel_name_tooltip.
                    view {
                        id = for_hotel_name_tooltip
                        backgroundColorResource = R.color.soho_xi_clear
                        verticalPadding = dip(0)
                    }.lparams(matchParent, dip(1)) {
                        verticalMargin = dip(0)
                    }
                    backgroundColorResource = R.color.colorPrimary

                    linearLayout {
                        id = KpisUI.kpi
                        backgroundColorResource = R.color.colorBck
                        orientation = LinearLayout.VERTICAL
                        layoutParams = LinearLayout.LayoutParams(matchParent, matchParent)

                        relativeLayout {
                            // The header is fixed at 32dp high, with its three children each
                            // centred vertically.
                            id = KpisUI.dashboard_header
                            backgroundColorResource = R.color.colorPrimary
                            gravity = Gravity.CENTER_VERTICAL

                            imageButton{
                                id =  KpisUI.left_date
                                backgroundColorResource = R.color.colorPrimary
                                horizontalPadding = dip(8)
                                imageResource = R.drawable.ic_arrow_left
                            }.lparams(dip(24), dip(24)) {
                                margin = 0
                                centerVertically()
                                alignParentStart()
                            }.buttonEffect()
                            
                            textView(theme = R.style.AppTheme_Main) {
                                id = KpisUI.kpi_button_date
                                gravity = Gravity.CENTER
                                textColorResource = R.color.colorClickable
                                textSize = 16f
                                setPadding(0,0,0,0)
                                backgroundColorResource = R.color.colorPrimary
                            }.lparams(width = (getScreenWidth() * 0.83).toInt()){
                                margin = 0
                                centerVertically()
                                centerHorizontally()
                            }.buttonEffect()
                            imageButton{
                                id =  KpisUI.right_date
                                backgroundColorResource = R.color.colorPrimary
                                horizontalPadding = dip(8)
                                imageResource = R.drawable.ic_arrow_right
                            }.lparams(dip(24), dip(24)) {
                                margin = 0
                                centerVertically()
                                alignParentEnd()
                            }.buttonEffect()
                        }.lparams(width = matchParent, height = dip(32))
                        // The list and the add button share one vertical LinearLayout inside the
                        // ScrollView, so they scroll together as a single column.
                        scrollView {
                            linearLayout {
                                orientation = LinearLayout.VERTICAL
                                ankoView({ RecyclerView(it) }, theme = R.style.AppTheme) {
                                    id = KpisUI.rv
                                    verticalPadding = dip(8)
                                    isVerticalScrollBarEnabled = true
                                    backgroundColorResource = R.color.colorBck

                                    // A span count of 1 makes the GridLayoutManager lay out items
                                    // as a single vertical column.
                                    layoutManager = GridLayoutManager(context, 1)
                                }.lparams(width = matchParent, height = matchParent){
                                    margin = 0
                                    setPadding(0, 0, 0, 0)
                                }
                                relativeLayout {
                                    ankoView({ FloatingActionButton(it) }, theme = R.style.AppTheme) {
                                        setPadding(0, 0, 0, 0)
                                        id = KpisUI.kpi_more
                                        // The add button starts GONE, and the owner must find it
                                        // by kpi_more to show it.
                                        visibility = View.GONE
                                        imageResource = R.drawable.ic_add
                                    }.lparams {
                                        margin = 0
                                        centerInParent()
                                        // No dip() conversion is applied here, so this margin is 8
                                        // raw pixels, unlike the dip-based sizes elsewhere.
                                        bottomMargin = 8
                                        bottomPadding = 8
                                    }
                                }.lparams(width = matchParent)
                            }.lparams(width = matchParent, height = matchParent)


                        }

                    }.lparams(matchParent, matchParent)
                }.lparams {
                    margin = 0
                    setPadding(0, 0, 0, 0)
                }
                setPadding(0, 0, 0, 0)
            }
            // ui.view is the outermost LinearLayout built above, returned as the screen's root.
            ui.view
        }
}
