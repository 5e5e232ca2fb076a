/*
 * Robolectric tests for the main screen: choosing a hotel, side menu navigation and look, the
 * session timeout dialog and logout after an app upgrade. Most tests start from `loginMain()` or
 * `pickHotel`, then drive the live activity through its views and `ActivityController`. The
 * private finders look views up again on each call, because picking a hotel or returning from
 * another screen replaces the activity instance. Steps that start work in the background are
 * followed by `waitFor` on the state the next assertion needs. Session state is read back through
 * `Session(app)`.
 */
package com.branerix.ezrms

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.Color
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.widget.Filter
import android.widget.Filterable
import android.widget.HeaderViewListAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import com.branerix.android.commonui.core.uicomponents.CUIImageViewInCircle
import com.branerix.android.commonui.core.uicomponents.CUITriangleView
import com.branerix.android.commonui.menu.side.CUISideMenuAdapter
import com.branerix.ezrms.activity.BaseActivity
import com.branerix.ezrms.activity.EzrmsLoginActivity
import com.branerix.ezrms.activity.EzrmsMainActivity
import com.branerix.ezrms.activity.ProfileActivity
import com.branerix.ezrms.anko.HotelSelectionUI
import com.branerix.ezrms.anko.KpiCardUI
import com.branerix.ezrms.anko.KpisUI
import com.branerix.ezrms.anko.MainActivityUI
import com.branerix.ezrms.fragment.CalendarFragmentMaterial
import com.branerix.ezrms.fragment.HotelSelectionFragment
import com.branerix.ezrms.fragment.KpisFragment
import com.branerix.ezrms.menu.MenuRoot
import com.branerix.ezrms.prefs.Frag
import com.branerix.ezrms.prefs.Session
import com.branerix.ezrms.utils.setServerHostKey
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration
import com.branerix.android.commonui.menu.R as MenuR

/** Jobs 4 (pick a hotel), 18 (side menu navigation), 19 (session timeout, upgrade logout) and 20 (the side menu's look). */
class MainScreenTest : AppTestBase() {

    /**
     * Null until the hotel selection fragment has inflated its list, which is why callers test it
     * with `?.` inside `waitFor`.
     */
    private fun hotelList(main: Activity): RecyclerView? = main.findViewById(HotelSelectionUI.hs_rv_hotels)
    /**
     * Holds the chosen hotel's name; tapping it reopens the hotel list, as later tests rely on.
     */
    private fun title(main: Activity): TextView = main.findViewById(MainActivityUI.toolbar_hotel_name)
    /**
     * The fragment in the main content frame; tests check its type to see which screen the app
     * routed to.
     */
    private fun content(main: AppCompatActivity) = main.supportFragmentManager.findFragmentById(MainActivityUI.content_frag)
    /**
     * Looked up by the common UI menu library's id; null while the side menu is not built.
     */
    private fun sideMenu(activity: Activity): ListView? = activity.findViewById(MenuR.id.left_drawer)
    /**
     * The drawer holding the side menu; its lock mode shows whether the menu may be opened.
     */
    private fun drawer(main: Activity): DrawerLayout = main.findViewById(MainActivityUI.drawer_layout)

    /** Logs in, taps [hotel] on the hotel list and waits until the recreated main screen shows it in the toolbar. */
    private fun pickHotel(hotel: String, main: ActivityController<EzrmsMainActivity> = loginMain()): ActivityController<EzrmsMainActivity> {
        // The list loads from the server in the background, so this waits for the hotel's name to
        // appear among the rows' texts before looking for its row.
        waitFor { hotelList(main.get())?.let { texts(it).contains(hotel) } == true }
        // Each row's first text is the hotel name, which is how the row for `hotel` is found.
        val list = hotelList(main.get())!!
        (0 until list.childCount).map { list.getChildAt(it) }.first { texts(it)[0] == hotel }.performClick()
        // Picking a hotel rebuilds the main screen, so both `main.get()` calls fetch the new
        // instance until its toolbar shows the name.
        waitFor { title(main.get()).text.toString() == hotel && title(main.get()).visibility == View.VISIBLE }
        return main
    }

    /** Waits until the side menu of [activity] lists [entries] (after its header: the user's email and name). */
    private fun waitForMenu(activity: Activity, vararg entries: String): ListView {
        // The first two texts belong to the header row with the user's email and name, so they are
        // dropped. For example, a menu reading `[email, name, KPIs, Settings]` matches
        // `waitForMenu(a, "KPIs", "Settings")`.
        waitFor { sideMenu(activity)?.let { texts(it).drop(2) } == entries.toList() }
        // Non-null here because the wait above only succeeds once the list exists.
        return sideMenu(activity)!!
    }

