package com.branerix.ezrms

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.branerix.ezrms.activity.EzrmsMainActivity
import com.branerix.ezrms.anko.HotelSelectionUI
import com.branerix.ezrms.prefs.Session
import org.junit.Test

class RecosTest : AppTestBase() {
    private var current: Activity? = null

    private fun track() = app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(a: Activity, b: Bundle?) { current = a }
        override fun onActivityStarted(a: Activity) {}
        override fun onActivityResumed(a: Activity) { current = a }
        override fun onActivityPaused(a: Activity) {}
        override fun onActivityStopped(a: Activity) {}
        override fun onActivitySaveInstanceState(a: Activity, b: Bundle) {}
        override fun onActivityDestroyed(a: Activity) {}
    })

    @Test
    fun probe() {
        track()
        org.robolectric.shadows.ShadowLog.stream = System.out
        val main = login()
        val rv = { (current as FragmentActivity).findViewById<RecyclerView>(HotelSelectionUI.hs_rv_hotels) }
        waitFor { (rv()?.childCount ?: 0) > 0 }
        val card = (0 until rv()!!.childCount).map { rv()!!.getChildAt(it) }.first { "Harbour View" in texts(it).joinToString() }
        println("PROBE cards " + (0 until rv()!!.childCount).map { texts(rv()!!.getChildAt(it)) })
        card.performClick()
        waitFor { current !== main }
        val a = current as FragmentActivity
        waitFor { a.supportFragmentManager.fragments.isNotEmpty() }
        println("PROBE frags " + a.supportFragmentManager.fragments + " hotel " + Session(app).selectedHotelId + " recos " + Session(app).hotelRecosAvailable())
        waitFor { Session(app).hotelRecosAvailable() }
        val menu = { a.findViewById<android.widget.ListView>(com.branerix.android.commonui.menu.R.id.left_drawer) }
        waitFor { menu() != null && menu()!!.adapter != null && menu()!!.adapter.count > 3 }
        val lv = menu()!!
        val pos = (0 until lv.adapter.count).first { lv.adapter.getItem(it)?.let { r -> (r as com.branerix.ezrms.menu.MenuRoot).name } == "Recommendations" }
        println("PROBE menu pos $pos")
        lv.performItemClick(null, pos + 1, 0)
        val recos = next(a, EzrmsMainActivity::class.java)
        println("PROBE frag " + Session(app).frag + " " + recos.supportFragmentManager.fragments + " finishing " + recos.isFinishing)
        try { waitFor(3000) { recos.findViewById<View>(com.branerix.ezrms.anko.RecosUI.calendar_title) != null } } catch (e: Exception) { println("PROBE t1") }
        println("PROBE frag " + Session(app).frag + " " + recos.supportFragmentManager.fragments + " current " + current + " recos " + recos)
        val root = recos.findViewById<View>(com.branerix.ezrms.anko.RecosUI.calendar_title).rootView
        try { waitFor { recos.findViewById<View>(158)?.let { (it as ViewGroup).childCount > 0 } == true } } catch (e: Exception) { println("PROBE timeout") }
        println("PROBE recos " + texts(root))
        println("PROBE frags " + recos.supportFragmentManager.fragments)
    }
}
