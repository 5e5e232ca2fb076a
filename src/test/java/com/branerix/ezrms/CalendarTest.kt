package com.branerix.ezrms

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry
import androidx.test.runner.lifecycle.Stage
import com.branerix.ezrms.activity.EzrmsMainActivity
import com.branerix.ezrms.anko.HotelSelectionUI
import com.branerix.ezrms.prefs.Session
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class CalendarTest : AppTestBase() {
    fun find(root: View, text: String): View? = when {
        root is TextView && root.text.toString() == text -> root
        root is ViewGroup -> (0 until root.childCount).asSequence().mapNotNull { find(root.getChildAt(it), text) }.firstOrNull()
        else -> null
    }

    @Test
    fun explore() {
        val main = login()
        waitFor { main.findViewById<RecyclerView>(HotelSelectionUI.hs_rv_hotels)?.childCount ?: 0 > 0 }
        val rv = main.findViewById<RecyclerView>(HotelSelectionUI.hs_rv_hotels)
        rv.getChildAt(0).performClick()
        waitFor { true }
        println("SEL " + Session(app).selectedHotelId + " next=" + shadowOf(main).peekNextStartedActivity() + " finishing=" + main.isFinishing)
        val resumed = ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)
        println("RESUMED $resumed")
        val m2 = resumed.filterIsInstance<EzrmsMainActivity>().first()
        waitFor { true }
        println("FRAGS " + m2.supportFragmentManager.fragments)
        println("ALL " + texts(m2.window.decorView))
        var v = find(m2.window.decorView, "Calendar")
        println("CAL $v")
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        println("CLICKABLE $v")
        v?.performClick()
        waitFor { true }
        println("NEXT " + shadowOf(m2).peekNextStartedActivity() + " frag=" + Session(app).frag)
        val m3 = next(m2, EzrmsMainActivity::class.java)
        waitFor { m3.findViewById<View>(106)?.visibility == View.VISIBLE }
        println("FRAGS3 " + m3.supportFragmentManager.fragments)
        println("CALTEXTS " + texts(m3.findViewById(100)))
        val cv = m3.findViewById<com.prolificinteractive.materialcalendarview.MaterialCalendarView>(107)
        val sp = m3.findViewById<android.widget.Spinner>(101)
        println("SPIN " + sp.selectedItemPosition + " " + sp.adapter?.count + " kpi=" + Session(app).selectedCalendarKpi)
        sp.setSelection(2)
        waitFor { true }
        println("SPIN2 " + sp.selectedItemPosition + " kpi=" + Session(app).selectedCalendarKpi + " calvis=" + m3.findViewById<View>(106).visibility)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
        println("SPIN3 " + sp.selectedItemPosition + " kpi=" + Session(app).selectedCalendarKpi + " calvis=" + m3.findViewById<View>(106).visibility)
        waitFor { m3.findViewById<View>(106)?.visibility == View.VISIBLE }
        println("CALTEXTS2 " + texts(m3.findViewById(100)))
    }
}
