/*
 * Drives the calendar screen end to end through AppTestBase. It opens the screen from the side
 * menu, waits for the calendar to become visible, then compares each open day cell with the
 * server's getCalendar answer, fetched directly over HTTP. Day cells are found by walking the view
 * tree for TextViews tagged with a CalendarDay. Their LineBackgroundSpans are replayed onto a
 * recording Canvas subclass to capture colour and text. The tests cover switching unit, analysis
 * and month, picking a month from the title dialog, the hotel's today as the first open day, an
 * empty answer logging out, and reloading after the server is stopped and restarted on the same
 * port.
 */
package com.branerix.ezrms

import android.content.DialogInterface
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.text.Spanned
import android.text.style.LineBackgroundSpan
import android.view.View
import android.view.ViewGroup
import android.widget.Spinner
import android.widget.TextView
import android.widget.ToggleButton
import com.branerix.ezrms.activity.EzrmsLoginActivity
import com.branerix.ezrms.activity.EzrmsMainActivity
import com.branerix.ezrms.anko.CalendarMaterialUI
import com.branerix.ezrms.anko.MainActivityUI
import com.branerix.ezrms.fragment.RecosFragment
import com.branerix.ezrms.prefs.Frag
import com.branerix.ezrms.prefs.Session
import com.google.gson.Gson
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import stubserver.ezDate
import java.net.URL
import java.net.URLEncoder
import java.time.LocalDate

/** Jobs 8 (KPI calendar by month) and 9 (pick a month from the calendar title). */
class CalendarTest : AppTestBase() {

    /** The calendar screen of [main] once it has loaded. */
    private fun loaded(main: EzrmsMainActivity): View {
        // The calendar view is GONE while a month loads, so waiting for VISIBLE means the new data
        // has arrived.
        waitFor { main.findViewById<View>(CalendarMaterialUI.cal)?.visibility == View.VISIBLE }
        return main.findViewById(CalendarMaterialUI.calendar)
    }

    private fun calendarView(root: View) = root.findViewById<MaterialCalendarView>(CalendarMaterialUI.cv)

    /** The day cells of the shown page (the calendar tags each with its day). */
    private fun cells(v: View): List<TextView> = when (v) {
        is ViewGroup -> (0 until v.childCount).flatMap { cells(v.getChildAt(it)) }
        is TextView -> listOfNotNull(v.takeIf { it.tag is CalendarDay })
        else -> emptyList()
    }

    /**
     * Matches by tag equality with CalendarDay.from; first throws if the day is not on the shown
     * page.
     */
    private fun cell(root: View, y: Int, m: Int, d: Int) = cells(calendarView(root)).first { it.tag == CalendarDay.from(y, m, d) }

    /** What the spans of a day cell draw: the background colours and the texts. */
    private class Drawn : Canvas() {
        /**
         * Only drawColor and drawText are recorded; any other drawing goes to the base Canvas and
         * is ignored.
         */
        val colors = mutableListOf<Int>()
        val texts = mutableListOf<String>()
        override fun drawColor(color: Int) { colors += color }
        override fun drawText(text: String, x: Float, y: Float, paint: Paint) { texts += text }
    }

    /**
     * The bounds passed to drawBackground are arbitrary; only the colours and texts the spans hand
     * to the canvas are compared.
     */
    private fun drawn(cell: TextView): Drawn {
        val text = cell.text as Spanned
        return Drawn().also { canvas ->
            text.getSpans(0, text.length, LineBackgroundSpan::class.java)
                .forEach { it.drawBackground(canvas, cell.paint, 0, 100, 0, 30, 40, text, 0, text.length, 0) }
        }
    }

    /** The server's calendar of [kpi] for the month of [day] in its [unit]-th unit: start day, days, legend. */
    @Suppress("UNCHECKED_CAST")
    private fun serverCalendar(kpi: String, unit: Int, day: Int): Triple<Int, List<Map<String, Any>>, List<Map<String, Any>>> {
        // The email and the KPI name are URL-encoded; the app is bypassed so the expected figures
        // come straight from the server.
        val url = "${server.baseUrl}/services/mobile/getCalendar?login=${URLEncoder.encode(EMAIL, "UTF-8")}" +
            "&password=$PASSWORD&hotelID=101&alert=${URLEncoder.encode(kpi, "UTF-8")}&dayID=$day"
        val json = Gson().fromJson(URL(url).readText(), Map::class.java) as Map<String, Any>
        val kpis = (json["data"] as Map<String, Any>)["kpis"] as List<Map<String, Any>>
        // Only the first KPI entry is read; unit picks the calendar variant, with 0 before and 1
        // after the "#" button is pressed.
        val calendar = (kpis[0]["calendar"] as List<Map<String, Any>>)[unit]
        // Gson parses JSON numbers as Double, hence the toInt on the start day.
        return Triple(((calendar["start"] as Map<String, Any>)["dayID"] as Double).toInt(),
            calendar["data"] as List<Map<String, Any>>, calendar["legend"] as List<Map<String, Any>>)
    }

