/*
 * Drives the KPI screen of the main activity under Robolectric, covering the cards' figures and
 * charts, the date-range picker and arrows, the preferences dialog and failed loads. openKpis logs
 * in and taps a hotel, then waits for the recreated main activity. Every date step, range choice
 * or reload starts a new main activity, so tests reassign root through restarted, which follows
 * the started intent and waits for the new KpisFragment to load. Expected figures are taken from
 * serverKpi or from the server's stored data, and all day spans are ezDate offsets from SNAPSHOT.
 */
package com.branerix.ezrms

import android.app.Activity
import android.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.Switch
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import com.branerix.ezrms.activity.EzrmsLoginActivity
import com.branerix.ezrms.activity.EzrmsMainActivity
import com.branerix.ezrms.adapter.KpisAdapter
import com.branerix.ezrms.anko.DateRangeUI
import com.branerix.ezrms.anko.HotelSelectionUI
import com.branerix.ezrms.anko.KpiCardUI
import com.branerix.ezrms.anko.KpisUI
import com.branerix.ezrms.anko.PrefCardUI
import com.branerix.ezrms.anko.PrefUI
import com.branerix.ezrms.fragment.DateRangePickerFragment
import com.branerix.ezrms.fragment.KpisFragment
import com.branerix.ezrms.fragment.PrefFragment
import com.branerix.ezrms.prefs.Frag
import com.branerix.ezrms.prefs.Session
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.charts.LineChart
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.savvi.rangedatepicker.CalendarPickerView
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/** Jobs 5 (KPIs for a period), 6 (date range) and 7 (what the KPI screen shows). */
class KpisTest : AppTestBase() {
    /** Logs in, picks Harbour View in the hotel list and returns the KPI screen once it has loaded. */
    private fun openKpis(): View {
        val hotel = "Harbour View Hotel"
        val main = login()
        val list = main.findViewById<RecyclerView>(HotelSelectionUI.hs_rv_hotels)
        // Waits until the hotel list shows the hotel, then clicks the first laid-out row holding
        // it.
        waitFor { hotel in texts(list) }
        (0 until list.childCount).map { list.getChildAt(it) }.first { hotel in texts(it) }.performClick()
        // the choice recreates the main screen, which then shows the KPIs
        var recreated: EzrmsMainActivity? = null
        // The tapped instance is excluded by identity (!==), so the wait only ends once a
        // different EzrmsMainActivity has reached RESUMED.
        waitFor {
            recreated = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)
                .filterIsInstance<EzrmsMainActivity>().firstOrNull { it !== main }
            recreated != null
        }
        return loaded(recreated!!)
    }

    /** The KPI screen of [main], once its loading panel is gone. */
    private fun loaded(main: Activity): View {
        // Takes the first KpisFragment in the fragment manager. Its view is read with ?. while
        // waiting, since it may not exist yet, and with requireView only after view 7 is gone.
        val fragment = (main as EzrmsMainActivity).supportFragmentManager.fragments.filterIsInstance<KpisFragment>().first()
        waitFor { fragment.view?.findViewById<View>(7)?.visibility == View.GONE }
        return fragment.requireView()
    }

    /** The main screen that [screen]'s activity started, once loaded. */
    private fun restarted(screen: View): View {
        val from = screen.context as Activity
        // Waits until the old activity has started another one, then hands that started intent to
        // next with the expected class.
        waitFor { shadowOf(from).peekNextStartedActivity() != null }
        return loaded(next(from, EzrmsMainActivity::class.java))
    }

    private fun date(root: View) = root.findViewById<TextView>(KpisUI.kpi_button_date).text.toString()

    private fun card(root: View, kpi: String): View {
        val rv = root.findViewById<RecyclerView>(KpisUI.rv)
        // A RecyclerView only has children for items it has laid out, so first throws
        // NoSuchElementException for a card scrolled off screen.
        return (0 until rv.childCount).map { rv.getChildAt(it) }.first { text(it, KpiCardUI.kpi_name) == kpi }
    }

    private fun cards(root: View): List<String> {
        val rv = root.findViewById<RecyclerView>(KpisUI.rv)
        // Lists the names of the laid-out cards only, in screen order.
        return (0 until rv.childCount).map { text(rv.getChildAt(it), KpiCardUI.kpi_name) }
    }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /**
     * Reads the "figure" of entry [name] as a Float so it can be compared with chart entries. The
     * cast throws ClassCastException unless the value is a Double.
     */
    private fun Map<String, Map<String, Any>>.figure(name: String) = (getValue(name)["figure"] as Double).toFloat()

    /**
     * Depth-first collection of the views of [type]: a group's descendants come first, then root
     * itself if it matches. A leaf contributes only itself.
     */
    private fun <T : View> descendants(root: View, type: Class<T>): List<T> = when (root) {
        is ViewGroup -> (0 until root.childCount).flatMap { descendants(root.getChildAt(it), type) }
        else -> emptyList()
    } + listOfNotNull(type.takeIf { it.isInstance(root) }?.cast(root))

    /** The dialog of the [type] fragment that [main] shows. */
    private fun dialogOf(main: Activity, type: Class<out DialogFragment>): AlertDialog {
        val fragments = (main as EzrmsMainActivity).supportFragmentManager
        waitFor { fragments.fragments.any { type.isInstance(it) } }
        // Casting the fragment's dialog to AlertDialog throws if the fragment built another kind
        // of dialog.
        return (fragments.fragments.first { type.isInstance(it) } as DialogFragment).dialog as AlertDialog
    }

    /**
     * Midnight UTC on the given day, the form used to compare with session dates and calendar
     * selections.
     */
    private fun utc(y: Int, m: Int, d: Int) = DateTime(y, m, d, 0, 0, DateTimeZone.UTC)

    @Test
    fun kpiCardsShowThePeriodsFiguresAndTheArrowsStepADay() {
        var root = openKpis()
        // the hotel's snapshot day, 16 Jun 2024
        assertEquals("Sun 16 Jun 2024", date(root))
        // Only the first three cards' order is checked, since later ones depend on what has been
        // laid out.
        assertEquals(listOf("Occupancy", "ADR", "RevPAR"), cards(root).take(3))
        val occ = card(root, "Occupancy")
        // The second argument is 0 for the card's default unit and 1 for the unit shown after the
        // # button. SNAPSHOT to SNAPSHOT + 1 is the single snapshot day.
        val pct = serverKpi("Occupancy", 0, SNAPSHOT, SNAPSHOT + 1)
        assertEquals(pct.value("OTB"), text(occ, KpiCardUI.kpi_val))
        assertEquals(pct.value("OTB diff"), text(occ, KpiCardUI.kpi_var_val))
        // The normal table yields four values followed by their four labels. The Budget entry is
        // labelled BUDGET.
        assertEquals(listOf("STLY", "LY", "Budget", "FCST").map { pct.value(it) } + listOf("STLY", "LY", "BUDGET", "FCST"),
            texts(occ.findViewById(KpiCardUI.kpi_table_normal)))
        assertEquals(serverKpi("ADR", 0, SNAPSHOT, SNAPSHOT + 1).value("OTB"), text(card(root, "ADR"), KpiCardUI.kpi_val))

        // # shows rooms in the card and its charts
        occ.findViewById<View>(KpiCardUI.kpi_button_figure).performClick()
        val rooms = serverKpi("Occupancy", 1, SNAPSHOT, SNAPSHOT + 1)
        assertEquals(rooms.value("OTB"), text(occ, KpiCardUI.kpi_val))
        assertEquals(listOf("STLY", "LY", "Budget", "FCST").map { rooms.value(it) },
            texts(occ.findViewById(KpiCardUI.kpi_table_normal)).take(4))
        // Clicking the card itself expands its details, which hold the charts read below.
        occ.performClick()
        assertEquals(View.VISIBLE, occ.findViewById<View>(KpiCardUI.kpi_details).visibility)
        val bars = occ.findViewById<CombinedChart>(KpiCardUI.combined_chart).data.barData.getDataSetByIndex(0)
        // With 15 entries, index 7 is the middle one, and its x is the snapshot ezDate.
        assertEquals(15, bars.entryCount)
        assertEquals(rooms.figure("OTB"), bars.getEntryForIndex(7).y)
        assertEquals(SNAPSHOT.toFloat(), bars.getEntryForIndex(7).x)
        val lines = occ.findViewById<LineChart>(KpiCardUI.pickup_chart).data
        assertEquals(listOf("OTB", "Forecast", "LY"), lines.dataSets.map { it.label })
        // back to %
        occ.findViewById<View>(KpiCardUI.kpi_button_unit).performClick()
        assertEquals(pct.value("OTB"), text(occ, KpiCardUI.kpi_val))
        // In % mode the bar holds 100 times the server's fraction, so a figure of 0.82 becomes 82.
        // The tolerance 0.01 absorbs float rounding.
        assertEquals(100 * pct.figure("OTB"),
            occ.findViewById<CombinedChart>(KpiCardUI.combined_chart).data.barData.getDataSetByIndex(0).getEntryForIndex(7).y, 0.01f)
        // the revenues card stacks the parts of the revenue in its bar chart
        root.findViewById<RecyclerView>(KpisUI.rv).scrollToPosition(4)
        // Revenues is the fifth card and is not laid out at first. Scrolling to position 4 makes
        // the list bind it, so card can find it.
        waitFor { "Revenues" in cards(root) }
        val stack = card(root, "Revenues").findViewById<BarChart>(KpiCardUI.kpi_revenues_chart).data.getDataSetByIndex(0)
        assertEquals(listOf("Room Revenue", "Food and Beverage", "Miscellaneous"), stack.stackLabels.toList())
        val revenues = serverKpi("Revenues", 0, SNAPSHOT, SNAPSHOT + 1)
        // The stack's three parts come from two KPIs: room revenue from the Room Revenue KPI, and
        // the other two from entries inside the Revenues answer.
        assertEquals(listOf(serverKpi("Room Revenue", 0, SNAPSHOT, SNAPSHOT + 1).figure("OTB"), revenues.figure("FB Revenue"),
            revenues.figure("Other Revenue")), stack.getEntryForIndex(0).yVals.toList())

        // the right arrow shows the next day
        root.findViewById<View>(KpisUI.right_date).performClick()
        // Each arrow click starts a new main activity, so root must be replaced before anything is
        // read again.
        root = restarted(root)
        assertEquals("Mon 17 Jun 2024", date(root))
        // One day later is the span SNAPSHOT + 1 to SNAPSHOT + 2.
        assertEquals(serverKpi("Occupancy", 0, SNAPSHOT + 1, SNAPSHOT + 2).value("OTB"), text(card(root, "Occupancy"), KpiCardUI.kpi_val))
        // and the left one the day before
        root.findViewById<View>(KpisUI.left_date).performClick()
        root = restarted(root)
        assertEquals("Sun 16 Jun 2024", date(root))
    }

    @Test
    fun aRangeChosenInThePickerIsStoredAndShown() {
        var root = openKpis()
        root.findViewById<View>(KpisUI.kpi_button_date).performClick()
        val dialog = dialogOf(root.context as Activity, DateRangePickerFragment::class.java)
        val calendar = dialog.findViewById<CalendarPickerView>(DateRangeUI.calendar)
        // Calendar day cells are TextViews whose tag is their day's Date. The wait covers cells
        // that have not been drawn yet.
        fun cell(d: DateTime): View {
            var cell: View? = null
            waitFor { cell = descendants(calendar, TextView::class.java).firstOrNull { it.tag == d.toDate() }; cell != null }
            return cell!!
        }
        cell(utc(2024, 6, 10)).performClick()
        // Two clicks select a range from the first day to the second.
        cell(utc(2024, 6, 12)).performClick()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        root = restarted(root)
        val session = Session(app)
        assertEquals(utc(2024, 6, 10), session.getSelectedDate())
        // The start is stored as the selected date and the end separately as endDate.
        assertEquals(utc(2024, 6, 12), session.endDate)
        // 10 to 12 Jun is SNAPSHOT - 6 up to SNAPSHOT - 3 in the check below, the end being one
        // past the last day. A period before the snapshot is read from its ACT entry instead of
        // OTB.
        assertEquals("Mon 10 Jun 2024 - Wed 12 Jun 2024", date(root))
        // a past period: actual figures
        assertEquals(serverKpi("Occupancy", 0, SNAPSHOT - 6, SNAPSHOT - 3).value("ACT"), text(card(root, "Occupancy"), KpiCardUI.kpi_val))
        // from a range the left arrow shows the day before it
        root.findViewById<View>(KpisUI.left_date).performClick()
        // From a range, the left arrow lands on the day before its start, 9 Jun, not on a shifted
        // range.
        assertEquals("Sun 9 Jun 2024", date(restarted(root)))
    }

    @Test
    fun quickButtonsSelectPartsOfTheMonthAndArrowsThenStepMonths() {
        var root = openKpis()
        root.findViewById<View>(KpisUI.kpi_button_date).performClick()
        val dialog = dialogOf(root.context as Activity, DateRangePickerFragment::class.java)
        val calendar = dialog.findViewById<CalendarPickerView>(DateRangeUI.calendar)
        val buttons = descendants(dialog.findViewById(DateRangeUI.quick_buttons1), RadioButton::class.java).associateBy { it.text.toString() }
        // The first and last selected dates, as UTC DateTimes.
        fun selected() = calendar.selectedDates.let { listOf(DateTime(it.first(), DateTimeZone.UTC), DateTime(it.last(), DateTimeZone.UTC)) }
        buttons.getValue("MTD").performClick()
        assertEquals(listOf(utc(2024, 6, 1), utc(2024, 6, 16)), selected())
        buttons.getValue("MTG").performClick()
        // MTD ends on the snapshot day, 16 Jun, and MTG starts on the day after it, so the
        // snapshot splits the month.
        assertEquals(listOf(utc(2024, 6, 17), utc(2024, 6, 30)), selected())
        buttons.getValue("Month").performClick()
        assertEquals(listOf(utc(2024, 6, 1), utc(2024, 6, 30)), selected())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        root = restarted(root)
        assertEquals("June 2024", date(root))
        // june = 12586 - 15 is 1 Jun. June's 30 days end at june + 30 (1 Jul), and July's 31 days
        // end at june + 61.
        val june = SNAPSHOT - 15
        assertEquals(serverKpi("ADR", 0, june, june + 30).value("OTB"), text(card(root, "ADR"), KpiCardUI.kpi_val))
        root.findViewById<View>(KpisUI.right_date).performClick()
        root = restarted(root)
        assertEquals("July 2024", date(root))
        // Stepping a whole month keeps a whole month, so the end moves to 31 Jul and not 30 Jul.
        assertEquals(utc(2024, 7, 31), Session(app).endDate)
        assertEquals(serverKpi("ADR", 0, june + 30, june + 61).value("OTB"), text(card(root, "ADR"), KpiCardUI.kpi_val))
    }

    @Test
    fun preferencesAreReadAndChangedOnTheServerAndTheKpisFollowThem() {
        val root = openKpis()
        val more = root.findViewById<View>(KpisUI.kpi_more)
        assertEquals(View.VISIBLE, more.visibility)
        more.performClick()
        val dialog = dialogOf(root.context as Activity, PrefFragment::class.java)
        val list = dialog.findViewById<RecyclerView>(PrefUI.ks_rv)
        waitFor { list.childCount > 0 }
        val rows = (0 until list.childCount).map { list.getChildAt(it) }
        assertEquals(listOf("Occupancy", "ADR", "RevPAR", "Room Revenue", "Revenues", "Pickup alerts", "Upload alerts"),
            rows.map { text(it, PrefCardUI.ks_name) })
        // Upload alerts is the only preference that starts off.
        assertEquals(listOf(true, true, true, true, true, true, false), rows.map { it.findViewById<Switch>(PrefCardUI.ks_toggle).isChecked })
        // Turns RevPAR off. Closing the dialog with cancel is what the test relies on to send the
        // change, because the server's stored value is checked afterwards.
        rows[2].findViewById<View>(PrefCardUI.ks_toggle).performClick()
        dialog.cancel()
        val kpis = restarted(root)
        // Reads the server's stored data for the test user directly: first preference, first
        // category, RevPAR entry.
        val revpar = server.data.users.first { it.email == EMAIL }.preferences[0].categories[0].details.first { it.name == "RevPAR" }
        assertFalse(revpar.value)
        // With RevPAR off its card is gone, so Room Revenue moves up to third.
        assertEquals(listOf("Occupancy", "ADR", "Room Revenue"), cards(kpis).take(3))
    }

    /** Opens the preferences on the KPI screen; returns the screen and their dialog once filled. */
    private fun openPreferences(): Pair<Activity, AlertDialog> {
        val root = openKpis()
        root.findViewById<View>(KpisUI.kpi_more).performClick()
        val dialog = dialogOf(root.context as Activity, PrefFragment::class.java)
        waitFor { dialog.findViewById<RecyclerView>(PrefUI.ks_rv).childCount > 0 }
        return root.context as Activity to dialog
    }

    @Test
    fun preferencesSentToASlowServerLeaveTheScreenFreeAndThenShowTheError() {
        val (main, dialog) = openPreferences()
        noAnswers {
            // The cancel runs while noAnswers is in force, and returnsAtOnce requires that it does
            // not wait for the server. The activity must stay open meanwhile.
            returnsAtOnce { dialog.cancel(); waitFor { true } }
            assertFalse(main.isFinishing)
        }
        // The error is only awaited after the block ends.
        waitFor { app.getString(R.string.error_unable_to_connect) in texts(main.window.decorView) }
        assertFalse(main.isFinishing)
    }

    @Test
    fun preferencesAnsweredEmptyShowTheError() {
        val (main, dialog) = openPreferences()
        // onlyAnswer with no text gives the empty answer, and the error must appear while it is in
        // force.
        onlyAnswer {
            dialog.cancel()
            waitFor { app.getString(R.string.error_unable_to_connect) in texts(main.window.decorView) }
        }
        assertFalse(main.isFinishing)
    }

    /** A card of the KPI list [rv], bound to the KPI [name] as the list binds it. */
    private fun cardOf(rv: RecyclerView, name: String): KpisAdapter.GridViewHolder {
        val adapter = rv.adapter as KpisAdapter
        // A detached holder made with item 0's view type, which assumes that every KPI card shares
        // one layout.
        val holder = adapter.createViewHolder(rv, adapter.getItemViewType(0))
        (0 until adapter.itemCount).first { adapter.bindViewHolder(holder, it); text(holder.itemView, KpiCardUI.kpi_name) == name }
        // The holder is bound to each position in turn until the bound name matches, so a KPI can
        // be checked without being laid out. first throws if no KPI has that name.
        return holder
    }

    @Test
    fun aCardThatShowedTheRevenuesShowsAnOrdinaryKpiWhole() {
        val rv = openKpis().findViewById<RecyclerView>(KpisUI.rv)
        val adapter = rv.adapter as KpisAdapter
        val holder = cardOf(rv, "Revenues")
        assertEquals(View.GONE, holder.kpiNormal.visibility)
        // Rebinding the Revenues holder to position 0 mimics recycling, so binding must reset both
        // parts' visibility.
        adapter.bindViewHolder(holder, 0)
        assertEquals("Occupancy", text(holder.itemView, KpiCardUI.kpi_name))
        assertEquals(View.VISIBLE, holder.kpiNormal.visibility)
        assertEquals(View.GONE, holder.kpiRevenues.visibility)
    }

    /** The server's own answer for Harbour View's snapshot day, for a test to change. */
    private fun serverKpis(): JsonObject = Gson().fromJson(serverKpiAnswer(SNAPSHOT, SNAPSHOT + 1), JsonObject::class.java)

    /**
     * Finds the KPI object by its "kpi" name in data.kpis, and throws if it is absent.
     */
    private fun JsonObject.kpi(name: String): JsonObject =
        this["data"].asJsonObject["kpis"].asJsonArray.map { it.asJsonObject }.first { it["kpi"].asString == name }

    /** Opens Harbour View's KPIs while the server gives [answer], and hands [check] a card bound to the KPI [name]. */
    private fun cardWithAnswer(answer: JsonObject, name: String, check: (KpisAdapter.GridViewHolder) -> Unit) {
        storedLoginOn(Frag.KPIS)
        onlyAnswer(answer.toString()) {
            // The main activity is started directly after storedLoginOn(Frag.KPIS), with the
            // edited JSON served for its load.
            check(cardOf(loaded(start(EzrmsMainActivity::class.java).get()).findViewById(KpisUI.rv), name))
        }
    }

    @Test
    fun moreThanFiveRevenueTypesTakeTheColoursInTurn() {
        // four more revenue types, each like the food and beverage one
        val answer = serverKpis()
        val rows = answer.kpi("Revenues")["values"].asJsonArray[0].asJsonObject["data"].asJsonArray
        val fb = rows.map { it.asJsonObject }.first { it["name"].asString == "FB Revenue" }
        // deepCopy makes each added row a separate object. Otherwise the same object would be
        // renamed four times.
        for (type in listOf("Spa", "Parking", "Events", "Golf")) rows.add(fb.deepCopy().apply { addProperty("name", "$type Revenue"); addProperty("label", type) })
        cardWithAnswer(answer, "Revenues") { card ->
            val colours = card.kpiRevenuesChart.legend.entries.map { it.formColor }
            assertEquals(7, colours.size)
            // The original three types plus four added give seven legend colours. With five used
            // in turn, the sixth and seventh repeat the first two.
            assertEquals(colours.take(2), colours.drop(5))
        }
    }

    @Test
    fun eachKpiChartSpansItsOwnDays() {
        // ADR's chart keeps only its first three days, from a week before the snapshot day; the other KPIs' charts
        // go on to a week after it
        val answer = serverKpis()
        for (series in answer.kpi("ADR")["graph"].asJsonArray[0].asJsonObject["data"].asJsonArray) {
            val points = series.asJsonObject["points"].asJsonArray
            // Removing index 3 repeatedly shifts the later points down, leaving only the first
            // three in each series.
            while (points.size() > 3) points.remove(3)
        }
        cardWithAnswer(answer, "ADR") { card ->
            assertEquals(SNAPSHOT - 7 - 0.5f, card.kpiDetailsCombined.xAxis.axisMinimum)
            // The axis runs from the first point minus half a bar to the last plus half. With
            // points SNAPSHOT - 7 to SNAPSHOT - 5 that gives SNAPSHOT - 7.5 and SNAPSHOT - 4.5.
            assertEquals(SNAPSHOT - 5 + 0.5f, card.kpiDetailsCombined.xAxis.axisMaximum)
        }
    }

    @Test
    fun a403FromTheServerLogsOut() {
        val root = openKpis()
        // the password was changed elsewhere: the next load is refused
        Session(app).password = "changed"
        root.findViewById<View>(KpisUI.right_date).performClick()
        // The arrow first starts a new main activity, and that instance's load is the one refused.
        val main = next(root.context as Activity, EzrmsMainActivity::class.java)
        waitFor { shadowOf(main).peekNextStartedActivity() != null }
        next(main, EzrmsLoginActivity::class.java)
        assertTrue(main.isFinishing)
        assertFalse(Session(app).isAuthenticated)
        // After the refusal the main activity starts the login screen and finishes, authentication
        // is cleared and the selected hotel is reset to -1.
        assertEquals(-1, Session(app).selectedHotelId)
    }

    @Test
    fun aServerErrorShowsTheReloadPanelAndReloadLoadsAgain() {
        var root = openKpis()
        // The port is kept so that a new server can be started where the app already points.
        val port = server.port
        server.stop()
        root.findViewById<View>(KpisUI.right_date).performClick()
        root = restarted(root)
        // The failed load leaves view 8 visible and the KPI list empty.
        assertEquals(View.VISIBLE, root.findViewById<View>(8).visibility)
        assertEquals(0, root.findViewById<RecyclerView>(KpisUI.rv).childCount)
        server = StubServer.start(port)
        // Clicking view 9 loads again by starting another main activity.
        root.findViewById<View>(9).performClick()
        root = restarted(root)
        assertEquals(View.GONE, root.findViewById<View>(8).visibility)
        // The date is still the 17th, so the arrow's step survived the failed load.
        assertEquals("Mon 17 Jun 2024", date(root))
        assertEquals(serverKpi("Occupancy", 0, SNAPSHOT + 1, SNAPSHOT + 2).value("OTB"), text(card(root, "Occupancy"), KpiCardUI.kpi_val))
    }

    /**
     * The base of every day span in these tests. A single day d is asked for as d to d + 1, and
     * CompetitorTest's 12590 is SNAPSHOT + 4.
     */
    companion object {
        /** Harbour View's snapshot day, 16 Jun 2024, as an ezDate. */
        const val SNAPSHOT = 12586
    }
}
