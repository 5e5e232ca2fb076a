package com.branerix.ezrms

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.branerix.ezrms.activity.EzrmsMainActivity
import com.branerix.ezrms.activity.PreviousUploadsActivity
import com.branerix.ezrms.activity.UploadActivity
import com.branerix.ezrms.prefs.Frag
import com.branerix.ezrms.prefs.Session
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import stubserver.UploadDef

class UploadTest : AppTestBase() {

    private val pms get() = server.hotels.getValue(101).def.uploadSystems[0]
    private val channelManager get() = server.hotels.getValue(101).def.uploadSystems[1]

    /** Logs in on hotel 101's recommendations and opens [type] with the Intent the footer builds. */
    private fun <T : Activity> open(type: Class<T>): T {
        val main = login()
        selectHotel(101)
        // Set before the activity is built, so the screen starts with this session value in place.
        Session(app).frag = Frag.RECOS
        return loaded(Robolectric.buildActivity(type, Intent(main, type)).setup().get())
    }

    private fun <T : Activity> loaded(screen: T): T {
        // A screen counts as loaded once the view with id 7 is GONE; tests read views only after
        // this.
        waitFor { screen.findViewById<View>(7).visibility == View.GONE }
        return screen
    }

    /**
     * Pre-order flattening: for a group holding a and a group b with child c, the result is
     * [group, a, b, c].
     */
    private fun views(root: View): List<View> =
        listOf(root) + ((root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    /** The cell of that day in its month's calendar. */
    private fun day(screen: Activity, month: Int, day: Int): View =
        views(screen.findViewById(UploadActivity.calendarView)).filterIsInstance<MaterialCalendarView>()
            .single { it.currentDate.month == month }.let { cal -> views(cal).single { it.tag == CalendarDay.from(2024, month, day) } }

    /**
     * The third child of the bar, index 2, is the upload button.
     */
    private fun uploadButton(screen: Activity): View = screen.findViewById<ViewGroup>(UploadActivity.bar).getChildAt(2)

    /**
     * Null when no alert dialog is showing, so assertNull(dialog()) means nothing was asked or the
     * question is gone.
     */
    private fun dialog(): AlertDialog? = ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing }

    private fun answer(which: Int) {
        dialog()!!.getButton(which).performClick()
        waitFor { true }
    }

    /** The notice the main screen shows on return. */
    private fun notice(from: Activity, text: String) {
        // The notification is read from the session only after the screen finishes. The main
        // screen is then taken from that screen's next started activity.
        waitFor { from.isFinishing }
        assertEquals(text, Session(app).notification.first)
        val main = next(from, EzrmsMainActivity::class.java)
        waitFor { text in texts(main.window.decorView) }
    }

    @Test
    fun pickASystemAndDaysAndUploadThem() {
        var screen = open(UploadActivity::class.java)
        assertEquals(listOf("To upload", "Uploaded", "No change"), texts(screen.findViewById(UploadActivity.bottomLegendBar)))
        val spinner = screen.systemSpinner!!
        assertEquals(listOf("All systems", "PMS", "Channel Manager"), (0 until spinner.count).map { spinner.getItemAtPosition(it).toString() })
        assertEquals(listOf(6, 7, 8), views(screen.findViewById(UploadActivity.calendarView))
            .filterIsInstance<MaterialCalendarView>().map { it.currentDate.month })

        // the user picks PMS: the screen reopens for it
        screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        // Position 1 is "PMS", going by the spinner list checked above.
        spinner.setSelection(1)
        // Picking a system starts a fresh UploadActivity; wait until it is queued before taking it
        // with next.
        waitFor { shadowOf(screen).peekNextStartedActivity() != null }
        screen = loaded(next(screen, UploadActivity::class.java))
        assertEquals("PMS", screen.systemSpinner!!.selectedItem.toString())

        day(screen, 6, 20).performClick()
        day(screen, 7, 2).performClick()
        uploadButton(screen).performClick()
        assertEquals("Please confirm you would like to only upload to PMS?", shadowOf(dialog()).message)
        answer(DialogInterface.BUTTON_POSITIVE)
        waitFor { screen.isFinishing }

        val upload = pms.uploads.first()
        // Day ids step by one per day. With 30 Jun being 12600 in the lone-day test, 20 Jun is
        // 12590 and 2 Jul is 12602.
        assertEquals(listOf(12590, 12602), upload.days)
        assertEquals("Busy", upload.status)
        // The Channel Manager list keeps its 2 entries, so a PMS-only upload adds nothing there.
        assertEquals(2, channelManager.uploads.size)
        notice(screen, "PMS:Upload of 2 day(s) started")
    }

    @Test
    fun allSystemsUploadWithoutAskingAndEachSystemReports() {
        // A Busy upload with id 8 at the top of PMS's list, set up before the screen loads.
        pms.uploads.add(0, UploadDef(8, "2024-06-17 10:00", "Manual", 1, 3, "Busy"))
        val screen = open(UploadActivity::class.java)
        assertEquals("All systems", screen.systemSpinner!!.selectedItem.toString())
        // days before today cannot be picked
        assertFalse(day(screen, 6, 10).isEnabled)

        day(screen, 6, 25).performClick()
        uploadButton(screen).performClick()

        assertNull(dialog())
        waitFor { screen.isFinishing }
        assertEquals(listOf(12595), channelManager.uploads.first().days)
        // PMS still leads with the seeded id 8, so no new PMS upload was added while one was busy.
        // Only the Channel Manager took the day, and the notice joins both systems' lines with
        // "\n".
        assertEquals(8, pms.uploads.first().id)
        notice(screen, "PMS:An upload is already in progress\nChannel Manager:Upload of 1 day(s) started")
    }

    @Test
    fun aLoneDayWithoutColourAndNoSystemsCanStillBeUploaded() {
        val main = login()
        selectHotel(101)
        // one day, 30 Jun 2024, whose value the legend does not list, and no systems
        onlyAnswer("""{"currentUser":{"email":"$EMAIL"},"days":[{"id":12600,"value":"X"}],"legend":[],"systems":[]}""") {
            // Built inside onlyAnswer, so the screen loads from that one reply: day 12600 with a
            // value the empty legend lacks, and no systems.
            val screen = loaded(Robolectric.buildActivity(UploadActivity::class.java, Intent(main, UploadActivity::class.java)).setup().get())
            day(screen, 6, 30).performClick()
            uploadButton(screen).performClick()
            waitFor { screen.isFinishing }
        }
    }

    @Test
    fun leavingWithPickedDaysAsksFirstAndUploadsNothing() {
        val screen = open(UploadActivity::class.java)
        // a day picked and unpicked leaves nothing to upload
        day(screen, 6, 20).performClick()
        day(screen, 6, 20).performClick()
        // With the only picked day unpicked again, the upload button starts nothing.
        uploadButton(screen).performClick()
        assertNull(shadowOf(screen).peekNextStartedActivity())

        day(screen, 6, 21).performClick()
        screen.onBackPressed()
        assertEquals("Please confirm you would like to not upload selected days?", shadowOf(dialog()).message)
        // The negative answer keeps the screen open with 21 Jun still picked. The second back
        // press below is therefore asked again.
        answer(DialogInterface.BUTTON_NEGATIVE)
        assertNull(shadowOf(screen).peekNextStartedActivity())

        screen.onBackPressed()
        answer(DialogInterface.BUTTON_POSITIVE)
        next(screen, EzrmsMainActivity::class.java)
        // Both lists keep their 2 seeded entries, so leaving dropped the picked day.
        assertEquals(2, pms.uploads.size)
        assertEquals(2, channelManager.uploads.size)
    }

    @Test
    fun anUploadThatCannotReachTheServerGivesTheErrorNotice() {
        val screen = open(UploadActivity::class.java)
        day(screen, 6, 20).performClick()
        // a slow server keeps the screen free; when it is gone the upload fails
        noAnswers {
            returnsAtOnce { uploadButton(screen).performClick() }
            assertFalse(screen.isFinishing)
        }
        waitFor { screen.isFinishing }
        assertEquals(app.getString(R.string.error_occurred), Session(app).notification.first)
    }

    @Test
    fun previousUploadsListEachSystemAndCancelTheBusyOne() {
        pms.uploads.add(0, UploadDef(8, "2024-06-17 10:00", "Manual", 1, 3, "Busy"))
        val screen = open(PreviousUploadsActivity::class.java)
        val systems = screen.findViewById<ViewGroup>(131)
        // Each system section lists its name, the cancel text, the column headers, then one row
        // per upload with the seeded id 8 first.
        assertEquals(listOf("PMS", "Cancel Upload", "Date", "Type", "From", "To", "Status",
            "2024-06-17 10:00", "Manual", "18 Jun 2024", "20 Jun 2024", "Busy",
            "2024-06-16 18:05", "Manual", "17 Jun 2024", "30 Jun 2024", "Done",
            "2024-06-12 09:30", "Auto", "12 Jun 2024", "1 Aug 2024", "Done"), texts(systems.getChildAt(0)))
        assertEquals(listOf("Channel Manager", "Cancel Upload"), texts(systems.getChildAt(1)).take(2))
        val busy = views(systems.getChildAt(0)).filterIsInstance<TextView>().single { it.text == "Busy" }
        assertEquals(Color.parseColor("#1565C0"), busy.currentTextColor)

        views(systems.getChildAt(0)).filterIsInstance<TextView>().single { it.text == "Cancel Upload" }.performClick()

        waitFor { screen.isFinishing }
        assertEquals("Cancelled", pms.uploads.first().status)
        notice(screen, app.getString(R.string.upload_cancel))
    }

    @Test
    fun anUploadFinishedMeanwhileHasNothingToCancel() {
        pms.uploads.add(0, UploadDef(8, "2024-06-17 10:00", "Manual", 1, 3, "Busy"))
        val screen = open(PreviousUploadsActivity::class.java)
        val systems = screen.findViewById<ViewGroup>(131)
        fun cancel(system: Int) = views(systems.getChildAt(system)).filterIsInstance<TextView>().single { it.text == "Cancel Upload" }
        // the Channel Manager's latest upload failed: its cancel does nothing
        assertFalse(cancel(1).hasOnClickListeners())

        pms.uploads.first().status = "Done"
        cancel(0).performClick()

        waitFor { screen.isFinishing }
        assertEquals("Done", pms.uploads.first().status)
        notice(screen, app.getString(R.string.no_upload_cancel))
    }

    @Test
    fun aCancelThatGetsNoAnswerKeepsTheScreenFreeAndThenGivesTheErrorNotice() {
        pms.uploads.add(0, UploadDef(8, "2024-06-17 10:00", "Manual", 1, 3, "Busy"))
        val screen = open(PreviousUploadsActivity::class.java)
        val cancel = views(screen.findViewById<ViewGroup>(131).getChildAt(0)).filterIsInstance<TextView>().single { it.text == "Cancel Upload" }
        noAnswers {
            returnsAtOnce { cancel.performClick() }
            assertFalse(screen.isFinishing)
        }
        waitFor { screen.isFinishing }
        assertEquals(app.getString(R.string.error_occurred), Session(app).notification.first)
        assertEquals("Busy", pms.uploads.first().status)
    }

    @Test
    fun previousUploadsOpenedFromTheUploadScreenCloseBackToIt() {
        val screen = open(UploadActivity::class.java)
        // The second child of the view with id 5 opens the previous-uploads screen from the upload
        // screen.
        screen.findViewById<ViewGroup>(5).getChildAt(1).performClick()
        val previous = loaded(next(screen, PreviousUploadsActivity::class.java))
        // Clicking the view with id 129 leads back to an UploadActivity, whose spinner again holds
        // all three entries.
        previous.findViewById<View>(129).performClick()
        assertTrue(loaded(next(previous, UploadActivity::class.java)).systemSpinner!!.count == 3)
    }
}
