/*
 * Builds the previous-uploads screen inside a DrawerLayout: a loading panel stacked above a
 * RelativeLayout that holds a header and a scrolling content column. The header has a close label
 * at the start, a centered bold title and a thin divider under them. The companion ids let the
 * activity find the drawer, the close label, the header and contentView. contentView is a vertical
 * LinearLayout that is created empty.
 */
package com.branerix.ezrms.anko

import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.drawerlayout.widget.DrawerLayout

import com.branerix.ezrms.R
import com.branerix.ezrms.utils.buttonEffect

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.alignParentStart
import org.jetbrains.anko.alignParentTop
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.below
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.centerInParent
import org.jetbrains.anko.centerVertically
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.margin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.progressBar
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.themedTextView
import org.jetbrains.anko.view
import org.jetbrains.anko.wrapContent

class PrevUploadsActivityUI : AnkoComponent<AppCompatActivity> {
    companion object {
        /**
         * Numeric view ids for lookups by id on the inflated tree; below(header) also depends on
         * the header id.
         */
        const val drawerLayout = 128
        const val close = 129
        const val header = 130
        const val contentView = 131
    }

    override fun createView(ui: AnkoContext<AppCompatActivity>): View {
        with(ui) {
            ankoView({ DrawerLayout(it) }, theme = 0) {
                id = drawerLayout
                linearLayout {
                    orientation = LinearLayout.VERTICAL
                    linearLayout {
                        id = MainActivityUI.loading_panel
                        // Starts visible with full height, so the RelativeLayout after it in this
                        // vertical layout gets no space until the panel is hidden or gone.
                        visibility = View.VISIBLE
                        backgroundColorResource = R.color.soho_xi_graphite_2
                        gravity = Gravity.CENTER
                        progressBar {
                            isIndeterminate = true
                        }
                    }.lparams(width = matchParent, height = matchParent)


                    relativeLayout {
                        linearLayout {
                            id = header
                            orientation = LinearLayout.VERTICAL
                            bottomPadding = dip(6)
                            relativeLayout {
                                bottomPadding = dip(6)
                                // lparams returns the text view itself, so buttonEffect receives
                                // the close label after its layout rules are set.
                                buttonEffect(themedTextView(R.style.AppTheme) {
                                    id = close
                                    textColorResource = R.color.soho_xi_azure
                                    horizontalPadding = dip(10)
                                    setText(R.string.close)
                                }.lparams(width = wrapContent, height = dip(22)) {
                                    alignParentStart()
                                    centerVertically()
                                })
                                // The title spans the full width and centers its text, so it stays
                                // centered on screen whatever the close label's width. It is laid
                                // out on top of the close label rather than beside it.
                                themedTextView("Previous Uploads", R.style.AppTheme_Main) {
                                    gravity = Gravity.CENTER
                                    textColorResource = R.color.colorClickable
                                    // The font family name is read from a string resource, and
                                    // Typeface.create applies the bold style to it.
                                    typeface = Typeface.create(resources.getString(R.string.fontStyle), Typeface.BOLD)
                                    textSize = 16f
                                }.lparams(width = matchParent, height = wrapContent) {
                                    centerInParent()
                                }
                            }.lparams(width = matchParent, height = wrapContent)
                            // A 1dp line in the graphite color acts as the divider under the
                            // header row.
                            view {
                                backgroundColorResource = R.color.soho_xi_graphite_3
                            }.lparams(width = matchParent, height = dip(1)) {
                                margin = 0
                            }
                        }.lparams(width = matchParent, height = wrapContent) {
                            alignParentTop()
                        }
                        scrollView {
                            linearLayout {
                                id = contentView
                                orientation = LinearLayout.VERTICAL
                            }.lparams(width = matchParent, height = matchParent)
                        }.lparams(width = matchParent, height = matchParent) {
                            // Places the scroll view under the header; the RelativeLayout rule
                            // resolves the header through the id set above, so that id must stay
                            // in place.
                            below(header)
                        }
                    }
                }
            }
        }
        // Returns the DrawerLayout, which is the root attached to the context.
        return ui.view
    }
}
