/*
 * Robolectric tests for the best opportunities screen. They compare the ranked days it shows with
 * the stub server's own `getOpportunities` answer for the same period and analysis. `loaded` waits
 * for the analysis spinner and for a settled inner list fragment before any card is read.
 * `serverOpportunities` asks the server directly, so expected values come from the same source as
 * the app's. Choices of period, analysis and date go through the session, and several of them
 * restart the main activity, after which `next` gives the new instance.
 */
package com.branerix.ezrms

import android.content.DialogInterface
import android.view.View
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import com.branerix.ezrms.activity.EzrmsMainActivity
import com.branerix.ezrms.anko.MainActivityUI
import com.branerix.ezrms.anko.OppCardUI
import com.branerix.ezrms.anko.OppListUI
import com.branerix.ezrms.fragment.OppListFragment
import com.branerix.ezrms.fragment.OppListPeriodFragment
import com.branerix.ezrms.fragment.RecosFragment
import com.branerix.ezrms.prefs.Frag
import com.branerix.ezrms.prefs.Session
import com.google.gson.Gson
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.net.URL
import java.net.URLEncoder

/** Job 10 (best opportunities) and job 9 from the opportunities' date. */
class OppListTest : AppTestBase() {

    /**
     * The inner fragment in the `opp_frag` container holds the cards; it is replaced whenever a
     * new list loads, so it may be null in between.
     */
    private fun inner(main: EzrmsMainActivity) = main.supportFragmentManager.findFragmentById(OppListUI.opp_frag) as OppListPeriodFragment?

    /** The list screen of [main] once its analyses and a ranked list other than [old] have loaded (and no other is on its way). */
    private fun loaded(main: EzrmsMainActivity, old: OppListPeriodFragment? = null): View {
        // The analysis spinner gets its adapter once the analyses have loaded.
        waitFor { main.findViewById<Spinner>(OppListUI.opp_analysis)?.adapter != null }
        // The fragment seen on the previous check of the wait below.
        var seen: OppListPeriodFragment? = null
        waitFor {
            val f = inner(main)
            // Done only when the fragment differs from `old`, is the same one seen on the previous
            // check, and shows at least one card. Requiring two checks in a row keeps a fragment
            // that is about to be replaced from being taken.
            val done = f != null && f !== old && f === seen && f.recyclerView?.visibility == View.VISIBLE && f.recyclerView!!.childCount > 0
            seen = f
            done
        }
        // The outer `OppListFragment`'s root holds the date, period and analysis controls that
        // tests click.
        return main.supportFragmentManager.fragments.filterIsInstance<OppListFragment>().first().requireView()
    }

    /**
     * Only the cards laid out as children, which may be fewer than the adapter's items.
     */
    private fun cards(main: EzrmsMainActivity): List<View> = inner(main)!!.recyclerView!!.let { rv -> (0 until rv.childCount).map { rv.getChildAt(it) } }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /** The server's answer for the days [from] until [to] of hotel 101. */
    @Suppress("UNCHECKED_CAST")
    private fun serverOpportunities(from: Int, to: Int, analysis: String? = null): Map<String, Any> {
        // Asks for hotel 101 with the same parameters the test expects the app to send; `analysis`
        // is added only when given.
        val url = "${server.baseUrl}/mobile/getOpportunities?login=${URLEncoder.encode(EMAIL, "UTF-8")}&password=$PASSWORD" +
            "&hotelID=101&fromID=$from&toID=$to&maxOpportunities=15" + (analysis?.let { "&analysis=" + URLEncoder.encode(it, "UTF-8") } ?: "")
        // Gson parses the answer into an untyped map.
        return Gson().fromJson(URL(url).readText(), Map::class.java) as Map<String, Any>
    }

    @Suppress("UNCHECKED_CAST")
    private fun days(answer: Map<String, Any>) = answer["days"] as List<Map<String, Any>>

