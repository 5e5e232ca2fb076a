/*
 * Robolectric tests of two utilities: CUIAppInBackgroundDetector, which watches activity lifecycle
 * callbacks and reports the app leaving after a delay and coming back with the time away, and
 * async(), which runs work off the main thread and hands results back to a receiver. Every test
 * registers one listener that appends readable strings to events, and asserts on that list. Time
 * is advanced by idling the main looper for set durations, and waitFor also sleeps because async
 * work runs on a real background thread.
 */
package com.branerix.android.commonui

import android.app.Activity
import android.app.Application
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import com.branerix.android.commonui.core.R
import com.branerix.android.commonui.core.utilities.CUIAppInBackgroundDetector
import com.branerix.android.commonui.core.utilities.CUIAsynchronousData
import com.branerix.android.commonui.core.utilities.CUIAsynchronousResult
import com.branerix.android.commonui.core.utilities.async
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import java.time.Duration

/** Jobs 27 (app-in-background detection) and 28 (background work and its results). */
@RunWith(RobolectricTestRunner::class)
class BackgroundTest {
    private val app: Application get() = RuntimeEnvironment.getApplication()
    private val detector = CUIAppInBackgroundDetector()
    private val events = mutableListOf<String>()

    @Before
    fun registerDetector() {
        app.registerActivityLifecycleCallbacks(detector)
        detector.registerListener(object : CUIAppInBackgroundDetector.CUIIAppInBackgroundListener {
            override fun onAppInBackground() {
                events += "background"
            }

            override fun onAppInForeground(currentActivity: Activity, appInBackgroundMillis: Long) {
                events += "foreground ${currentActivity.javaClass.simpleName} after $appInBackgroundMillis ms"
            }
        })
    }

    @After
    fun unregisterDetector() = app.unregisterActivityLifecycleCallbacks(detector)

    /**
     * Only builds the activity; the theme is set before setup() creates it so the activity is
     * created with that theme.
     */
    private fun screen(): ActivityController<AppCompatActivity> =
        Robolectric.buildActivity(AppCompatActivity::class.java).also { it.get().setTheme(R.style.SohoXi) }

    private fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    @Test
    fun leavingTheAppIsReportedAndComingBackTellsTheTimeAway() {
        val screen = screen().setup()
        screen.pause().stop()
        // Nothing is reported 499 ms after the stop; the 1 ms more, reaching 500 ms, brings the
        // background event.
        idleFor(499)
        assertEquals(emptyList<String>(), events)
        idleFor(1)
        assertEquals(listOf("background"), events)
        idleFor(2500)
        screen.restart().resume()
        // The time away counts from the stop: 499 + 1 + 2500 = 3000 ms.
        assertEquals(listOf("background", "foreground AppCompatActivity after 3000 ms"), events)
    }

    /** Going from one screen to another, or coming back within the delay, is no trip to the background. */
    @Test
    fun screenChangesAndShortStopsAreNotBackground() {
        val first = screen().setup()
        first.pause()
        // The second screen is resumed before the first stops, so the handover never leaves the
        // app without a started screen.
        val second = screen().setup()
        first.stop()
        idleFor(1000)
        second.pause().stop()
        // 300 ms is below the 500 ms delay, so this stop and restart is not reported.
        idleFor(300)
        second.restart().resume()
        idleFor(1000)
        assertEquals(emptyList<String>(), events)
    }

    /**
     * Polls done() for up to 10 s, idling the main looper each round so results posted from the
     * background thread are delivered, and sleeping 10 ms so that thread can run; fails with
     * "timed out waiting" when the time is up.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
    }

    /** A screen loads its data with async(): the work runs off the main thread, the result is posted back. */
    @Test
    fun asyncWorkRunsOffTheMainThreadAndPostsItsResultToTheScreen() {
        val activity = screen().setup().get()
        val data = MutableLiveData<CUIAsynchronousData<List<String>>>()
        var workThread: Thread? = null
        var resultThread: Thread? = null
        // ref holds the receiver, here the activity, so the work can read its class name while off
        // the main thread.
        val handle = activity.async({ ref ->
            workThread = Thread.currentThread()
            listOf("Harbour View", "Alpine Lodge", ref.get()!!.javaClass.simpleName)
        }, { _, hotels ->
            resultThread = Thread.currentThread()
            // Keeps the handle already stored in data, so the last assert can check it survives
            // the result.
            data.value = CUIAsynchronousData(CUIAsynchronousResult(hotels), data.value?.handle)
        })
        // Stored before any result can land, since delivery only happens when waitFor idles the
        // main looper.
        data.value = CUIAsynchronousData(handle)

        waitFor { data.value?.data != null }
        assertNotSame(Looper.getMainLooper().thread, workThread)
        assertSame(Looper.getMainLooper().thread, resultThread)
        assertEquals(listOf("Harbour View", "Alpine Lodge", "AppCompatActivity"), data.value!!.data!!.result)
        assertNull(data.value!!.data!!.error)
        assertSame(handle, data.value!!.handle)
    }

    /**
     * A result for a stopped screen waits until it starts again; one for a finishing plain activity
     * is dropped, and a cancelled request delivers nothing, also when its result waits for a start.
     */
    @Test
    fun resultsWaitForAStoppedScreenAndAreDroppedWhenGoneOrCancelled() {
        val delivered = mutableListOf<String>()
        // tasks run one after another: once a later plain task has delivered, the earlier ones are done
        val marker = Any()
        // Acts as a barrier: once it returns, every earlier request has had its chance to deliver,
        // so checks on delivered are final.
        fun settle(name: String) {
            marker.async({ name }, { _, r -> delivered += r })
            waitFor { name in delivered }
        }

        val stopped = screen().setup().pause().stop()
        stopped.get().async({ "for the stopped screen" }, { _, r -> delivered += r })
        settle("1")
        // Only the marker's result has arrived; the stopped screen's result is held, not dropped.
        assertEquals(listOf("1"), delivered)
        stopped.restart()
        // restart() alone delivers the held result, without idling the looper.
        assertEquals(listOf("1", "for the stopped screen"), delivered)
        stopped.stop().restart()
        // A second stop and restart brings nothing more; a held result is delivered once.
        assertEquals(listOf("1", "for the stopped screen"), delivered)

        // android.app.Activity is not a LifecycleOwner; this result is dropped because the
        // activity finishes before delivery.
        val plain = Robolectric.buildActivity(Activity::class.java).setup().get()
        plain.async({ "for a finished screen" }, { _, r -> delivered += r })
        plain.finish()
        screen().setup().get().async({ "cancelled" }, { _, r -> delivered += r }).cancel()
        // Started while the screen is stopped, so its result is held for the next start; it is
        // cancelled before that start comes.
        val parked = stopped.stop().get().async({ "parked, then cancelled" }, { _, r -> delivered += r })
        settle("2")
        parked.cancel()
        stopped.restart()
        settle("3")
        // Of all requests after the first restart, only the settle markers arrive.
        assertEquals(listOf("1", "for the stopped screen", "2", "3"), delivered)
    }
}