    /** Taps the side menu entry [name] as the user does. */
    private fun tapMenu(menu: ListView, name: String) {
        // Adapter position 0 is the header, so the search starts at 1. The item there is a
        // `MenuRoot`, and it is matched on its name.
        val position = (1 until menu.count).first { (menu.getItemAtPosition(it) as MenuRoot).name == name }
        // `getChildAt` takes an index among the visible rows, so the adapter position is shifted
        // by `firstVisiblePosition`. For example, position 3 with first visible 1 is child 2.
        menu.performItemClick(menu.getChildAt(position - menu.firstVisiblePosition), position, menu.getItemIdAtPosition(position))
        // The condition holds at once; the call lets the tap's follow-up work run before the
        // caller asserts.
        waitFor { true }
    }

    /** Leaves the app for [away] and comes back to [screen]. */
    private fun comeBackAfter(screen: ActivityController<out Activity>, away: Duration) {
        // Pausing and stopping mirror the user leaving the app, so the activity's own stop
        // handling runs first.
        screen.pause().stop()
        // Overwrites `BaseActivity`'s private `onStopTime` on this instance with now minus `away`.
        // The restart then behaves as though the app had been away that long. For example, 5 h 1
        // min away sets it 18,060,000 ms in the past.
        BaseActivity::class.java.getDeclaredField("onStopTime").apply { isAccessible = true }
            .setLong(screen.get(), System.currentTimeMillis() - away.toMillis())
        // Restarting after the backdated stop is what makes the activity decide whether to show
        // the timeout dialog.
        screen.restart().resume()
        waitFor { true }
    }

    /**
     * Returns the latest dialog only while it is on screen, so a dialog dismissed earlier reads as
     * null.
     */
    private fun timeoutDialog(): AlertDialog? = (ShadowAlertDialog.getLatestAlertDialog() as AlertDialog?)?.takeIf { it.isShowing }

    // ---- job 4: pick a hotel ----

    @Test
    fun pickAHotelFromTheServerListFilteredBySearch() {
        // Hotel ids 101 and 102 match Harbour View and Alpine Lodge, as the later assertions show.
        val main = loginMain()
        // Three rows, one per hotel the server lists; each row yields three texts: name, place and
        // code.
        waitFor { hotelList(main.get())?.childCount == 3 }
        val list = hotelList(main.get())!!
        assertEquals(listOf("Harbour View Hotel", "Lisbon, Portugal", "HVH", "Alpine Lodge", "Zermatt, Switzerland", "ALP",
            "City Central Hotel", "Manchester, United Kingdom", "CCH"), texts(list))
        // nothing chosen yet: no Cancel, no hotel name in the toolbar
        assertEquals(View.GONE, main.get().findViewById<View>(HotelSelectionUI.hs_cancel).visibility)
        // The toolbar's hotel name stays hidden until a hotel is chosen.
        assertEquals(View.GONE, title(main.get()).visibility)

        // The search action lives in the toolbar's menu; expanding it opens the search field.
        val search = main.get().findViewById<Toolbar>(MainActivityUI.main_toolbar).menu.findItem(R.id.action_search)
        search.expandActionView()
        // the filtering, which runs on a worker thread, leaves the list shown to the main thread
        Filter::class.java.getDeclaredMethod("performFiltering", CharSequence::class.java).apply { isAccessible = true }
            .invoke((list.adapter as Filterable).filter, "zerm")
        // Still the full three hotels after the direct filtering call.
        assertEquals(3, list.adapter!!.itemCount)
        (search.actionView as SearchView).setQuery("zerm", false)
        // The real query filters through the normal path; only Alpine Lodge matches "zerm" through
        // its place, Zermatt.
        waitFor { list.childCount == 1 }
        assertEquals(listOf("Alpine Lodge", "Zermatt, Switzerland", "ALP"), texts(list))

        // Kept to detect that tapping a hotel replaces the activity instance.
        val before = main.get()
        // Child 0 is the only row left after filtering, Alpine Lodge.
        list.getChildAt(0).performClick()
        // Waits for a new main activity, not just a changed title, since the choice restarts the
        // screen.
        waitFor { main.get() !== before && title(main.get()).visibility == View.VISIBLE }
        // 102 is Alpine Lodge's id.
        assertEquals(102, Session(app).selectedHotelId)
        assertEquals("Alpine Lodge", title(main.get()).text.toString())
        // After a hotel is chosen, the main screen opens on the KPIs.
        assertTrue(content(main.get()) is KpisFragment)
    }

