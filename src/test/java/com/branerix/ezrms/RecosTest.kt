/*
 * Robolectric tests for the recommendations screen, with its week calendar above a table of
 * recommendation cells. Each test opens the screen for a hotel of the stub server and waits for
 * the table. It then clicks cells, answers the `AlertDialog` they open and reads back both the
 * table and the server's stored overrides and locks. The private helpers find rows, cells and
 * calendar day cells by view id and tag. `occupancy` records what a span draws to learn the figure
 * under a day. Answers can be replaced with `onlyAnswer` to test empty replies and edited data.
 */
package com.branerix.ezrms

import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.Canvas
import android.graphics.Paint
import android.text.Spanned
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.Switch
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import com.branerix.ezrms.activity.CompetitorActivity
import com.branerix.ezrms.activity.CompetitorLiteActivity
import com.branerix.ezrms.activity.EzrmsMainActivity
import com.branerix.ezrms.activity.PreviousUploadsActivity
import com.branerix.ezrms.activity.UploadActivity
import com.branerix.ezrms.anko.RecosPeriodUI
import com.branerix.ezrms.anko.RecosUI
import com.branerix.ezrms.fragment.ValueCenterLowSpan
import com.branerix.ezrms.prefs.Frag
import com.branerix.ezrms.prefs.Session
import com.branerix.ezrms.utils.SnackType
import com.branerix.ezrms.utils.toDateTime
import com.branerix.ezrms.utils.toEzDateID
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import stubserver.pct
import java.net.URL
import java.net.URLEncoder

/** Jobs 11 and 12: the recommendations week calendar, and seeing and applying recommendations. */
class RecosTest : AppTestBase() {
    /**
     * Days are ezDate numbers, so `today + n` is n days later.
     */
    private val today = 12587 // 17 Jun 2024, the hotels' today

    @Test
    fun weekCalendarShowsOccupancyPerDayAndThePendingUploadNotice() {
        val a = openRecos()
        // The week shown is the one with today in it.
        assertEquals("17 Jun 2024 - 23 Jun 2024", texts(a.findViewById(RecosUI.calendar_title)).single())
        val hotel = server.hotels.getValue(101)
        // The occupancy figures are drawn after the data arrives, so this waits for the first one.
        waitFor { occupancy(a, today) != null }
        // Each day of the week shows the server's occupancy for that day, formatted by `pct`.
        assertEquals((today..today + 6).map { pct(hotel.occ(it), 0) }, (today..today + 6).map { occupancy(a, it) })

        // the upload screen leaves its answer in the session; the calendar shows it when it opens again
        Session(app).setNotification("PMS:3 days queued", SnackType.WARN)
        // Refresh restarts the main screen, which shows the stored notice.
        a.findViewById<View>(RecosUI.refresh_button).performClick()
        val again = next(a, EzrmsMainActivity::class.java)
        waitFor { "PMS:3 days queued" in texts(again.window.decorView) }
        // Once shown, the notice is reset to "N/A".
        assertEquals("N/A", Session(app).notification.first)
    }

    @Test
    fun weeksMoveUntilTheOccupancyDataEndsAndALongNoticeIsAToast() {
        val a = openRecos()
        val calendar = a.findViewById<MaterialCalendarView>(RecosUI.recos_calendar)
        // Moves one week forward without touching the main screen.
        calendar.goToNext()
        assertEquals("24 Jun 2024 - 30 Jun 2024", texts(a.findViewById(RecosUI.calendar_title)).single())
        // a day of the new week loads that day's recommendations (the KPI bar shows its forecast)
        dayCell(a, today + 8).performClick()
        // Day `today + 8` lies in the new week; its forecast shows first in the KPI bar once it
        // loads.
        waitFor { kpiBar(a).firstOrNull() == pct(server.hotels.getValue(101).occ(today + 8), 0) }

        // the occupancy data runs two months from today: a week whose Sunday lies past it restarts the main screen
        repeat(6) { calendar.goToNext() }
        // Six more weeks after 24 Jun reach the week of 5 to 11 Aug, still inside the data.
        assertEquals("5 Aug 2024 - 11 Aug 2024", texts(a.findViewById(RecosUI.calendar_title)).single())
        assertFalse(a.isFinishing)
        // A multi-line notice, to check it appears as a toast.
        Session(app).setNotification("PMS:3 days queued\nChannel Manager:failed\nRetry later", SnackType.WARN)
        // The next week ends on 18 Aug, past the data, so the main screen restarts.
        calendar.goToNext()
        assertTrue(a.isFinishing)
        val again = next(a, EzrmsMainActivity::class.java)
        // After the restart the long notice is shown as a toast, not in the screen.
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("PMS:3 days queued\nChannel Manager:failed\nRetry later", ShadowToast.getTextOfLatestToast())
        assertTrue(again.findViewById<View>(RecosUI.calendar_title) != null)
    }