    /** The cards shown are the server's ranked days, in its order: date and value with its unit. */
    private fun assertCardsShow(main: EzrmsMainActivity, answer: Map<String, Any>) {
        val days = days(answer)
        // The adapter holds one item for each ranked day in the answer.
        assertEquals(days.size, inner(main)!!.recyclerView!!.adapter!!.itemCount)
        val shown = cards(main)
        assertTrue(shown.isNotEmpty())
        // Checks each laid-out card against the day at the same index, so the order must match the
        // server's.
        shown.forEachIndexed { i, card ->
            val date = DateTime(days[i]["date"] as String, DateTimeZone.UTC)
            // The server's date is parsed in UTC and shown as, for example, "17 Jun 2024".
            assertEquals(date.toString("d MMM yyyy"), text(card, OppCardUI.opp_date))
            // The value is followed by the answer's unit, for example "rooms" for OTB Variations.
            assertEquals("${days[i]["value"]} ${answer["currency"]}", text(card, OppCardUI.opp_val))
        }
    }

    /**
     * Midnight UTC, the form in which the session stores selected dates.
     */
    private fun utc(y: Int, m: Int, d: Int) = DateTime(y, m, d, 0, 0, DateTimeZone.UTC)

    @Test
    fun theBestDaysComeRankedFromTheServerForThePeriodAndAnalysisChosen() {
        // `var`, because a card tap later replaces the main activity.
        var main = openFromMenu("Best opportunities")
        var root = loaded(main)
        // The list starts at the hotel's today, `TODAY`.
        assertEquals("17 Jun 2024", text(root, OppListUI.opp_date))
        // The default period is 30 days, `TODAY` to `TODAY + 30`.
        val first = serverOpportunities(TODAY, TODAY + 30)
        assertCardsShow(main, first)
        val spinner = root.findViewById<Spinner>(OppListUI.opp_analysis)
        // The spinner lists the server's analyses in its order.
        assertEquals(first["analysis"], (0 until spinner.adapter.count).map { spinner.adapter.getItem(it) })
        assertEquals("Revenue Opportunities", spinner.selectedItem)

        // expand all: every card shows its figures under the list's KPI names
        root.findViewById<View>(OppListUI.opp_expand).performClick()
        // Expanding animates each card open, so the wait lasts until every expand area is visible.
        waitFor { cards(main).all { it.findViewById<View>(OppCardUI.opp_expand).visibility == View.VISIBLE } }
        // Each table's texts are the day's figures, a blank, the list's KPI names, and a blank.
        // The `as` casts bind before `+`, so a list plus a string appends one element.
        cards(main).forEachIndexed { i, card ->
            @Suppress("UNCHECKED_CAST")
            assertEquals(days(first)[i]["kpis"] as List<String> + " " + first["kpis"] as List<String> + " ",
                texts(card.findViewById(OppCardUI.opp_kpi_table)))
        }

        // 90 days
        root.findViewById<View>(R.id.p90).performClick()
        // Passing the current inner fragment makes `loaded` wait for the new 90-day list.
        root = loaded(main, inner(main))
        assertTrue(root.findViewById<RadioButton>(R.id.p90).isChecked)
        // Index 2 among the periods 30, 60, 90 and 365 days.
        assertEquals(2, Session(app).oppListPeriodSelection)
        assertCardsShow(main, serverOpportunities(TODAY, TODAY + 90))

        // another analysis
        val old = inner(main)
        // Index 3 of the spinner is "OTB Variations (7 Days)".
        spinner.setSelection(3)
        root = loaded(main, old)
        assertEquals("OTB Variations (7 Days)", Session(app).selectedOppAnal)
        val variations = serverOpportunities(TODAY, TODAY + 90, "OTB Variations (7 Days)")
        assertEquals("rooms", variations["currency"])
        assertCardsShow(main, variations)

        // a card leads to the recommendations of its day
        cards(main)[1].performClick()
        // A card restarts the main screen on the recommendations.
        assertTrue(main.isFinishing)
        main = next(main, EzrmsMainActivity::class.java)
        waitFor { main.supportFragmentManager.findFragmentById(MainActivityUI.content_frag) != null }
        assertTrue(main.supportFragmentManager.findFragmentById(MainActivityUI.content_frag) is RecosFragment)
        // The selected date becomes the date of the tapped card, index 1.
        assertEquals(DateTime(days(variations)[1]["date"] as String, DateTimeZone.UTC), Session(app).getSelectedDate())
        assertEquals(Frag.RECOS, Session(app).frag)
        // The session records that recommendations were opened from this list.
        assertTrue(Session(app).cameFromBestList)
    }

