/*
 * Robolectric tests of CUIBasicDialogFragment, a dialog showing a stack of nested pages.
 * PageFragment is the page used throughout: its title and back-skip flag come from its arguments,
 * its view is a CUISlidingFrameLayout, and onCancel sets a flag. The tests push pages with
 * showNestedFragment, send back key presses, and check the current page, the window title, cancel
 * callbacks, back listeners, restoring after process death and the window size on a tablet. Main
 * looper time is advanced by idling, 1000 ms being enough for a slide to end.
 */
package com.branerix.android.commonui

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.os.Parcel
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.branerix.android.commonui.core.R
import com.branerix.android.commonui.core.uicomponents.CUISlidingFrameLayout
import com.branerix.android.commonui.core.uicomponents.dialogs.CUIBasicDialogFragment
import com.branerix.android.commonui.core.uicomponents.dialogs.CUIDialogFragment
import com.branerix.android.commonui.core.uicomponents.dialogs.CUINestedFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** A page of a dialog, as a caller writes one: its view slides in and out. */
class PageFragment : CUINestedFragment() {
    var cancelled = false

    /**
     * The sliding frame layout moves the page in; the first test sees its x away from 0 right
     * after the push and at 0 after the slide.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        CUISlidingFrameLayout(requireContext()).apply {
            addView(TextView(context).apply { text = requireArguments().getString("title") })
        }

    /**
     * The dialog shows this as its window title, which title() reads.
     */
    override fun getTitle(context: Context?): String? = requireArguments().getString("title")

    /**
     * A page with "skip" set leaves the dialog's stack once another page is pushed over it, so
     * back passes it by.
     */
    override fun skipOnBackButton(): Boolean = requireArguments().getBoolean("skip")

    override fun onCancel() {
        cancelled = true
    }

    companion object {
        /**
         * Title and skip live in arguments, not fields, so they survive the fragment being
         * recreated, as in the restore test.
         */
        fun of(title: String, skip: Boolean = false) =
            PageFragment().apply {
                arguments = Bundle().apply {
                    putString("title", title)
                    putBoolean("skip", skip)
                }
            }
    }
}

/** Job 22: a dialog fragment with nested fragments and sliding transitions. */
@RunWith(RobolectricTestRunner::class)
class DialogFragmentTest {

    private fun controller() = Robolectric.buildActivity(AppCompatActivity::class.java).also { it.get().setTheme(R.style.SohoXi) }

    private fun screen(): AppCompatActivity = controller().setup().get()

    private fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /**
     * Reads the dialog window's title attribute, which follows the current page's getTitle.
     */
    private fun title(dialog: CUIDialogFragment) = dialog.requireDialog().window!!.attributes.title.toString()

    /**
     * Sends both key down and up, since Dialog acts on back at key up after a tracked down, then
     * idles so any slide ends.
     */
    private fun pressBack(dialog: Dialog) {
        dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        dialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        idleFor(1000)
    }

    @Test
    fun pagesArePushedWithASlideAndGoneBackToAndBackAtTheFirstPageCancels() {
        val activity = screen()
        val hotels = PageFragment.of("Hotels")
        val dialog = CUIBasicDialogFragment().setInitialFragment(hotels, "hotels", true).show(activity)
        var cancelled = 0
        dialog.setOnCancelListener { cancelled++ }
        idleFor(100)
        assertTrue(dialog.requireDialog().isShowing)
        // The initial fragment is the current page as soon as the dialog shows.
        assertSame(hotels, dialog.currentNestedFragment)
        assertEquals("Hotels", title(dialog))

        val harbour = PageFragment.of("Harbour View")
        dialog.showNestedFragment(harbour, "harbour", true)
        val page = harbour.requireView()
        // Just after the push the page is still off its place, so a slide is running; after 1000
        // ms it sits at x 0.
        assertNotEquals(0f, page.x)
        idleFor(1000)
        assertEquals(0f, page.x)
        assertSame(harbour, dialog.currentNestedFragment)
        // The page below is detached, not removed, and the container holds only the new page's
        // view.
        assertTrue(hotels.isDetached)
        assertEquals(listOf(page), (page.parent as ViewGroup).let { c -> (0 until c.childCount).map { c.getChildAt(it) } })
        assertEquals("Harbour View", title(dialog))

        pressBack(dialog.requireDialog())
        assertSame(hotels, dialog.currentNestedFragment)
        assertFalse(harbour.isAdded)
        assertEquals("Hotels", title(dialog))
        // Going back to an earlier page is not a cancel.
        assertEquals(0, cancelled)

        val shown = dialog.requireDialog()
        // Back on the first page cancels: the dialog closes and is removed, the page's onCancel
        // runs and the cancel listener fires once.
        pressBack(shown)
        assertFalse(shown.isShowing)
        assertFalse(dialog.isAdded)
        assertTrue(hotels.cancelled)
        assertEquals(1, cancelled)
    }

