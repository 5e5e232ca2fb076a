/*
 * Builds a settings and profile screen entirely in code with the Anko DSL, inside a DrawerLayout
 * that also hosts the side menu. The layout is a toolbar app bar, a header with an image and the
 * session's name, and a scrolling list with the email, an analytics switch, a tooltip reset, sign
 * out and version lines. Building the layout assigns mToolbar and tooltips, so
 * setSupportActionBar, the tooltip click handler and the drawer toggle must run after the DSL
 * block. Each read or write of user settings goes through a fresh Session(applicationContext).
 */
package com.branerix.ezrms.activity

import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.appbar.AppBarLayout
import com.google.firebase.analytics.FirebaseAnalytics
import com.branerix.ezrms.R
import com.branerix.ezrms.anko.MainActivityUI
import com.branerix.ezrms.prefs.Session
import com.branerix.ezrms.utils.ScreenNames
import com.branerix.ezrms.utils.SnackType
import com.branerix.ezrms.utils.registerAnalyticsEvent
import com.branerix.ezrms.utils.registerScreenView
import com.branerix.ezrms.utils.registerSignOutEvent
import com.branerix.ezrms.utils.finishAndLogout
import com.branerix.ezrms.utils.showTopSnackBar
import com.branerix.ezrms.utils.getFormattedVersion
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.wrapContent
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.verticalMargin
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textResource
import org.jetbrains.anko.below
import org.jetbrains.anko.relativeLayout
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.scrollView
import org.jetbrains.anko.textView
import org.jetbrains.anko.imageView
import org.jetbrains.anko.switch
import org.jetbrains.anko.view
import org.jetbrains.anko.include
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko._LinearLayout
import org.joda.time.DateTime

class ProfileActivity : BaseActivity() {
    /**
     * Set by apply on the Toolbar while the layout is built, then used by setSupportActionBar and
     * the drawer toggle.
     */
    private var mToolbar: Toolbar? = null
    /**
     * Captured during the layout build so its click listener can be attached afterwards in
     * onCreate.
     */
    private var tooltips: TextView? = null
    private var appBar: View? = null
    private var drawerLayout: DrawerLayout? = null
    /**
     * Initialized first in onCreate, before any listener that uses it could fire; reading it
     * earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    companion object {
        /**
         * These ids let the RelativeLayout children stack with below(); bar and profileHeader must
         * stay distinct from each other and from the side menu's id 10.
         */
        const val drawerId = 1
        const val bar = 2
        const val profileHeader = 3
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        // Twelve dp converted to pixels once, then reused as padding for the header, the scroll
        // area and the image.
        val padding = dip(12)
        // Theme 0 makes Anko use the activity context without a theme wrapper; drawerId is also
        // passed to showTopSnackBar later.
        drawerLayout = ankoView({ DrawerLayout(it) }, theme = 0) {
            id = drawerId
            relativeLayout {
                appBar = ankoView({ AppBarLayout(it) }, theme = R.style.Widget_AppCompat_ActionBar_Solid) {
                    id = bar
                    fitsSystemWindows = false
                    ankoView({ Toolbar(it) }, theme = 0) {
                        // The visible title comes from the child TextView below, not from the
                        // Toolbar's own title and subtitle.
                        setTitleTextAppearance(context, R.style.textRemover)
                        setSubtitleTextAppearance(context, R.style.textRemover)
                        layoutParams = LinearLayout.LayoutParams(matchParent, matchParent)
                        backgroundColorResource = R.color.profile_color_header
                        // setPaddingRelative puts the 55dp on the end side, so it moves to the
                        // left in right-to-left layouts.
                        setPaddingRelative(0,0,context.dip(55),0)
                        textView(R.style.Profile_Title) {
                            layoutParams = LinearLayout.LayoutParams(matchParent, matchParent)
                            text = getString(R.string.settings)
                        }
                    }.apply { mToolbar = this }
                }.lparams(matchParent, dip(40))

                // Header block placed under the 40dp app bar; its id lets the scroll view stack
                // under it.
                linearLayout(){
                    id = profileHeader
                    verticalPadding = padding
                    gravity = Gravity.START or Gravity.CENTER_VERTICAL
                    orientation = LinearLayout.VERTICAL
                    backgroundColorResource = R.color.profile_color_header
                    imageView {
                        setPadding(0,0,0,padding)
                        setImageResource(R.mipmap.ic_infor_round)
                    }.lparams(matchParent, dip(100))
                    textView(R.style.Profile_Title){
                        // The name is read once when the screen is built and is not refreshed
                        // while the screen stays open.
                        text = Session(applicationContext).name
                    }
                }.lparams(matchParent, wrapContent){
                    below(bar)
                }

                scrollView {
                    backgroundColorResource = R.color.soho_xi_white
                    horizontalPadding = padding
                    verticalPadding = padding
                    linearLayout{
                        orientation = LinearLayout.VERTICAL
                        textView{
                            textColorResource = R.color.profile_color_text_header
                            typeface = Typeface.create(resources.getString(R.string.fontStyle), Typeface.BOLD)
                            setText(R.string.profile_email)
                        }

                        // The email may be null, and a TextView given null text shows an empty
                        // line.
                        val email: String? = Session(applicationContext).email
                        textView{
                            textColorResource = R.color.profile_color_text
                            text = email
                        }
                        lineView()
                        textView{
                            textColorResource = R.color.profile_color_text_header
                            typeface = Typeface.create(resources.getString(R.string.fontStyle), Typeface.BOLD)
                            setText(R.string.analytics_header)
                        }.lparams(WRAP_CONTENT, WRAP_CONTENT)
                        switch(R.style.Profile_Analysis_Switch) {
                            textResource = R.string.analytics_share_dev
                            verticalPadding = padding
                            textSize = 18F
                            textColorResource = R.color.profile_color_share_text
                            // The saved state is applied before the listener is attached, so
                            // setting it here records no event and writes no preference.
                            isChecked = Session(applicationContext).analyticsEnabled()
                            setOnCheckedChangeListener { _, isChecked ->
                                Session(applicationContext).setAnalyticsEnabled(isChecked)
                                this@ProfileActivity.registerAnalyticsEvent(isChecked,firebaseAnalytics)
                            }
                        }.lparams(matchParent, wrapContent)

                        textView{
                            textColorResource = R.color.profile_color_text
                            setText(R.string.analytics_description_profile)
                        }
                        lineView()
                        // Only text here; what a tap does is set after the layout is built.
                        tooltips = textView{
                            textColorResource = R.color.profile_color_sign_out
                            textSize = 14F
                            setText(R.string.retriggerTooltips)
                        }.lparams(matchParent, wrapContent)
                        lineView()
                        textView{
                            textColorResource = R.color.profile_color_sign_out
                            textSize = 18F
                            // Logs the sign-out event before finishAndLogout, so the event is sent
                            // while the activity is still running.
                            setOnClickListener {
                                this@ProfileActivity.registerSignOutEvent(firebaseAnalytics)
                                finishAndLogout()
                            }
                            setText(R.string.nav_signout)
                        }.lparams(matchParent, wrapContent)
                        lineView()
                        // Joins the version label and getFormattedVersion with one space between
                        // them.
                        val version = getString(R.string.profile_version) + " " + getFormattedVersion(context)
                        textView {
                            textColorResource = R.color.profile_color_version
                            text = version
                        }
                        // Shows the OS release string from Build.VERSION.RELEASE after the word
                        // Android.
                        val androidVersion = "Android " + Build.VERSION.RELEASE
                        textView {
                            textColorResource = R.color.profile_color_version
                            text = androidVersion
                        }
                        // In Joda the pattern YYYY is year-of-era, taken from the device clock
                        // when the screen is built.
                        val copyright = "Copyright © " + DateTime().toString("YYYY") + " Example Corp. All rights reserved."
                        textView {
                            textColorResource = R.color.profile_color_text
                            text = copyright
                        }
                    }.lparams(matchParent, matchParent)
                }.lparams(matchParent, matchParent){
                    // Places the scroll area under the header block that carries id profileHeader.
                    below(profileHeader)
                }
            }

            // side menu shown inside the drawer
            include<View>(R.layout.side_fragment) { }.id = MainActivityUI.drawer_content
        }

