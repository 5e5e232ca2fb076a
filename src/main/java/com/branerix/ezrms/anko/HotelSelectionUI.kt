/*
 * Builds a hotel-selection screen with the Anko layout DSL as one vertical column. The column
 * stacks a loading panel with a centered spinner, then a hidden area holding one image button,
 * then a list section with a hidden "Cancel" label above a RecyclerView. The companion object
 * supplies integer ids for the label and the list, while the other views take ids from resources
 * or MainActivityUI.
 */
package com.branerix.ezrms.anko

import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.branerix.ezrms.R
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageButton
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.progressBar
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.themedTextView
import org.jetbrains.anko.wrapContent

/**
 * T is only passed through to AnkoComponent and AnkoContext, and nothing here depends on it.
 */
class HotelSelectionUI<T> : AnkoComponent<T>
{
    companion object {
        /**
         * Both constants are set as view ids inside createView.
         */
        const val hs_rv_hotels = 102
        const val hs_cancel = 101
    }
    /**
     * Views are added inside ui.apply, and .view then returns the root the DSL registered on the
     * context, which is the outer column.
     */
    override fun createView(ui: AnkoContext<T>): View = ui.apply {
        linearLayout()
        {
            orientation = LinearLayout. VERTICAL

            relativeLayout()
            {
                id = MainActivityUI.loading_panel

                progressBar()
                {
                    // Indeterminate mode animates continuously, so no progress value ever has to
                    // be set.
                    isIndeterminate = true
                }.lparams(wrapContent, wrapContent)
                {
                    addRule(RelativeLayout.CENTER_IN_PARENT)
                }
            }.lparams(width = matchParent, height = matchParent)
            {
                gravity = Gravity.CENTER
            }

            linearLayout{
                // GONE keeps this area out of the column's layout until its visibility is changed.
                visibility = View.GONE
                id = R.id.date_change_search
                gravity = Gravity.CENTER

                imageButton()
                {
                    id = R.id.add_to_date
                    imageResource = R.drawable.ic_loop
                }
            }.lparams(width = matchParent, height = matchParent)


            linearLayout{
                orientation = LinearLayout. VERTICAL

                themedTextView(R.style.AppTheme){
                    id = hs_cancel
                    gravity = Gravity.CENTER_VERTICAL
                    visibility = View.GONE
                    text = "Cancel"
                    textSize = 16f
                    horizontalPadding = dip(8)
                    textColorResource = R.color.soho_xi_azure_6
                    backgroundColorResource= R.color.colorPrimary
                }

                // ankoView wraps the RecyclerView constructor so it joins the DSL tree, and theme
                // 0 applies no extra theme.
                ankoView({ RecyclerView(it) }, theme = 0)
                {
                    id = hs_rv_hotels
                    isVerticalScrollBarEnabled = true
                    backgroundColorResource= R.color.colorPrimary
                }.lparams(width = matchParent, height = matchParent) { topMargin = dip(2)}
            }.lparams(width = matchParent, height = matchParent)
        }
    }.view
}