    @Test
    fun barLevelChangeIsSentAndShownBack() {
        val a = openRecos()
        // Each room category has two rows, system 1 and Channel Manager.
        assertEquals(listOf("Standard", "Channel Manager", "Superior", "Channel Manager", "Suite", "Channel Manager"), rowLabels(a))
        assertEquals(listOf("Level", "1 Night", "2 Nights", "3+ Night..."), header(a))
        // Row 0 is Standard on system 1; column 0 is the level.
        assertEquals("BAR 3", cellText(a, 0, 0))

        cell(a, 0, 0).performClick()
        val list = find<ListView>(dialog())!!
        // Levels BAR 1 to 8; position 2, BAR 3, is checked as the current value.
        assertEquals((1..8).map { "BAR $it" }, (0 until list.count).map { list.getItemAtPosition(it) })
        assertEquals(2, list.checkedItemPosition)
        // Position 4 is BAR 5.
        choose(list, 4)
        confirm()
        waitFor { cellText(a, 0, 0) == "BAR 5" }
        // The server stores "5" under hotel 101's BAR key for today and system 1.
        assertEquals("5", server.hotels.getValue(101).overrides["BARC/$today/1/1/"])
        assertTrue("Changes saved" in texts(a.window.decorView))
        // the other system follows system 1 until it has a value of its own
        assertEquals("BAR 5", cellText(a, 1, 0))
        // Row 2 is Superior, which is unchanged.
        assertEquals("BAR 3", cellText(a, 2, 0))
    }

    @Test
    fun lengthOfStayWithLockThenUnlockOnTheSecondSystem() {
        val a = openRecos()
        val hotel = server.hotels.getValue(101)
        val key = "LOS/$today/1/2/2" // Standard, system 2 (Channel Manager), 2 nights
        // Row 1 is Standard's Channel Manager row; column 2 is 2 nights.
        assertEquals("Open", cellText(a, 1, 2))

        cell(a, 1, 2).performClick()
        // The dialog's title ends with the chosen length of stay.
        assertTrue(texts(dialog().window!!.decorView).any { it.endsWith(" - 2 Nights") })
        val list = find<ListView>(dialog())!!
        assertEquals(listOf("Open", "Min 2", "Min 3", "Closed"), (0 until list.count).map { list.getItemAtPosition(it) })
        val lock = find<Switch>(dialog())!!
        assertFalse(lock.isChecked)
        // Position 2 is "Min 3", which the server stores as "M3".
        choose(list, 2)
        lock.isChecked = true
        confirm()
        waitFor { cellText(a, 1, 2) == "Min 3" }
        assertEquals("M3", hotel.overrides[key])
        assertEquals(true, hotel.locks[key])
        // System 1's row for the same stay stays Open.
        assertEquals("Open", cellText(a, 0, 2))

        // unlocking alone sends only the lock
        cell(a, 1, 2).performClick()
        val relock = find<Switch>(dialog())!!
        assertTrue(relock.isChecked)
        relock.isChecked = false
        confirm()
        // Waits for the lock to reach the server before reading the table.
        waitFor { hotel.locks[key] == false }
        waitFor { cellText(a, 1, 2) == "Min 3" }
        // The value is unchanged, as only the lock was sent.
        assertEquals("M3", hotel.overrides[key])
    }