    /** Every open day of the shown month is coloured and valued as the server's [kpi] calendar in [unit] gives it. */
    private fun assertMonthShows(root: View, kpi: String, unit: Int, first: DateTime) {
        // The start day and the cells' day numbers share the ezDate numbering.
        val (start, days, legend) = serverCalendar(kpi, unit, ezDay(first))
        // Only enabled cells are checked; the last test of the first-day rules shows that days
        // before the hotel's today are disabled.
        val open = cells(calendarView(root)).filter { it.isEnabled }
        assertTrue(open.isNotEmpty())
        open.forEach { c ->
            val day = days[ezDay((c.tag as CalendarDay).let { utc(it.year, it.month, it.day) }) - start]
            val drawn = drawn(c)
            // Each cell must draw exactly one colour and one text, and the tag in the message
            // identifies a failing day.
            assertEquals("${c.tag}", listOf(Color.parseColor(day["color"] as String)), drawn.colors)
            assertEquals("${c.tag}", listOf(day["value"]), drawn.texts)
        }
        // The legend's first child row holds one TextView per legend entry, compared in order as
        // value and background colour pairs.
        val legendRow = (root.findViewById<ViewGroup>(CalendarMaterialUI.cv_legend)).getChildAt(0) as ViewGroup
        assertEquals(legend.map { it["value"] to Color.parseColor(it["color"] as String) }, (0 until legendRow.childCount)
            .map { (legendRow.getChildAt(it) as TextView).let { v -> v.text.toString() to (v.background as ColorDrawable).color } })
    }

    /** The calendar's top bar: previous arrow, title, next arrow. */
    private fun topBar(root: View) = calendarView(root).getChildAt(0) as ViewGroup
    /**
     * The top bar's children are the previous arrow at 0, the title at 1 and the next arrow at 2.
     */
    private fun title(root: View) = (topBar(root).getChildAt(1) as TextView).text.toString()

    /**
     * Selected dates are compared as UTC midnights, so every expected date is built the same way.
     */
    private fun utc(y: Int, m: Int, d: Int) = DateTime(y, m, d, 0, 0, DateTimeZone.UTC)
    private fun ezDay(d: DateTime) = ezDate(LocalDate.of(d.year, d.monthOfYear, d.dayOfMonth))

    @Test
    fun theMonthIsColouredAndValuedFromTheServerAndFollowsAnalysisUnitAndMonth() {
        var main = openFromMenu("Calendar")
        var root = loaded(main)
        assertEquals("Jun 2024", title(root))
        assertMonthShows(root, "Occupancy OTB", 0, utc(2024, 6, 1))
        val spinner = root.findViewById<Spinner>(CalendarMaterialUI.cv_analysis)
        // The fourth entry, index 3, is the one selected further down.
        assertEquals(listOf("Occupancy OTB", "Occupancy FCST", "Pickup 7 Days", "ADR FCST"),
            (0 until spinner.adapter.count).map { spinner.adapter.getItem(it) })

        // "#" shows the figures
        root.findViewById<View>(CalendarMaterialUI.cv_button_figure).performClick()
        // Pressing "#" checks it and unchecks the unit toggle, so the server's unit 1 is expected.
        assertTrue(root.findViewById<ToggleButton>(CalendarMaterialUI.cv_button_figure).isChecked)
        assertFalse(root.findViewById<ToggleButton>(CalendarMaterialUI.cv_button_unit).isChecked)
        assertMonthShows(root, "Occupancy OTB", 1, utc(2024, 6, 1))

        // another analysis is loaded; it has one unit only, so the % / # buttons go
        spinner.setSelection(3)
        // The new analysis loads asynchronously, so the test waits for the stored selection, then
        // looks up the reloaded calendar.
        waitFor { Session(app).selectedCalendarKpi == "ADR FCST" }
        root = loaded(main)
        assertEquals("ADR FCST", spinner.selectedItem)
        assertEquals(View.GONE, root.findViewById<View>(CalendarMaterialUI.cv_units).visibility)
        assertMonthShows(root, "ADR FCST", 0, utc(2024, 6, 1))

        // the next month is loaded from its first day
        topBar(root).getChildAt(2).performClick()
        // The calendar hides as soon as the arrow is tapped, before the next month arrives.
        assertEquals(View.GONE, root.findViewById<View>(CalendarMaterialUI.cal).visibility)
        root = loaded(main)
        assertEquals("Jul 2024", title(root))
        // Moving to a new month resets the selected date to that month's first day.
        assertEquals(utc(2024, 7, 1), Session(app).getSelectedDate())
        assertMonthShows(root, "ADR FCST", 0, utc(2024, 7, 1))

        // a day leads to its recommendations
        cell(root, 2024, 7, 20).performClick()
        // A day tap starts a new main activity; next checks that the started activity is of that
        // class.
        main = next(main, EzrmsMainActivity::class.java)
        waitFor { main.supportFragmentManager.findFragmentById(MainActivityUI.content_frag) != null }
        assertTrue(main.supportFragmentManager.findFragmentById(MainActivityUI.content_frag) is RecosFragment)
        assertEquals(utc(2024, 7, 20), Session(app).getSelectedDate())
        assertEquals(Frag.RECOS, Session(app).frag)
        assertTrue(Session(app).cameFromBestCal)
    }

