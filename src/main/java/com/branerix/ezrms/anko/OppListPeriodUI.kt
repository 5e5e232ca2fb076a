/*
 * Builds a screen where a centred, indeterminate progress bar fills a RelativeLayout, and a
 * one-column RecyclerView covers the same full area but starts GONE. Only the spinner is visible
 * until the list's visibility is changed. Callers find the views through the companion ids, plus
 * the loading-panel id borrowed from MainActivityUI.
 */
package com.branerix.ezrms.anko

import android.view.Gravity
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.branerix.ezrms.R
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.centerInParent
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.progressBar
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.verticalPadding

class OppListPeriodUI<T>: AnkoComponent<T>{
    companion object {
        /**
         * These are plain integer view ids assigned in createView. They must stay distinct from
         * the other ids in the same hierarchy, because findViewById returns the first match.
         */
        const val opp_rv=200
        const val  root=201
    }
    override fun createView(ui: AnkoContext<T>)=with(ui){
        relativeLayout{
            id=root
            linearLayout{
                id=MainActivityUI.loading_panel
                gravity=Gravity.CENTER
                progressBar {
                    visibility= View.VISIBLE
                    isIndeterminate=true

                }
            }.lparams(width = matchParent, height = matchParent){
                centerInParent()
            }

            // RecyclerView built with the app theme applied to its context
            ankoView({ RecyclerView(it) }, theme = R.style.AppTheme) {
                id=opp_rv
                backgroundColorResource=R.color.soho_xi_white
                verticalPadding=dip(8)
                visibility=View.GONE
                isVerticalScrollBarEnabled = true
                // A span count of 1 makes the grid place one item per row, so it behaves like a
                // vertical list.
                layoutManager = GridLayoutManager(context, 1)
            }.lparams(width = matchParent, height = matchParent)
        }
        // Anko's view is the first view added to this context, here the relativeLayout, so that
        // becomes the returned root.
        view
    }

}
