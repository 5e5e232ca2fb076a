package com.branerix.ezrms

import android.text.Spanned
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import com.branerix.ezrms.prefs.Session
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class CalendarTest : AppTestBase() {
    fun cells(v: View): List<TextView> = when (v) {
        is android.view.ViewGroup -> (0 until v.childCount).flatMap { cells(v.getChildAt(it)) }
        is TextView -> if (v.tag != null) listOf(v) else emptyList()
        else -> emptyList()
    }

    @Test
    fun explore() {
        val m3 = openFromMenu("Calendar")
        waitFor { m3.findViewById<View>(106)?.visibility == View.VISIBLE }
        println("FRAGS3 " + m3.supportFragmentManager.fragments)
        println("CALTEXTS " + texts(m3.findViewById(100)))
        val cv = m3.findViewById<MaterialCalendarView>(107)
        val c = cells(cv).first { it.isEnabled }
        println("CELL ${c.tag} '${c.text}' spans=" + (c.text as? Spanned)?.let { s -> s.getSpans(0, s.length, Any::class.java).toList() })
        val sp = m3.findViewById<Spinner>(101)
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