    @Test
    fun aMonthPickedFromTheTitleReopensTheCalendarOnItsFirstDay() {
        var main = openFromMenu("Calendar")
        var root = loaded(main)
        topBar(root).getChildAt(1).performClick()
        val (dialog, day) = datePicker(main)
        // a month picker: the day is hidden and nothing before the hotel's today can be picked
        assertEquals(View.GONE, day.visibility)
        assertEquals(utc(2024, 6, 17).millis, dialog.datePicker.minDate)
        // DatePickerDialog months are zero-based, so 8 is the ninth month; the day given is
        // dropped and the month's first day is stored.
        dialog.updateDate(2024, 8, 17)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Confirming finishes this main screen, which has started a new one for the chosen month.
        waitFor { main.isFinishing }
        assertEquals(utc(2024, 9, 1), Session(app).getSelectedDate())

        main = next(main, EzrmsMainActivity::class.java)
        root = loaded(main)
        assertEquals(utc(2024, 9, 1).toString("MMM yyyy"), title(root))  // "Sep" or "Sept", as the locale has it
        assertMonthShows(root, "Occupancy OTB", 0, utc(2024, 9, 1))
    }

    @Test
    fun theCalendarStartsAtTheHotelsTodayAndWithoutRecommendationsADayTapSelectsNothing() {
        // This hotel's stored date lies before its today, so the screen must move it forward.
        val main = openFromMenu("Calendar", hotel = "City Central Hotel")
        val root = loaded(main)
        // the stored date (the snapshot, two days back) is moved to the hotel's today; earlier days are closed
        assertEquals(utc(2024, 6, 17), Session(app).getSelectedDate())
        assertEquals("Jun 2024", title(root))
        // The previous arrow is disabled because no earlier month can be shown.
        assertFalse(topBar(root).getChildAt(0).isEnabled)
        assertFalse(cell(root, 2024, 6, 16).isEnabled)
        assertTrue(cell(root, 2024, 6, 17).isEnabled)

        cell(root, 2024, 6, 20).performClick()
        // A condition that is already true idles the main looper once, letting the tap's effects
        // run.
        waitFor { true }
        assertNull(shadowOf(main).peekNextStartedActivity())
        assertNull(calendarView(root).selectedDate)
        assertEquals(Frag.CALENDAR, Session(app).frag)
    }

    @Test
    fun anEmptyAnswerLogsOut() {
        // With every answer empty, the test waits until the main screen finishes.
        val main = mainOnEmptyAnswers(Frag.CALENDAR) { it.isFinishing }
        assertFalse(Session(app).isAuthenticated)
        // next fails unless the login activity was the last one started.
        next(main, EzrmsLoginActivity::class.java)
    }

    @Test
    fun aMonthThatCannotBeLoadedShowsTheReloadPanelAndReloadLoadsIt() {
        val main = openFromMenu("Calendar")
        var root = loaded(main)
        // The port is kept so the server can restart at the same address, since the app reads its
        // DEV address only once per JVM.
        val port = server.port
        server.stop()
        // The next month is requested while nothing listens on the port, so its load fails.
        topBar(root).getChildAt(2).performClick()
        waitFor { root.findViewById<View>(8).visibility == View.VISIBLE }
        assertEquals(View.GONE, root.findViewById<View>(7).visibility)
        assertEquals(View.GONE, root.findViewById<View>(CalendarMaterialUI.cal).visibility)

        // The server is back before the tap on view 9, so the reload can succeed.
        server = StubServer.start(port)
        root.findViewById<View>(9).performClick()
        // View 8 hides at once on the tap, before the month has loaded.
        assertEquals(View.GONE, root.findViewById<View>(8).visibility)
        root = loaded(main)
        assertEquals("Jul 2024", title(root))
        // The reload fetches the month that failed, one month after the first one.
        assertMonthShows(root, "Occupancy OTB", 0, utc(2024, 7, 1))
    }
}