    @Test
    fun liteLayoutShowsDaysAndSendsPriceBidAndBidForAllDays() {
        val a = openRecos("Alpine Lodge")
        val hotel = server.hotels.getValue(102)
        // In the lite layout each row is one day of the week.
        assertEquals(listOf("17 Jun", "18 Jun", "19 Jun", "20 Jun", "21 Jun", "22 Jun", "23 Jun"), rowLabels(a))
        assertEquals(listOf("Price", "Bid", "Occ\nForecast", "Occ\nOTB", "ADR\nForecast", "Pickup\n7d"), header(a))

        // Row 1, column 0 is the price for 18 Jun, `today + 1`.
        cell(a, 1, 0).performClick()
        assertTrue("Price - 18 Jun 2024" in texts(dialog().window!!.decorView))
        find<EditText>(dialog())!!.setText("210")
        confirm()
        waitFor { cellText(a, 1, 0) == "210" }
        // Stored under `today + 1`'s price key.
        assertEquals("210", hotel.overrides["PRICEC/${today + 1}/1/1/"])

        // the Bid header applies one bid to every day shown
        (a.findViewById<TableLayout>(RecosPeriodUI.recos_table_right_header).getChildAt(0) as TableRow).getChildAt(1).performClick()
        // The header's dialog has a different positive button, "Apply to all days".
        assertEquals("Apply to all days", dialog().getButton(DialogInterface.BUTTON_POSITIVE).text.toString())
        find<EditText>(dialog())!!.setText("95")
        confirm()
        // Waits until all seven rows show the bid.
        waitFor { (0..6).all { cellText(a, it, 1) == "95" } }
        // One override per day for the seven days.
        assertEquals((today..today + 6).map { "95" }, (today..today + 6).map { hotel.overrides["BIDC/$it/1/1/"] })

        // Row 3 is `today + 3`; a single day's bid changes only that day.
        cell(a, 3, 1).performClick()
        find<EditText>(dialog())!!.setText("120")
        confirm()
        waitFor { cellText(a, 3, 1) == "120" }
        assertEquals("120", hotel.overrides["BIDC/${today + 3}/1/1/"])

        // the lite layout opens the seven-day competitor screen
        a.findViewById<View>(RecosUI.competitor_button).performClick()
        // The next started activity is `CompetitorLiteActivity`.
        assertEquals(CompetitorLiteActivity::class.java.name, shadowOf(a).nextStartedActivity.component?.className)
    }

    @Test
    fun hotelLevelBarIsOneValueForEveryRoomCategory() {
        // Riverside Suites is hotel 104, reached with the analyst's login.
        val a = openRecos("Riverside Suites", "analyst@example.com", "secret456")
        assertEquals(listOf("Studio", "One Bedroom"), rowLabels(a))
        assertEquals(listOf("Level", "Bid"), header(a))
        val before = cellText(a, 0, 0)
        // One hotel-level value shows in every category row.
        assertEquals(before, cellText(a, 1, 0))

        cell(a, 0, 0).performClick()
        val list = find<ListView>(dialog())!!
        // The stored value is the position plus 1; for example, position 4 stores "5".
        val position = if (before == "Promo") 0 else 4
        val chosen = list.getItemAtPosition(position)
        choose(list, position)
        confirm()
        // The value chosen shows in both rows.
        waitFor { cellText(a, 0, 0) == chosen }
        assertEquals(chosen, cellText(a, 1, 0))
        // The key's category part is empty because the value is for the whole hotel.
        assertEquals("${position + 1}", server.hotels.getValue(104).overrides["BARH/$today//1/"])
        // no competitor module here
        assertEquals(View.GONE, a.findViewById<View>(RecosUI.competitor_button).visibility)
        // The upload button still shows without the competitor module.
        assertEquals(View.VISIBLE, a.findViewById<View>(RecosUI.upload_button).visibility)
    }

    @Test
    fun aRefusedChangeShowsTheErrorAndTheServerValueStays() {
        val a = openRecos("Alpine Lodge")
        // Kept so the cell can be checked against it after the refusal.
        val price = cellText(a, 0, 0)
        cell(a, 0, 0).performClick()
        // "abc" is not a price the server accepts.
        find<EditText>(dialog())!!.setText("abc")
        confirm()
        waitFor { "Unable to connect to the server" in texts(a.window.decorView) }
        // The table is shown again with the server's value.
        waitFor { a.findViewById<View>(RecosPeriodUI.recos_view)?.visibility == View.VISIBLE && cellText(a, 0, 0) == price }
        // Nothing was stored on the server.
        assertTrue(server.hotels.getValue(102).overrides.isEmpty())
    }

