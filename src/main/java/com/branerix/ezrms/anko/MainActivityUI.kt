/*
 * Builds the main screen's view tree in code: a DrawerLayout whose first child is a RelativeLayout
 * with a 40dp app bar and a content frame below it, and whose second child is the side_fragment
 * layout used as the drawer. Each view that other code needs gets a fixed integer id from the
 * companion object. Callers find the toolbar name, status icon, content frame and drawer by these
 * constants after createView returns. The name text and status icon stay hidden until code
 * elsewhere changes their visibility.
 */
package com.branerix.ezrms.anko

import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout

import com.google.android.material.appbar.AppBarLayout
import com.branerix.ezrms.R

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.include
import org.jetbrains.anko.margin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalMargin

class MainActivityUI : AnkoComponent<AppCompatActivity> {
    override fun createView(ui: AnkoContext<AppCompatActivity>) = with(ui) {
        // A theme of 0 makes Anko use the current context as it is, with no theme wrapper around
        // the DrawerLayout.
        ankoView({ DrawerLayout(it) }, theme = 0) {
            id = drawer_layout
            relativeLayout {
                padding = 0
                layoutParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
                )
                // The app bar uses the solid action-bar style, and its lparams below fix its
                // height at 40dp across the full width.
                ankoView({ AppBarLayout(it) }, theme = R.style.Widget_AppCompat_ActionBar_Solid) {
                    id = main_appbar
                    padding = 0
                    setExpanded(true)
                    ankoView({ Toolbar(it) }, theme = android.R.style.ThemeOverlay_Material_ActionBar) {
                        id = main_toolbar
                        // The toolbar's own title and subtitle get the textRemover appearance, and
                        // the name shown in the bar comes from the toolbar_hotel_name text view
                        // inside the frame below.
                        setSubtitleTextAppearance(context, R.style.textRemover)
                        setTitleTextAppearance(context, R.style.textRemover)
                        padding = 0
                        layoutParams = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT
                        )
                        frameLayout {
                            layoutParams = LinearLayout.LayoutParams(matchParent, matchParent)
                            // The name view fills the frame but keeps a 50dp end margin, which
                            // leaves room for the 20dp status icon and its 5dp margins (30dp in
                            // total) pinned to the same end.
                            textView(R.style.AppTheme_Main) {
                                id = toolbar_hotel_name
                                backgroundColorResource = R.color.soho_xi_clear
                                gravity = Gravity.CENTER
                                textColorResource = R.color.colorClickable
                                textSize = 16f
                                visibility = View.GONE
                                // The font family name is read from a string resource and combined
                                // with the bold style.
                                typeface = Typeface.create(resources.getString(R.string.fontStyle), Typeface.BOLD)
                                padding = 0
                            }.lparams(width = matchParent, height = matchParent) {
                                marginStart = 0
                                marginEnd = dip(50)
                                verticalMargin = 0
                            }
                            imageView {
                                id = toolbar_hotel_status
                                imageResource = R.drawable.ic_error
                                visibility = View.GONE
                            }.lparams(dip(20), dip(20)) {
                                // This gravity places the icon inside the FrameLayout, at the end
                                // edge and centred vertically, over the name view's reserved
                                // margin.
                                gravity = Gravity.END or Gravity.CENTER_VERTICAL
                                margin = dip(5)
                            }
                        }
                    }
                }.lparams(
                    width = RelativeLayout.LayoutParams.MATCH_PARENT,
                    height = dip(40)
                ) {
                    margin = 0
                    padding = 0
                }
                // This is the container found by content_frag. Its BELOW rule works because the
                // app bar above already carries the main_appbar id, and the rule keeps the frame
                // from overlapping the bar at the top.
                frameLayout {
                    id = content_frag
                    backgroundColorResource = R.color.colorBck
                }.lparams(
                    width = RelativeLayout.LayoutParams.MATCH_PARENT,
                    height = RelativeLayout.LayoutParams.MATCH_PARENT
                ) {
                    addRule(RelativeLayout.BELOW, main_appbar)
                }
            }
            // The included side layout is added after the main content, which is the order
            // DrawerLayout expects: content first, drawers after. Its root id is replaced with
            // drawer_content so it can be found whatever the XML sets.
            include<View>(R.layout.side_fragment).apply {
                id = drawer_content
            }
        }
        // with(ui) returns this last expression, the root view that AnkoContext recorded, which is
        // the DrawerLayout.
        view
    }

    /**
     * These ids are set by hand rather than generated, so they must stay distinct within this tree
     * for findViewById and the BELOW rule to reach the right view.
     */
    companion object {
        const val main_appbar = 2
        const val main_toolbar = 3
        const val toolbar_hotel_name = 4
        const val toolbar_hotel_status = 5
        const val content_frag = 6
        const val loading_panel = 7
        const val reload_panel = 8
        const val reload_button = 9
        const val drawer_content = 10
        const val drawer_layout = 1
    }
}
