/*
 * Builds a vertical screen with a header row holding a dropdown spinner and a date label. Below it
 * sits a RelativeLayout stacking a top bar (an empty periodSelector container and an expand
 * button), an empty content container and a footer of two image buttons. A full-size loading panel
 * is added first in that RelativeLayout, so every later sibling draws above it. Containers are
 * left empty and only receive ids, so other code can fill or toggle them by id after createView
 * returns.
 */
package com.branerix.ezrms.anko

import android.view.Gravity
import android.widget.LinearLayout
import android.widget.Spinner
import com.branerix.ezrms.R
import com.branerix.ezrms.utils.UiUtils
import com.branerix.ezrms.utils.buttonEffect
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.above
import org.jetbrains.anko.alignParentBottom
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.below
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageButton
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.margin
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.progressBar
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.themedTextView
import org.jetbrains.anko.wrapContent

class OppListUI<T> : AnkoComponent<T> {
    companion object {
        /**
         * These are fixed integer ids set on views below. They stay in a separate numeric range
         * from the ids in OppListPeriodUI.
         */
        const val opp_analysis=2101
        const val opp_date=2102
        const val opp_expand=2103
        const val opp_div=2104
        const val opp_frag=2105
        const val footer=2106
        const val button=2107
        const val periodSelector=2108
        const val rb1=2109
        const val rb2=2110
        const val rb3=2111
        const val rb4=2112
    }

    override fun createView(ui: AnkoContext<T>)= with(ui){
        linearLayout {
            orientation=LinearLayout.VERTICAL
            linearLayout {
                backgroundColorResource=R.color.colorPrimary
                orientation=LinearLayout.VERTICAL
                linearLayout {
                    horizontalPadding = dip(10)
                    orientation= LinearLayout.HORIZONTAL
                    gravity= Gravity.CENTER_VERTICAL
                    // Spinner shown in dropdown mode
                    ankoView({ Spinner(it, Spinner.MODE_DROPDOWN) }, theme = 0) {
                        id = opp_analysis
                        backgroundColorResource = R.color.soho_xi_clear
                    }.lparams(width= wrapContent,height =dip(22)){
                        margin=0
                    }.buttonEffect()
                    themedTextView(R.style.AppTheme) {
                        id=opp_date
                        gravity=Gravity.END
                        textColorResource=R.color.colorClickable
                        textSize=16f
                        setPadding(0, 0, 0, 0)
                    }.lparams(width= wrapContent,height =dip(22)){
                        // The label is the only weighted child in the row, so it takes all the
                        // leftover width. Gravity.END then pushes the date to the right edge, with
                        // the spinner on the left.
                        weight=0.5f
                        margin=0
                    }.buttonEffect()
                }.lparams(width = matchParent,height = dip(32))
            }.lparams(width = matchParent,height = wrapContent)
            relativeLayout {
                backgroundColorResource=R.color.colorPrimary

                // Because this child is added first, its graphite overlay sits under opp_div,
                // opp_frag and the footer wherever they draw.
                linearLayout {
                    id=MainActivityUI.loading_panel
                    backgroundColorResource=R.color.soho_xi_graphite_2
                    gravity= Gravity.CENTER
                    progressBar {
                        isIndeterminate=true
                    }
                }.lparams(width = matchParent,height = matchParent)

                linearLayout {
                    id= opp_div
                    backgroundColorResource=R.color.colorPrimary
                    orientation= LinearLayout.HORIZONTAL
                    gravity= Gravity.CENTER
                    linearLayout {
                        // This container starts with no children.
                        id=periodSelector
                        rightPadding = dip(6)
                    }
                    imageButton {
                        id= opp_expand
                        backgroundResource=R.color.soho_xi_clear
                        setImageResource(R.drawable.ic_expand_all)
                    }.buttonEffect()
                }.lparams(width = matchParent,height = wrapContent){}
                    linearLayout{
                        id= opp_frag
                        backgroundColorResource=R.color.soho_xi_white
                    }.lparams(width = matchParent,height = wrapContent){
                        // The footer is declared further down, but RelativeLayout resolves below
                        // and above by id once all children are laid out. The container therefore
                        // ends up between the top bar and the footer.
                        below(opp_div)
                        above(footer)
                    }



                linearLayout {
                    id= footer
                    backgroundColorResource=R.color.soho_xi_graphite_2
                    orientation=LinearLayout.HORIZONTAL
                    gravity= Gravity.CENTER
                    imageButton {
                        id= button
                        backgroundColorResource=R.color.soho_xi_clear
                        setImageResource(R.drawable.ic_calendar_today)
                    }.lparams(width = dip(80),height = dip(47)){
                    }.buttonEffect()

                    imageButton {
                        // This button has no id, so callers cannot look it up. Being disabled and
                        // dimmed to UiUtils.ALPHA_DISABLED, it never reacts to taps.
                        isClickable=false
                        isEnabled=false
                        alpha=UiUtils.ALPHA_DISABLED
                        backgroundColorResource=R.color.soho_xi_clear
                        setImageResource(R.drawable.ic_list)
                    }.lparams(width = dip(80),height = dip(47)){}

                }.lparams(width = matchParent,height = wrapContent){
                    // Pinning the footer to the bottom fixes the lower bound that opp_frag's
                    // above(footer) rule depends on.
                    alignParentBottom()
                }

            }

        }
        // This returns the outer vertical linearLayout, the first view added to this context, as
        // the root.
        view
    }

}