        // Must follow the layout block, because mToolbar is only assigned while the views are
        // built.
        setSupportActionBar(mToolbar)
        // Up and home buttons are turned off, so the toolbar's navigation icon is the one the
        // drawer toggle sets.
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
        supportActionBar?.setHomeButtonEnabled(false)

        // Safe call on the captured view; a tap sets all tooltips to enabled and shows a snack
        // bar, passing drawerId.
        tooltips?.setOnClickListener {
            Session(applicationContext).setAllTooltipsEnabled()
            this.showTopSnackBar(drawerId, R.string.retriggerTooltipsMsg, SnackType.B_W)
        }

        // Passing the toolbar makes the toggle use the toolbar's navigation button to open and
        // close the drawer.
        val toggle = ActionBarDrawerToggle(this, drawerLayout,
                mToolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close
        )
        // Tints the hamburger/arrow icon white so it shows on the header colour.
        toggle.drawerArrowDrawable.color = ContextCompat.getColor(this.baseContext, R.color.soho_xi_white)
        // syncState sets the icon to match whether the drawer is open or closed right now.
        toggle.syncState()
        mToolbar?.refreshDrawableState()
        // Records this screen under ScreenNames.SETTINGS.
        registerScreenView(ScreenNames.SETTINGS, firebaseAnalytics)
        updateDrawer(this.drawerLayout,true)

    }
    /**
     * All back handling goes to checkToCloseDrawer, which is given the drawer built in onCreate.
     */
    override fun onBackPressed() {
        checkToCloseDrawer(drawerLayout)
    }

    /**
     * Extension on _LinearLayout, so it can only be called inside a linearLayout DSL block, where
     * it adds the divider as that layout's next child.
     */
    private fun _LinearLayout.lineView() {
        view { backgroundColorResource = R.color.profile_color_text
            verticalPadding = context.dip(2)
        }.lparams(matchParent, context.dip(1)){
            verticalMargin = context.dip(8)
        }
    }
}
