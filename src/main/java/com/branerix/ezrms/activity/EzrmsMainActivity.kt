/*
 * Hosts the main screen: it builds the layout, forces UTC and a fallback UK locale, wires up the
 * toolbar and drawer, then chooses the starting fragment from the saved Session. Fragments call
 * updateAppBar to set the toolbar title and status icon. A back press closes the drawer, logs out,
 * or returns to hotel selection. Every fragment swap goes through replaceFrag, which first asks
 * the drawer to close.
 */
package com.branerix.ezrms.activity

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import com.branerix.ezrms.R
import com.branerix.ezrms.anko.MainActivityUI
import com.branerix.ezrms.data.IconStatus
import com.branerix.ezrms.fragment.CalendarFragmentMaterial
import com.branerix.ezrms.fragment.HotelSelectionFragment
import com.branerix.ezrms.fragment.KpisFragment
import com.branerix.ezrms.fragment.OppListFragment
import com.branerix.ezrms.fragment.RecosFragment
import com.branerix.ezrms.prefs.Frag
import com.branerix.ezrms.prefs.Session
import com.branerix.ezrms.utils.finishAndLogout
import com.branerix.ezrms.utils.isSupportedLocale
import com.branerix.ezrms.utils.slideInFragment
import org.jetbrains.anko.setContentView
import java.util.Locale
import java.util.TimeZone

class EzrmsMainActivity : BaseActivity() {
    private val TAG = javaClass.simpleName
    /**
     * These views are looked up in onCreate and stay null until then, hence the safe calls
     * throughout.
     */
    private var drawerLayout: DrawerLayout? = null
    private var mToolbar: Toolbar? = null
    private var appBar: View? = null
    private var mTitle: TextView? = null
    private var mStatusIcon: ImageView? = null
    /**
     * Set in onCreate; onBackPressed reads it, so it must not run before onCreate.
     */
    private lateinit var session: Session

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        MainActivityUI().setContentView(this)

        // Changes the process-wide default zone, so later date handling that gives no explicit
        // zone works in UTC.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))

        // When isSupportedLocale rejects the current resources, both the resource configuration
        // and the JVM default switch to the UK locale.
        if (!isSupportedLocale(applicationContext.resources)) {
            val locale = java.util.Locale.UK
            applicationContext.resources?.configuration?.setLocale(locale)
            Locale.setDefault(locale)
        }

        appBar = findViewById(MainActivityUI.main_appbar)
        mToolbar = findViewById(MainActivityUI.main_toolbar)
        setSupportActionBar(mToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(false)
        supportActionBar?.setHomeButtonEnabled(false)

        mStatusIcon = findViewById(MainActivityUI.toolbar_hotel_status)
        mTitle = findViewById(MainActivityUI.toolbar_hotel_name)
        // Tapping the hotel name opens hotel selection without going through replaceFrag.
        mTitle?.setOnClickListener {
            slideInFragment(this, HotelSelectionFragment())
        }
        drawerLayout = findViewById(MainActivityUI.drawer_layout)
        val toggle = ActionBarDrawerToggle(this, drawerLayout, mToolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        // Aligns the toolbar's drawer indicator with the drawer's current open or closed state.
        toggle.syncState()

        session = Session(applicationContext)

        // Load correct starting fragments
        if(session.selectedHotelId == -1){
            // if a hotel hasn't been selected then use hotel select fragment
            replaceFrag(HotelSelectionFragment())
        } else {
            // A restart with a hotel already chosen clears any stored upload system selection.
            session.uploadSystemsId = -1

            // OPP_CAL reuses the calendar fragment. All branches except RECOS clear the recos
            // start, and any other value leaves the content container unchanged.
            when(session.frag) {
                Frag.KPIS -> {
                    session.clearRecosStart()
                    replaceFrag(KpisFragment())
                }
                Frag.CALENDAR, Frag.OPP_CAL -> {
                    session.clearRecosStart()
                    replaceFrag(CalendarFragmentMaterial())
                }
                Frag.OPP_LIST -> {
                    session.clearRecosStart()
                    replaceFrag(OppListFragment())
                }
                Frag.RECOS -> {
                    replaceFrag(RecosFragment())
                }
                else -> {}
            }
        }
    }

    @SuppressLint("RestrictedApi")
    override fun onBackPressed() {
        // Runs only when checkToCloseDrawer returns false.
        if(!checkToCloseDrawer(drawerLayout)){
            val fragment = supportFragmentManager.fragments.last()
            Log.d(TAG, "stack is ${supportFragmentManager.fragments.size} fragment: ${fragment?.javaClass}")
            if(fragment != null) {
                // No selected hotel means back ends the session. Otherwise back always shows hotel
                // selection, because replaceFrag keeps no back stack.
                if (session.selectedHotelId == -1) {
                    finishAndLogout()
                } else {
                    replaceFrag(HotelSelectionFragment())
                }
            }
        }
    }

    private fun replaceFrag(frag: Fragment){
        checkToCloseDrawer(drawerLayout)
        // Without addToBackStack, the previous fragment is discarded rather than kept for back
        // navigation.
        supportFragmentManager.beginTransaction().replace(MainActivityUI.content_frag, frag).commit()
    }

    fun updateAppBar(title: String?, iconStatus: IconStatus?, visibility: Boolean = true) {
        updateDrawer(drawerLayout, visibility)
        // A null iconStatus is not NONE, so the icon is shown. Only WARN sets a new drawable;
        // other statuses keep whatever image was last set.
        if (IconStatus.NONE != iconStatus) {
            mStatusIcon?.visibility = View.VISIBLE
            if (IconStatus.WARN == iconStatus) {
                val drawable = resources.getDrawable(R.drawable.ic_warning, theme)
                mStatusIcon?.setImageDrawable(drawable)
            }
        } else {
            mStatusIcon?.visibility = View.GONE
        }

        mTitle?.text = title
        // A null or "" title hides the view, while a non-empty title such as "Hotel A" shows it.
        if (title == null || title.isEmpty()) {
            mTitle?.visibility = View.GONE
        } else {
            mTitle?.visibility = View.VISIBLE
        }
    }
}
