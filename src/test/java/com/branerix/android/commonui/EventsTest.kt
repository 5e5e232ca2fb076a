package com.branerix.android.commonui

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import com.branerix.android.commonui.core.R
import com.branerix.android.commonui.core.utilities.CUIEvent
import com.branerix.android.commonui.core.utilities.CUIEventObserver
import com.branerix.android.commonui.core.utilities.CUIISelectionMonitor
import com.branerix.android.commonui.core.utilities.CUISelectionMonitoringHashSet
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Job 29: one-shot events (CUIEvent, CUIEventObserver) and selection monitoring. */
@RunWith(RobolectricTestRunner::class)
class EventsTest {

    /** A caller's screen posts a message event; it is shown once, also across a re-subscription. */
    @Test
    fun anEventReachesItsObserverOnceAndANewEventAgain() {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java)
        controller.get().setTheme(R.style.SohoXi)
        val activity = controller.setup().get()
        val messages = MutableLiveData<CUIEvent<String>>()
        val shown = mutableListOf<String>()

        messages.observe(activity, CUIEventObserver { shown += it })
        messages.value = CUIEvent("Saved")
        // a second screen observing the same data later (as after a rotation) gets the stored
        // value, but the event was handled already
        messages.observe(activity, CUIEventObserver { shown += "again: $it" })
        assertEquals(listOf("Saved"), shown)
        assertEquals("Saved", messages.value!!.peekData())

        messages.value = CUIEvent("Deleted")
        assertEquals(listOf("Saved", "Deleted"), shown)
    }

    private class Monitor : CUIISelectionMonitor<String> {
        val all = mutableListOf<Boolean>()
        var updates = 0
        override fun allElementsChecked(allChecked: Boolean) {
            all += allChecked
        }

        override fun onSelectedElementsUpdated(selectedNodes: Collection<String>) {
            updates++
        }
    }

    @Test
    fun theSetReportsWhenAllElementsAreSelectedAndWhenNoLongerAll() {
        val monitor = Monitor()
        val elements = mutableListOf("a", "b", "c")
        val selected = CUISelectionMonitoringHashSet(monitor, elements)
        /** What [change] reported about all elements being selected, and whether it told of the update. */
        fun reports(change: () -> Unit): Set<Boolean> {
            monitor.all.clear()
            val updates = monitor.updates
            change()
            assertTrue(monitor.updates > updates)
            return monitor.all.toSet()
        }

        assertEquals(emptySet<Boolean>(), reports { selected.add("a"); selected.add("b") })
        assertEquals(setOf(true), reports { selected.add("c") })
        assertEquals(setOf(false), reports { selected.remove("b") })
        assertEquals(emptySet<Boolean>(), reports { selected.remove("a") })
        assertEquals(setOf(true), reports { selected.addAll(listOf("a", "b")) })
        // retainAll reports only when a full set loses elements
        assertEquals(emptySet<Boolean>(), reports { selected.retainAll(listOf("a", "b", "c")) })
        assertEquals(setOf(false), reports { selected.retainAll(listOf("a")) })
        // the total is read on each check: with one element left, "a" alone is all of them
        elements.retainAll(listOf("a"))
        assertEquals(setOf(false), reports { selected.clear() })
    }
}