    @Test
    fun backSkipsMarkedPagesListenersMayTakeItAndANonCancelableDialogStays() {
        val activity = screen()
        val dialog = CUIBasicDialogFragment().setInitialFragment(PageFragment.of("Hotels"), "hotels", true).show(activity)
        idleFor(100)
        val loading = PageFragment.of("Loading", skip = true)
        dialog.showNestedFragment(loading, "loading", true)
        dialog.showNestedFragment(PageFragment.of("Alpine Lodge"), "alpine", true)
        idleFor(1000)
        // Pushing Alpine Lodge over the skip page has removed that page from the fragment manager.
        assertFalse(loading.isAdded)
        var taken = true
        // While the listener returns true it takes the back press and the page stays; with false,
        // back goes down the stack past the removed Loading page to Hotels.
        dialog.addBackPressedListener { taken }
        pressBack(dialog.requireDialog())
        assertEquals("Alpine Lodge", title(dialog))
        taken = false
        pressBack(dialog.requireDialog())
        assertEquals("Hotels", title(dialog))

        dialog.isCancelable = false
        // With the dialog not cancelable, back on the first page keeps it showing and starts the
        // home screen instead, checked through the next started intent.
        pressBack(dialog.requireDialog())
        assertTrue(dialog.requireDialog().isShowing)
        val home = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_MAIN, home.action)
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME))

        // a dismiss asked for before the dialog exists closes it as soon as it is created
        val early = CUIBasicDialogFragment().setInitialFragment(PageFragment.of("Hotels"), "hotels", true)
        // show() with a manager only commits a transaction, so the dialog is not yet created when
        // dismiss() is called.
        early.show(activity.supportFragmentManager, "early")
        early.dismiss()
        idleFor(100)
        assertFalse(early.isAdded)
    }

    /** After process death the restored dialog still goes back to the page below a new one. */
    @Test
    fun aDialogRestoredAfterProcessDeathGoesBackToItsPage() {
        val controller = controller().setup()
        val dialog = CUIBasicDialogFragment().setInitialFragment(PageFragment.of("Hotels"), "hotels", true).show(controller.get())
        idleFor(100)
        dialog.showNestedFragment(PageFragment.of("Harbour View"), "harbour", true)
        idleFor(1000)
        val saved = Bundle()
        // Stopping first lets the fragment manager save its state as it would before the process
        // is killed.
        controller.pause().stop().saveInstanceState(saved)
        // through a Parcel, as the system keeps it, so the entries are really serialized
        val bytes = Parcel.obtain().run { saved.writeToParcel(this, 0); marshall().also { recycle() } }
        val restoredState = Parcel.obtain().run {
            unmarshall(bytes, 0, bytes.size)
            setDataPosition(0)
            readBundle(DialogFragmentTest::class.java.classLoader)!!.also { recycle() }
        }

        // A new controller set up from the saved bundle recreates the activity, and with it the
        // dialog under its fixed tag.
        val activity = controller().setup(restoredState).get()
        idleFor(100)
        val restored = activity.supportFragmentManager.findFragmentByTag(CUIBasicDialogFragment.BASIC_DIALOG_TAG) as CUIBasicDialogFragment
        assertNotSame(dialog, restored)
        assertEquals("Harbour View", title(restored))
        // Pushing a page and going back shows that the restored dialog still knows Harbour View as
        // the page below.
        restored.showNestedFragment(PageFragment.of("Alpine Lodge"), "alpine", true)
        idleFor(1000)
        pressBack(restored.requireDialog())
        assertEquals("Harbour View", title(restored))
    }

    /** On a tablet the dialog is a square that fits the screen; on a phone it fills the screen. */
    @Test
    @Config(qualifiers = "xlarge-port")
    fun onATabletTheDialogIsSizedAndNotFullScreen() {
        val activity = screen()
        val dialog = CUIBasicDialogFragment().setInitialFragment(PageFragment.of("Hotels"), "hotels", true).show(activity)
        idleFor(100)
        // The xlarge-port qualifier gives a tablet configuration, where the dialog is not full
        // screen by default.
        assertFalse(dialog.isFullScreen)
        val max = CUIDialogFragment.getMaxDialogFragmentSize(activity)
        val size = dialog.requireDialog().window!!.attributes
        assertEquals(max.x, size.width)
        assertEquals(max.y, size.height)
        // A width of 200 comes back as asked, while a height 500 px above max.y comes back as
        // max.y.
        assertEquals(200, CUIDialogFragment.calculateDialogSize(200, null, activity).first)
        assertEquals(max.y, CUIDialogFragment.calculateDialogSize(200, max.y + 500, activity).second)

        val full = CUIBasicDialogFragment().setInitialFragment(PageFragment.of("Hotels"), "hotels", true)
        // Forcing full screen on a tablet makes the window width MATCH_PARENT.
        full.setFullScreen(true)
        full.show(activity.supportFragmentManager, "full")
        idleFor(100)
        assertTrue(full.isFullScreen)
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, full.requireDialog().window!!.attributes.width)
    }
}