    @Test
    fun withAHotelChosenTheListMarksItAndCancelKeepsIt() {
        // Harbour View is hotel 101, the first of the three rows.
        val main = pickHotel("Harbour View Hotel")
        val picked = main.get()
        // tapping the hotel name reopens the list, with the chosen hotel marked and Cancel offered
        title(picked).performClick()
        // The list reloads for the same activity, so the wait reads from `picked`, not from the
        // controller.
        waitFor { hotelList(picked)?.childCount == 3 }
        val list = hotelList(picked)!!
        // Only row 0, the chosen Harbour View Hotel, is marked selected.
        assertEquals(listOf(true, false, false), (0..2).map { list.getChildAt(it).isSelected })
        val cancel = picked.findViewById<View>(HotelSelectionUI.hs_cancel)
        assertEquals(View.VISIBLE, cancel.visibility)

        // tapping the chosen hotel again changes nothing
        list.getChildAt(0).performClick()
        // Gives any work the tap started a chance to run, so the two checks below show it had no
        // effect.
        waitFor { true }
        assertSame(picked, main.get())
        assertFalse(picked.isFinishing)

        // Cancel finishes the activity and starts a fresh main screen, which `next` picks up.
        cancel.performClick()
        assertTrue(picked.isFinishing)
        val back = next(picked, EzrmsMainActivity::class.java)
        assertTrue(content(back) is KpisFragment)
        // The earlier choice, 101, is kept.
        assertEquals(101, Session(app).selectedHotelId)
    }

    @Test
    fun aLoneHotelIsPickedWithoutATap() {
        // 104's host is undefined and 105 has no status: the list keeps 102 alone
        server.hotels.getValue(104).def.host = "undefined"
        val main = loginMain("analyst@example.com", "secret456")
        // With one hotel left, the screen selects it and shows the KPIs with no tap.
        waitFor { Session(app).selectedHotelId == 102 && title(main.get()).visibility == View.VISIBLE }
        assertEquals("Alpine Lodge", title(main.get()).text.toString())
        assertTrue(content(main.get()) is KpisFragment)
    }

    @Test
    fun theHotelListLogsOutWhenTheServerRefusesTheStoredLogin() {
        // Logs in so the session holds a stored login, then closes that screen.
        login().finish()
        // The stored password no longer matches the server's, so the hotel list request is
        // refused.
        Session(app).password = "changed elsewhere"
        // The login screen with a stored login hands straight over to the main screen.
        val main = next(start(EzrmsLoginActivity::class.java).get(), EzrmsMainActivity::class.java)
        // The refusal makes the main screen finish and clear the session.
        waitFor { main.isFinishing }
        assertFalse(Session(app).isAuthenticated)
        // The logout leads back to the login screen.
        next(main, EzrmsLoginActivity::class.java)
    }

    @Test
    fun anEmptyAnswerToTheHotelListLogsOut() {
        // A null `Frag` is passed, and the wait ends once the main screen finishes after the empty
        // answer.
        val main = mainOnEmptyAnswers(null) { it.isFinishing }
        assertFalse(Session(app).isAuthenticated)
        next(main, EzrmsLoginActivity::class.java)
    }

    // ---- job 18: side menu navigation ----

    @Test
    fun sideMenuOpensTheChosenScreens() {
        val main = loginMain()
        // on the hotel list the drawer stays shut
        waitFor { hotelList(main.get())?.childCount == 3 }
        // `LOCK_MODE_LOCKED_CLOSED`: while no hotel is chosen the side menu cannot be opened.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer(main.get()).getDrawerLockMode(Gravity.START))

        // Reuses this controller, so the hotel is picked on the already logged-in screen.
        val kpis = pickHotel("Harbour View Hotel", main).get()
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer(kpis).getDrawerLockMode(Gravity.START))
        // Opened without animation, so the menu's rows exist at once.
        drawer(kpis).openDrawer(Gravity.START, false)
        // Harbour View has every module, so all five entries show.
        val menu = waitForMenu(kpis, "KPIs", "Calendar", "Recommendations", "Best opportunities", "Settings")
        assertEquals(listOf(EMAIL, "Demo Manager"), texts(menu).take(2))

