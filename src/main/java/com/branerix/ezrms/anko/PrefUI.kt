/*
 * Builds the preferences screen as a vertical LinearLayout holding a loading panel with an
 * indeterminate spinner, followed by a RecyclerView. The panel takes its id from
 * MainActivityUI.loading_panel and the list takes ks_rv, so callers find both by id.
 */
package com.branerix.ezrms.anko

import android.view.Gravity
import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.branerix.ezrms.R

import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.progressBar
import org.jetbrains.anko.verticalPadding

class PrefUI<T> : AnkoComponent<T> {
    companion object {
        const val ks_rv = 100
    }

    override fun createView(ui: AnkoContext<T>): View = with(ui) {
        linearLayout {
            orientation = LinearLayout.VERTICAL
            linearLayout {
                id = MainActivityUI.loading_panel
                backgroundColorResource = R.color.soho_xi_graphite_2
                gravity = Gravity.CENTER
                progressBar {
                    isIndeterminate = true
                }
            }.lparams(width = matchParent, height = matchParent)
            ankoView({ RecyclerView(it) }, theme = R.style.AppTheme) {
                id = ks_rv
                verticalPadding = dip(8)
                isVerticalScrollBarEnabled = true
                backgroundColorResource = R.color.colorBck
            }.lparams(width = matchParent, height = matchParent)

        }
        view
    }

}