    @Test
    fun aChangeAnsweredEmptyIsNotSaved() {
        val a = openRecos("Alpine Lodge")
        cell(a, 1, 0).performClick()
        find<EditText>(dialog())!!.setText("210")
        // the reload that follows the answer waits, so that its own error does not replace the one looked for
        onlyAnswer(answered = 1) {
            // The dialog closes and the change goes out inside the `onlyAnswer` block.
            confirm()
            // The save error, not a connection error, is the one looked for.
            waitFor { app.getString(R.string.reco_save_error) in texts(a.window.decorView) }
        }
    }

    @Test
    fun recommendationsAnsweredEmptyShowTheConnectionError() {
        // The empty recommendations answer shows the connection error.
        val a = mainOnEmptyAnswers(Frag.RECOS) { app.getString(R.string.error_unable_to_connect) in texts(it.window.decorView) }
        // the week calendar takes the occupancy's empty answer too: its days, without figures
        waitFor { dayCell(a, today).text.toString() == "17\n" }
    }

    @Test
    fun aDayWithoutKpiFiguresShowsThemBlank() {
        // Puts a stored login on the recommendations screen, so each start opens it directly.
        storedLoginOn(Frag.RECOS)
        // the length-of-stay rows of Harbour View and the bid rows of Alpine Lodge are built all the same
        recosLessTheFirstDaysKpiFigures(101).finish()
        // Hotel 102's lite table has bid rows.
        val bidRows = recosLessTheFirstDaysKpiFigures(102)
        // Columns 2 to 5 are the KPI columns, blank for the first day.
        assertEquals(listOf(" ", " ", " ", " "), (2..5).map { cellText(bidRows, 0, it) })
    }

    /** Opens the recommendations of [hotel] while the server gives its own answer for them, less the KPI figures of the first day. */
    private fun recosLessTheFirstDaysKpiFigures(hotel: Int): EzrmsMainActivity {
        // The hotel is set in the session before the main screen starts.
        selectHotel(hotel)
        // Fetches the server's own recommendations answer for this hotel's week as JSON.
        val answer = Gson().fromJson(URL("${server.baseUrl}/mobile/getReco?login=${URLEncoder.encode(EMAIL, "UTF-8")}&password=$PASSWORD" +
            "&hotelID=$hotel&fromID=$today&toID=${today + 7}&type=0&type=2").readText(), JsonObject::class.java)
        // For each KPI, the first point of its first graph's first data series is removed, which
        // drops the first day's figure.
        for (kpi in answer["data"].asJsonObject["kpis"].asJsonArray) {
            kpi.asJsonObject["graph"].asJsonArray[0].asJsonObject["data"].asJsonArray[0].asJsonObject["points"].asJsonArray.remove(0)
        }
        // `lateinit` because the activity is started inside the lambda.
        lateinit var a: EzrmsMainActivity
        // The edited answer is served while the screen starts and fills its table.
        onlyAnswer(answer.toString()) {
            a = start(EzrmsMainActivity::class.java).get()
            waitFor { rows(a).isNotEmpty() }
        }
        return a
    }

    @Test
    fun footerButtonsOpenCompetitorsUploadAndPreviousUploads() {
        val a = openRecos()
        assertEquals(View.VISIBLE, a.findViewById<View>(RecosUI.recos_footer).visibility)
        for ((button, screen) in listOf(RecosUI.competitor_button to CompetitorActivity::class.java,
                RecosUI.upload_button to UploadActivity::class.java, RecosUI.prev_upload_button to PreviousUploadsActivity::class.java)) {
            assertEquals(View.VISIBLE, a.findViewById<View>(button).visibility)
            a.findViewById<View>(button).performClick()
            assertEquals(screen.name, shadowOf(a).nextStartedActivity.component?.className)
        }
    }

