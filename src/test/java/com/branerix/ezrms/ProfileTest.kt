/*
 * Robolectric test of the profile screen, reached through the side menu's Settings entry. It
 * checks the user details shown, then switches analytics on, re-enables tooltips and signs out.
 * Each step's effect is read back from `Session`. The private helpers search the view tree
 * depth-first for a text or a view type.
 */
package com.branerix.ezrms

import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.Switch
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.branerix.ezrms.activity.EzrmsLoginActivity
import com.branerix.ezrms.activity.EzrmsMainActivity
import com.branerix.ezrms.activity.ProfileActivity
import com.branerix.ezrms.anko.MainActivityUI
import com.branerix.ezrms.menu.MenuRoot
import com.branerix.ezrms.prefs.Session
import com.branerix.ezrms.prefs.TooltipId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import com.branerix.android.commonui.menu.R as MenuR

class ProfileTest : AppTestBase() {
    @Test
    fun theProfileShowsTheUserAndChangesAnalyticsTooltipsAndSignsOut() {
        login()
        selectHotel(101)
        val main = start(EzrmsMainActivity::class.java).get()
        val menu = { main.findViewById<ListView>(MenuR.id.left_drawer) }
        // More than one row means the menu has entries beyond its header.
        waitFor { (menu()?.count ?: 0) > 1 }
        val drawer = main.findViewById<DrawerLayout>(MainActivityUI.drawer_layout)
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(GravityCompat.START))
        drawer.openDrawer(GravityCompat.START)
        // Matched by the localized Settings string; the safe cast skips the header row, whose item
        // is not a `MenuRoot`.
        val settings = (0 until menu().count).first { (menu().getItemAtPosition(it) as? MenuRoot)?.name == app.getString(R.string.settings) }
        // Clicked by position alone, with no row view.
        menu().performItemClick(null, settings, 0)
        val profile = next(main, ProfileActivity::class.java)

        val shown = texts(profile.window.decorView)
        assertTrue(shown.containsAll(listOf("Demo Manager", EMAIL, "Version 1.0.0", "Android 15")))

        val session = Session(app)
        // The first `Switch` under the view with `ProfileActivity.drawerId` is the analytics
        // toggle.
        val analytics = profile.findViewById<View>(ProfileActivity.drawerId).let { find<Switch>(it) }
        assertFalse(analytics.isChecked)
        analytics.performClick()
        assertTrue(session.analyticsEnabled())

        // One tooltip is switched off first, so that re-enabling them all can be seen.
        session.disableTooltip(TooltipId.KPI_DATE)
        textView(profile, R.string.retriggerTooltips).performClick()
        // Every `TooltipId` is enabled again.
        assertTrue(TooltipId.values().all { session.isTooltipEnabled(it) })
        waitFor { app.getString(R.string.retriggerTooltipsMsg) in texts(profile.window.decorView) }

        textView(profile, R.string.nav_signout).performClick()
        assertTrue(profile.isFinishing)
        assertFalse(session.isAuthenticated)
        // Signing out clears the chosen hotel to -1.
        assertEquals(-1, session.selectedHotelId)
        val login = next(profile, EzrmsLoginActivity::class.java)
        // The login screen is prefilled with the email kept in the session.
        assertEquals(EMAIL, login.findViewById<EditText>(EzrmsLoginActivity.userid).text.toString())
        // Signing out keeps the analytics choice.
        assertTrue(session.analyticsEnabled())
    }

    /**
     * The first `TextView` whose text equals the given string resource.
     */
    private fun textView(activity: android.app.Activity, text: Int): View =
        all(activity.window.decorView).first { it is android.widget.TextView && it.text.toString() == app.getString(text) }

    /**
     * The first view of type `T` in pre-order.
     */
    private inline fun <reified T : View> find(root: View): T = all(root).filterIsInstance<T>().first()

    /**
     * Pre-order list of `root` and every view beneath it; a view that is not a `ViewGroup` adds
     * only itself.
     */
    private fun all(root: View): List<View> =
        listOf(root) + ((root as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())
}
