/*
 * Builds the competitor screen inside a DrawerLayout: a full-size loading panel with a spinner, a
 * header row with a close label and title, a hidden channel row, and a frozen-pane grid of four
 * TableLayouts. The top-left and bottom-left tables form a fixed left column, while the two right
 * tables sit in a HorizontalScrollView and scroll sideways past it. Each bottom table has its own
 * NestedScrollView, and two listeners copy each vertical position to the other so rows stay
 * aligned. All views are built empty, and the owner finds them later through the companion ids.
 */
package com.branerix.ezrms.anko

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.NestedScrollView
import androidx.drawerlayout.widget.DrawerLayout
import com.branerix.ezrms.R
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.alignParentStart
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.centerInParent
import org.jetbrains.anko.centerVertically
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalScrollView
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.progressBar
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.rightOf
import org.jetbrains.anko.tableLayout
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent

/**
 * Works with any AppCompatActivity owner; createView only builds and returns the tree and keeps no
 * state between calls.
 */
class CompetitorActivityUI : AnkoComponent<AppCompatActivity> {
    companion object {
        /**
         * Fixed view ids let the owner look views up after inflation. They must stay distinct from
         * each other and from MainActivityUI.loading_panel, 7.
         */
        const val overallLayout = 126
        const val competitor_close = 129
        const val competitor_header = 130
        const val drawerLayout = 128
        const val channelSelectRow = 131
        const val widthLeftDip : Int = 105
        const val heightDip : Int = 40
        const val sizeText : Float = 12f
        const val widthCellsDip : Int = 120
        const val paddingDip : Int = 4

        const val topLeftTable = 127
        const val bttmLeftTable = 123
        const val topRightTable = 124
        const val bttmRightTable = 125
    }

    override fun createView(ui: AnkoContext<AppCompatActivity>) = with(ui) {

        ankoView({ DrawerLayout(it) }, theme = 0) {
            id = CompetitorActivityUI.drawerLayout
            linearLayout {
                orientation = LinearLayout.VERTICAL
                linearLayout {
                    id = MainActivityUI.loading_panel

                    // The panel is match_parent in both directions inside a vertical LinearLayout,
                    // so while it is visible it takes the whole height and the content column
                    // below gets no room until the panel becomes GONE.
                    visibility = View.VISIBLE
                    backgroundColorResource = R.color.soho_xi_graphite_2

                    gravity = Gravity.CENTER
                    progressBar {
                        isIndeterminate = true

                    }
                }.lparams(width = matchParent, height = matchParent)


                linearLayout {
                    orientation = LinearLayout.VERTICAL
                    relativeLayout {
                        textView(theme = R.style.AppTheme) {
                            id = CompetitorActivityUI.competitor_close
                            textColorResource = R.color.soho_xi_azure
                            leftPadding = dip(8)
                            setText(R.string.close)

                        }.lparams(width = wrapContent, height = dip(22)) {

                            // The header's rightOf rule refers to this view's id, so changing that
                            // id also breaks the title's placement.
                            centerVertically()
                            alignParentStart()

                        }
                        textView(theme = R.style.AppTheme_Main) {
                            id = CompetitorActivityUI.competitor_header
                            gravity = Gravity.CENTER
                            textSize = 16f
                            text = " "

                        }.lparams(width = matchParent) {

                            // The title spans from the close label to the row's end, and gravity
                            // CENTER centres its text in that span, not across the whole row.
                            centerInParent()
                            rightOf(CompetitorActivityUI.competitor_close)

                        }
                    }
                    horizontalScrollView {
                        linearLayout {
                            // Starts GONE, so it takes no space until shown; the surrounding
                            // horizontalScrollView lets a row wider than the screen scroll
                            // sideways.
                            id = CompetitorActivityUI.channelSelectRow
                            visibility = View.GONE
                            orientation = LinearLayout.HORIZONTAL
                            gravity = Gravity.CENTER_HORIZONTAL

                        }.lparams(width = matchParent)
                    }
                    linearLayout {
                        orientation = LinearLayout.HORIZONTAL
                        // These hold the two body scroll views so the listeners further down can
                        // reach both; they stay null until the ankoView calls below assign them.
                        var rightScroll : NestedScrollView? = null
                        var leftScroll : NestedScrollView? = null

                        linearLayout {
                            orientation = LinearLayout.VERTICAL

                                linearLayout {
                                    id = CompetitorActivityUI.overallLayout

                                    orientation = LinearLayout.VERTICAL
                                    minimumWidth = matchParent
                                    tableLayout {
                                        id = CompetitorActivityUI.topLeftTable

                                    }

                                    // Only the bottom-left table scrolls vertically; the top-left
                                    // table stays fixed above it as the header corner.
                                    leftScroll = ankoView({ NestedScrollView(it) }, theme = 0) {
                                        tableLayout {
                                            id = CompetitorActivityUI.bttmLeftTable

                                        }
                                    }
                                }
                        }


                        // Only this right-hand block scrolls horizontally, so the top-right header
                        // and bottom-right body move sideways together while the left column stays
                        // put.
                        horizontalScrollView {
                            padding = 0
                            linearLayout {
                                orientation = LinearLayout.VERTICAL
                                tableLayout {
                                    id = CompetitorActivityUI.topRightTable

                                }.lparams(width = matchParent)

                                rightScroll = ankoView({ NestedScrollView(it) }, theme = 0) {
                                    layoutParams = ViewGroup.LayoutParams(matchParent, wrapContent)
                                    tableLayout {
                                        id = CompetitorActivityUI.bttmRightTable

                                    }
                                }
                            }

                            // keep the left and right table bodies scrolled together
                            rightScroll?.setOnScrollChangeListener { view: NestedScrollView?, scroll_x:Int, scroll_y:Int, prev_x:Int, prev_y:Int ->
                                leftScroll?.scrollTo(scroll_x, scroll_y)
                            }
                            // The listeners are attached only after both ankoView calls have run;
                            // earlier, the null-safe calls would find null and do nothing.
                            // Example: dragging the right body to y = 240 calls
                            // leftScroll.scrollTo(x, 240), and the left listener then calls
                            // rightScroll.scrollTo with the position it already has, so no further
                            // change fires and the exchange stops.
                            leftScroll?.setOnScrollChangeListener { view:NestedScrollView?, scroll_x:Int, scroll_y:Int, prev_x:Int, prev_y:Int ->
                                rightScroll?.scrollTo(scroll_x, scroll_y)
                            }
                        }
                    }
                }

            }

        }
        // Returns the first view added to the context, which here is the DrawerLayout, as the
        // screen's root.
        view
    }
}