        // Settings opens the profile screen in place of the main screen, which finishes.
        tapMenu(menu, "Settings")
        assertTrue(kpis.isFinishing)
        val profile = next(kpis, ProfileActivity::class.java)

        // The profile screen has the same side menu; choosing Calendar there returns to the main
        // screen.
        tapMenu(waitForMenu(profile, "KPIs", "Calendar", "Recommendations", "Best opportunities", "Settings"), "Calendar")
        assertTrue(profile.isFinishing)
        // The choice is stored in the session as `Frag.CALENDAR`, and the new main screen opens
        // that fragment.
        assertEquals(Frag.CALENDAR, Session(app).frag)
        assertTrue(content(next(profile, EzrmsMainActivity::class.java)) is CalendarFragmentMaterial)
    }

    @Test
    fun sideMenuEntriesFollowTheHostAndTheHotelModules() {
        // City Central has no modules: no Recommendations
        val main = pickHotel("City Central Hotel").get()
        // The list shows no Recommendations entry, which follows from City Central having no
        // modules.
        waitForMenu(main, "KPIs", "Calendar", "Best opportunities", "Settings")

        // the servers of one host family offer KPIs and Calendar only
        setServerHostKey(app, "AS1")
        // Reopening the hotel list on the same activity rebuilds the side menu.
        title(main).performClick()
        waitForMenu(main, "KPIs", "Calendar", "Settings")
    }

    // ---- job 20: the side menu's circle icons and selection triangle ----

    @Test
    fun sideMenuShowsCircleIconsAndTheSelectionTriangle() {
        // Harbour View shows all five entries, so child 2 (after the header at child 0 and KPIs at
        // 1) is Calendar.
        val main = pickHotel("Harbour View Hotel").get()
        val menu = waitForMenu(main, "KPIs", "Calendar", "Recommendations", "Best opportunities", "Settings")
        // Both colours are resolved from the app's resources, so the test follows any change of
        // theme.
        val amber = ContextCompat.getColor(app, R.color.soho_xi_amber)
        val background = ContextCompat.getColor(app, R.color.inforColorBackgroundDark)
        // Lambdas, not values: the row's views are fetched again after each change, as the adapter
        // may rebind them.
        val icon = { menu.getChildAt(2).findViewById<CUIImageViewInCircle>(MenuR.id.node_icon) }
        val triangle = { menu.getChildAt(2).findViewById<CUITriangleView>(MenuR.id.node_selected_arrow) }

        // each entry: its icon tinted and ringed in its colour on an empty circle, no triangle
        assertEquals(listOf(null, amber, amber), listOf(icon().fillColor, icon().tintColor, icon().borderColor))
        // The triangle that marks the selected entry is hidden while nothing is selected.
        assertEquals(View.GONE, triangle().visibility)

        // selected (as a caller of the library does): the circle fills with the colour, the icon takes the
        // menu's background, and the triangle shows
        @Suppress("UNCHECKED_CAST")
        val adapter = (menu.adapter as HeaderViewListAdapter).wrappedAdapter as CUISideMenuAdapter<MenuRoot>
        // Selecting through the adapter, as callers of the library do, changes only the looks; no
        // screen opens.
        adapter.selectItem(adapter.getItem(1)!!)
        // Advances the main looper by 300 ms so updates posted after the selection run before the
        // colours are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        // Selected: fill and border take amber, and the icon takes the menu background colour.
        assertEquals(listOf(amber, background, amber), listOf(icon().fillColor, icon().tintColor, icon().borderColor))
        assertEquals(View.VISIBLE, triangle().visibility)

        // tapping the selected entry deselects it and opens nothing
        tapMenu(menu, "Calendar")
        // Lets the deselection's posted updates run before the colours are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertNull(adapter.selectedMenuRoot)
        // The fill may come back as null rather than transparent, so null is counted as
        // transparent.
        assertEquals(Color.TRANSPARENT, icon().fillColor ?: Color.TRANSPARENT)
        assertEquals(amber, icon().tintColor)
        assertEquals(View.GONE, triangle().visibility)
        assertFalse(main.isFinishing)
        // No activity was started by the tap.
        assertNull(shadowOf(main).peekNextStartedActivity())
    }

    // ---- job 19: session timeout and upgrade logout ----

    @Test
    fun afterFiveHoursAwayTheUserMayLoadTheLatestSnapshot() {
        // Starts on the KPIs of hotel 101.
        val kpis = pickHotel("Harbour View Hotel").get()
        // Calendar restarts the main screen, so the timeout is tried on the calendar one.
        tapMenu(waitForMenu(kpis, "KPIs", "Calendar", "Recommendations", "Best opportunities", "Settings"), "Calendar")
        // A controller, not an activity, is needed so `comeBackAfter` can drive its lifecycle.
        val calendar = nextController(kpis, EzrmsMainActivity::class.java)

        // 5 h 1 min is past the five-hour limit, so the timeout dialog appears on return.
        comeBackAfter(calendar, Duration.ofHours(5).plusMinutes(1))
        val dialog = timeoutDialog()!!
        assertEquals(listOf("Session timed out", "Your session has timed out. Which date do you want to see?"),
            listOf(shadowOf(dialog).title.toString(), shadowOf(dialog).message.toString()))
        // The positive button keeps the current date.
        assertEquals("Current", dialog.getButton(DialogInterface.BUTTON_POSITIVE).text.toString())
        // The negative button loads the latest snapshot: the screen restarts on the KPIs, not on
        // Calendar.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        waitFor { calendar.get().isFinishing }
        assertEquals(Frag.KPIS, Session(app).frag)
        assertTrue(content(next(calendar.get(), EzrmsMainActivity::class.java)) is KpisFragment)
    }

    @Test
    fun theTimeoutAsksOnlyAfterFiveHoursAndKeepsTheScreenOnCurrent() {
        // Stays on the hotel list: no hotel is chosen in this test.
        val main = loginMain()
        waitFor { hotelList(main.get())?.childCount == 3 }
        // 4 h 59 min is under the limit: no dialog, and the list keeps its three hotels.
        comeBackAfter(main, Duration.ofHours(4).plusMinutes(59))
        assertNull(timeoutDialog())
        assertEquals(3, hotelList(main.get())!!.adapter!!.itemCount)

        // with no hotel chosen there is no latest snapshot to offer
        comeBackAfter(main, Duration.ofHours(5).plusMinutes(1))
        val dialog = timeoutDialog()!!
        // With no hotel chosen, the negative "latest snapshot" button is hidden.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).visibility)
        // The positive button keeps the current screen: the main screen restarts on the hotel
        // list.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { main.get().isFinishing }
        assertTrue(content(next(main.get(), EzrmsMainActivity::class.java)) is HotelSelectionFragment)
    }

    @Test
    fun anUpgradeLogsOutOnce() {
        login().finish()
        // Raising the installed `versionCode` to 2 makes the next launch look like the first run
        // after an upgrade.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionCode = 2

        // the stored login opens the main screen, which logs out after the upgrade
        val relaunch = start(EzrmsLoginActivity::class.java).get()
        val main = next(relaunch, EzrmsMainActivity::class.java)
        // The main screen finishes at once because of the upgrade and clears the authenticated
        // flag.
        assertTrue(main.isFinishing)
        assertFalse(Session(app).isAuthenticated)
        // The email survives the logout, so the login form can be refilled.
        assertEquals(EMAIL, Session(app).email)
        // The upgrade logout does not go through the timeout dialog.
        assertNull(timeoutDialog())
        next(main, EzrmsLoginActivity::class.java)

        // logged in again, the same version no longer logs out
        val again = login()
        assertFalse(again.isFinishing)

        // with a hotel chosen, the stored login opens the KPIs of its latest snapshot day
        again.finish()
        // Sets hotel 101 directly in the session, skipping the hotel list.
        selectHotel(101)
        val latest = content(next(start(EzrmsLoginActivity::class.java).get(), EzrmsMainActivity::class.java)) as KpisFragment
        // A lambda, because the `RecyclerView`'s first card appears only once the KPIs load.
        val first = { latest.view?.findViewById<RecyclerView>(KpisUI.rv)?.getChildAt(0) }
        // Waits for the first card and for the view with id 7 to be gone before reading the
        // figures.
        waitFor { first() != null && latest.requireView().findViewById<View>(7).visibility == View.GONE }
        // The day shown is Sunday 16 Jun 2024, the day before the hotels' today of 17 Jun.
        assertEquals("Sun 16 Jun 2024", latest.requireView().findViewById<TextView>(KpisUI.kpi_button_date).text.toString())
        // The first card's value must equal the server's "OTB" figure for Occupancy.
        assertEquals(serverKpi("Occupancy", 0, KpisTest.SNAPSHOT, KpisTest.SNAPSHOT + 1).value("OTB"),
            first()!!.findViewById<TextView>(KpiCardUI.kpi_val).text.toString())
    }
}