    /** Opens the recommendations of [hotel] as the user does and waits until their table is filled. */
    private fun openRecos(hotel: String = "Harbour View Hotel", email: String = EMAIL, password: String = PASSWORD): EzrmsMainActivity {
        // Logs in, picks `hotel` and opens Recommendations from the side menu.
        val a = openFromMenu("Recommendations", hotel, email, password)
        // Waits for at least one table row.
        waitFor { rows(a).isNotEmpty() }
        return a
    }

    /**
     * Empty while the table is absent, so callers can wait on it.
     */
    private fun rows(a: EzrmsMainActivity): List<TableRow> =
        a.findViewById<TableLayout>(RecosPeriodUI.recos_table_right_content)?.let { t -> (0 until t.childCount).map { t.getChildAt(it) as TableRow } } ?: emptyList()

    /**
     * Each row's first text is its label.
     */
    private fun rowLabels(a: EzrmsMainActivity): List<String> = a.findViewById<TableLayout>(RecosPeriodUI.recos_table_left_content)
        .let { t -> (0 until t.childCount).map { texts(t.getChildAt(it)).first() } }

    /**
     * The first header row's texts, one per column.
     */
    private fun header(a: EzrmsMainActivity): List<String> =
        texts(a.findViewById<TableLayout>(RecosPeriodUI.recos_table_right_header).getChildAt(0))

    /**
     * Throws if the row is not built yet; `cellText` is the form that tolerates that.
     */
    private fun cell(a: EzrmsMainActivity, row: Int, column: Int): View = rows(a)[row].getChildAt(column)

    /** The main text of a cell, null while the table is being rebuilt. */
    private fun cellText(a: EzrmsMainActivity, row: Int, column: Int): String? =
        rows(a).getOrNull(row)?.getChildAt(column)?.let { texts(it).firstOrNull() }

    /**
     * The KPI bar of the full layout.
     */
    private fun kpiBar(a: EzrmsMainActivity): List<String> = texts(a.findViewById(RecosPeriodUI.recos_kpis_nonLite))

    /**
     * The calendar cell whose tag is the `CalendarDay` for ezDate `day`.
     */
    private fun dayCell(a: EzrmsMainActivity, day: Int): TextView =
        all(a.findViewById(RecosUI.recos_calendar), TextView::class.java).first { (it.tag as? CalendarDay)?.toDateTime()?.toEzDateID() == day }

    /** The occupancy the calendar draws under [day]. */
    private fun occupancy(a: EzrmsMainActivity, day: Int): String? {
        // Null until the text becomes spanned, which happens once the figures arrive.
        val text = dayCell(a, day).text as? Spanned ?: return null
        val span = text.getSpans(0, text.length, ValueCenterLowSpan::class.java).firstOrNull() ?: return null
        var drawn: String? = null
        // Draws the span onto a `Canvas` that only records the text passed to `drawText`; that
        // text is the figure.
        span.drawBackground(object : Canvas() {
            override fun drawText(text: String, x: Float, y: Float, paint: Paint) { drawn = text }
        }, Paint(), 0, 100, 0, 10, 20, text, 0, text.length, 0)
        return drawn
    }

    /**
     * The latest dialog, opened by a cell or a header tap.
     */
    private fun dialog(): AlertDialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog

    private fun choose(list: ListView, position: Int) {
        // Builds the item view from the adapter, which is enough for the click handler.
        list.performItemClick(list.adapter.getView(position, null, list), position, list.adapter.getItemId(position))
    }

    /** Presses the dialog's positive button; the change is sent when the dialog has gone. */
    private fun confirm() {
        // Kept so the wait below checks this dialog and not a newer one.
        val d = dialog()
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { !d.isShowing }
    }

    /**
     * The first view of type `T` inside the dialog.
     */
    private inline fun <reified T : View> find(d: AlertDialog): T? = all(d.window!!.decorView, T::class.java).firstOrNull()

    /**
     * Pre-order search that stops at views of `type`, without looking inside them.
     */
    private fun <T : View> all(root: View, type: Class<T>): List<T> = when {
        type.isInstance(root) -> listOf(type.cast(root)!!)
        root is ViewGroup -> (0 until root.childCount).flatMap { all(root.getChildAt(it), type) }
        else -> emptyList()
    }
}