    @Test
    fun aDayPickedFromTheDateReopensTheListFromThatDayForThePeriodChosen() {
        var main = openFromMenu("Best opportunities")
        var root = loaded(main)
        // 365 days is chosen first, so the test can check it survives the date change.
        root.findViewById<View>(R.id.p365).performClick()
        root = loaded(main, inner(main))
        root.findViewById<View>(OppListUI.opp_date).performClick()
        val (dialog, day) = datePicker(main)
        // a day picker from the hotel's today on
        assertEquals(View.VISIBLE, day.visibility)
        // The picker cannot go before 17 Jun 2024, the hotel's today.
        assertEquals(utc(2024, 6, 17).millis, dialog.datePicker.minDate)
        // `DatePicker` months count from 0, so month 6 is July: 10 Jul 2024.
        dialog.updateDate(2024, 6, 10)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { main.isFinishing }
        // Stored in the session as midnight UTC.
        assertEquals(utc(2024, 7, 10), Session(app).getSelectedDate())

        main = next(main, EzrmsMainActivity::class.java)
        root = loaded(main)
        assertEquals("10 Jul 2024", text(root, OppListUI.opp_date))
        assertTrue(root.findViewById<RadioButton>(R.id.p365).isChecked)
        // 10 Jul is 23 days after 17 Jun (13 to 30 Jun, then 10), so the request runs from `TODAY
        // + 23` for 365 days.
        assertCardsShow(main, serverOpportunities(TODAY + 23, TODAY + 23 + 365))
    }

    @Test
    fun withoutRecommendationsACardLeadsNowhere() {
        val main = openFromMenu("Best opportunities", hotel = "City Central Hotel")
        loaded(main)
        val card = cards(main)[0]
        // City Central has no modules, so its cards get no click listener.
        assertFalse(card.hasOnClickListeners())
        card.performClick()
        waitFor { true }
        assertNull(shadowOf(main).peekNextStartedActivity())
        // The screen stays on the opportunities list.
        assertEquals(Frag.OPP_LIST, Session(app).frag)
    }

    @Test
    fun theListBuiltAgainForTheSameScreenHasItsFourPeriods() {
        val main = openFromMenu("Best opportunities")
        loaded(main)
        val list = main.supportFragmentManager.fragments.filterIsInstance<OppListFragment>().first()
        // Detaching and attaching the same fragment rebuilds its view, so its period buttons are
        // built again.
        main.supportFragmentManager.beginTransaction().detach(list).commitNow()
        main.supportFragmentManager.beginTransaction().attach(list).commitNow()
        // Exactly four periods after the rebuild.
        assertEquals(listOf("30D", "60D", "90D", "365D"), texts(list.requireView().findViewById(OppListUI.periodSelector)))
    }

    @Test
    fun anEmptyAnswerShowsTheConnectionError() {
        // The wait ends once the connection error text is somewhere in the window.
        mainOnEmptyAnswers(Frag.OPP_LIST) { app.getString(R.string.error_unable_to_connect) in texts(it.window.decorView) }
    }

    companion object {
        /** Hotel 101's today, 17 Jun 2024, as an ezDate. */
        const val TODAY = 12587
    }
}
