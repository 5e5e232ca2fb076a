/*
 * Builds the view tree for a recommendations screen with Anko's DSL, inside one full-size panel in
 * the primary color. That panel stacks three layers: a visible progress spinner, a hidden retry
 * button, and a hidden content area. The content area holds toggle switches, a KPI table and a
 * split data table. Every panel's starting visibility is fixed here, and the integer ids from the
 * companion let the views be found later by id. The data table has a fixed left column and a
 * sideways-scrolling right part, and two listeners keep their vertical scroll positions equal.
 */
package com.branerix.ezrms.anko

import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.core.widget.NestedScrollView
import com.branerix.ezrms.R
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.alignParentTop
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.centerInParent
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalScrollView
import org.jetbrains.anko.imageButton
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.margin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.progressBar
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.switch
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textResource
import org.jetbrains.anko.themedSwitch
import org.jetbrains.anko.themedTableLayout
import org.jetbrains.anko.themedTextView
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.wrapContent

/**
 * Works for any owner type T. createView returns ui.view after building, which is the outermost
 * linearLayout carrying the id recos.
 */
class RecosPeriodUI<T> : AnkoComponent<T> {

    override fun createView(ui: AnkoContext<T>) = ui.apply {
        linearLayout {
            id = recos

            relativeLayout {
                backgroundColorResource = R.color.colorPrimary

                linearLayout {
                    // This id comes from MainActivityUI's companion, not from this class, so a
                    // lookup by that id finds this spinner panel.
                    id = MainActivityUI.loading_panel
                    gravity = Gravity.CENTER

                    progressBar {
                        visibility = View.VISIBLE
                        isIndeterminate = true
                    }
                }.lparams{
                    width = matchParent
                    height = matchParent
                    centerInParent()
                }

                // Fills the same centered full-size area as the spinner but starts GONE, so only
                // one of the two overlapping panels shows at first.
                linearLayout {
                    id = R.id.req_info_loader_wrapper
                    gravity = Gravity.CENTER
                    visibility = View.GONE

                    imageButton{
                        id = R.id.req_info_loader
                        setImageResource(R.drawable.ic_loop)
                    }
                }.lparams{
                    width = matchParent
                    height = matchParent
                    centerInParent()
                }

                // Starts GONE, so only the spinner shows until some code makes this area visible.
                linearLayout {
                    id = recos_view
                    visibility = View.GONE
                    orientation = LinearLayout.VERTICAL

                    linearLayout{

                        linearLayout {
                            orientation = LinearLayout.HORIZONTAL
                            backgroundColorResource = R.color.colorPrimary
                            gravity = Gravity.START

                            // Starts hidden and unchecked. The font family name is read from a
                            // string resource and passed to Typeface.create with NORMAL style.
                            switch {
                                id = recos_lite_kpis
                                visibility = View.GONE
                                isChecked = false
                                textResource = R.string.nav_kpis
                                textColorResource = R.color.colorClickable
                                leftPadding = dip(8)
                                typeface = Typeface.create(resources.getString(R.string.fontStyle), Typeface.NORMAL)
                            }
                        }

                        linearLayout {
                            orientation = LinearLayout.HORIZONTAL
                            backgroundColorResource = R.color.colorPrimary
                            gravity = Gravity.END

                            // The label is the literal ezRmsLabel rather than a string resource,
                            // and textSize is taken in sp, so it is 12sp.
                            themedSwitch(R.style.AppTheme){
                                id = recos_ezrms
                                isChecked = false
                                text = ezRmsLabel
                                textSize = sizeText
                                textColorResource = R.color.colorClickable
                            }

                            // Starts hidden, and its text comes from R.string.apply.
                            themedTextView(R.style.AppTheme) {
                                id = recos_apply
                                textSize = sizeText
                                textColorResource = R.color.soho_xi_graphite_2
                                rightPadding = dip(8)
                                visibility = View.GONE
                                setText(R.string.apply)
                            }
                        }.lparams{
                            width = matchParent
                            height = wrapContent
                        }

                    }

                    // Acts as a divider line. Its height is fixed at dip(1), so the vertical
                    // padding does not make it taller.
                    linearLayout {
                        orientation = LinearLayout.HORIZONTAL
                        padding = 0
                        verticalPadding = dip(8)
                        backgroundColorResource = R.color.soho_xi_graphite_2
                    }.lparams{
                        width =  matchParent
                        height =  dip(1)
                        margin = 0
                    }

                    // Stretches every column to share the full width equally, and starts hidden.
                    themedTableLayout(R.style.AppTheme) {
                        id = recos_kpis_nonLite
                        padding = dip(0)
                        backgroundColorResource = R.color.colorPrimary
                        isStretchAllColumns = true
                        visibility = View.GONE
                    }.lparams {
                        width = matchParent
                        height = wrapContent
                    }

                    // Left side holds a fixed column with its own header and content tables. Right
                    // side scrolls sideways, so its header and content tables move together
                    // horizontally.
                    linearLayout {
                        id = recos_table
                        visibility = View.GONE
                        orientation = LinearLayout.HORIZONTAL

                        // These start as null and are assigned while the two NestedScrollViews are
                        // built. The listeners below are attached only after both assignments, so
                        // each lambda sees a non-null partner.
                        var contentScroll: NestedScrollView? = null
                        var colScroll: NestedScrollView? = null

                        linearLayout {
                            orientation = LinearLayout.VERTICAL
                            backgroundColorResource = R.color.colorPrimary

                            linearLayout {
                                orientation = LinearLayout.VERTICAL

                                themedTableLayout(R.style.AppTheme){
                                    id = recos_table_left_header
                                    padding = 0
                                    backgroundColorResource = R.color.colorPrimary
                                }

                                // A theme argument of 0 makes ankoView use the current context
                                // without a themed wrapper. The result is kept so the scroll
                                // listeners can drive it.
                                colScroll = ankoView({ NestedScrollView(it) }, 0) {
                                    padding = 0

                                    themedTableLayout(R.style.AppTheme) {
                                        id = recos_table_left_content
                                        padding = 0
                                        backgroundColorResource = R.color.colorPrimary
                                    }
                                }
                            }
                        }

                        // Only the right part sits in this view, so sideways scrolling moves its
                        // header and content but never the left column.
                        horizontalScrollView {
                            backgroundColorResource = R.color.colorPrimary
                            padding = 0

                            linearLayout {
                                orientation = LinearLayout.VERTICAL
                                themedTableLayout(R.style.AppTheme){
                                    id = recos_table_right_header
                                    padding = 0
                                    backgroundColorResource = R.color.colorPrimary
                                }.lparams{
                                    width =  matchParent
                                    height =  wrapContent
                                }

                                // Only the content table scrolls vertically here, while the right
                                // header above it stays put.
                                contentScroll = ankoView({ NestedScrollView(it) }, 0) {

                                    themedTableLayout(R.style.AppTheme) {
                                        id = recos_table_right_content
                                        padding = 0
                                        backgroundColorResource = R.color.colorPrimary
                                    }

                                }.lparams{
                                    width =  matchParent
                                    height =  wrapContent
                                }
                            }
                        }

                        // keep the left column and the right content scrolled in step
                        contentScroll?.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, scrollX, scrollY, _, _ ->
                            colScroll?.scrollTo(scrollX, scrollY)
                        })
                        // Mirrors the listener above in the other direction. The echo stops after
                        // one step because scrollTo to the position a view already holds does not
                        // report a scroll change. For example, if the content scrolls to y=300,
                        // the column moves to 300, and the column's listener then asks the content
                        // to go to 300, where it already is.
                        colScroll?.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, scrollX, scrollY, _, _ ->
                            contentScroll?.scrollTo(scrollX, scrollY)
                        })
                    }
                }.lparams{
                    width = wrapContent
                    height = wrapContent
                    width = matchParent
                    // Pins the content to the top of the relative layout, while the spinner and
                    // retry panels stay centered.
                    alignParentTop()
                }
            }.lparams(width = matchParent, height = matchParent)
        }
    }.view

    companion object {
        /**
         * Row height, header height and cell margin are kept as raw dp numbers. They must go
         * through dip() before use as pixels: at density 2.0, dip(heightDip) gives 90 px.
         */
        const val heightDip = 45
        const val heightHeaderDip = 40
        const val cellMarginDip = 4

        /**
         * Widths for the fixed room-category column and the date column, also in dp.
         */
        const val widthRoomCatDip = 105
        const val widthDateDip = 60

        /**
         * Widths for level cells and ordinary cells, in dp.
         */
        const val widthLevelDip = 130
        const val widthCellsDip = 90

        /**
         * Assigning these to TextView.textSize treats them as sp, so they scale with the user's
         * font size setting.
         */
        const val sizeNormalText = 14f
        const val sizeSystemText = 11f
        const val sizeText = 12f
        const val sizeEzText = 10f

        const val ezRmsLabel = "EzRMS"

        /**
         * Base for the view ids, so the derived ids below run from 151 to 158. For example,
         * recos_table_right_content is 150 + 8 = 158. Ids must not repeat inside this tree, or
         * findViewById could return the wrong view.
         */
        const val recos = 150

        const val recos_view = recos + 1
        const val recos_ezrms = recos + 2
        const val recos_apply = recos + 3
        const val recos_table = recos + 4
        const val recos_table_left_header = recos + 5
        const val recos_table_left_content = recos + 6
        const val recos_table_right_header = recos + 7
        const val recos_table_right_content = recos + 8
        /**
         * These two KPI ids are set outside the 150 to 158 range, and they also must not collide
         * with any other id in the tree.
         */
        const val recos_lite_kpis = 911
        const val recos_kpis_nonLite = 912
    }
}
