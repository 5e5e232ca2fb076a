package com.branerix.ezrms

import android.app.Activity
import android.app.Application
import android.app.DatePickerDialog
import android.content.res.Resources
import android.os.AsyncTask
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.branerix.ezrms.activity.EzrmsLoginActivity
import com.branerix.ezrms.activity.EzrmsMainActivity
import com.branerix.ezrms.fragment.DatePickerFragment
import com.branerix.ezrms.prefs.Frag
import com.branerix.ezrms.prefs.Session
import com.branerix.ezrms.utils.setServerHostKey
import com.google.gson.Gson
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import stubserver.StubServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URL
import java.net.URLEncoder
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ThreadPoolExecutor
import kotlin.concurrent.thread

/**
 * Runs the app under Robolectric against the server stand-in on loopback: a fresh server per test, the
 * DEV entry pointed at it through its setting, and helpers to act as the user does.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {
    protected lateinit var server: StubServer
    protected val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        // one port per JVM: the DEV address is read once, when the app first touches ServerUtils
        server = StubServer.start(System.getProperty(PORT_KEY)?.toInt() ?: 0)
        System.setProperty(PORT_KEY, server.port.toString())
        System.setProperty("ezrms.dev.address", server.baseUrl)
    }

    /**
     * Libraries keep process-wide singletons in static fields, which outlive a test here: the view models' factory
     * holds the first test's Application, and the snackbar queue a snackbar whose timeout went with that test's
     * looper (the next one would wait for it for ever). Each test starts them afresh, as a new process would.
     */
    @Before
    fun forgetProcessSingletons() {
        androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance")
            .apply { isAccessible = true }.set(null, null)
        Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager")
            .apply { isAccessible = true }.set(null, null)
    }

    /**
     * Lets the app's requests still running end before the server stops: a late answer of this test's screens must
     * not reach the next test, whose main looper and started activities they would share.
     */
    @After
    fun stopServer() {
        settle()
        server.stop()
    }

    /** Runs the main looper until no request of the app is running (at most five seconds). */
    protected fun settle() {
        val end = System.currentTimeMillis() + 5000
        while ((AsyncTask.THREAD_POOL_EXECUTOR as ThreadPoolExecutor).activeCount > 0 && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
    }

    /**
     * Runs [block] while the server's port answers every request with 200 and [body], by default none; the requests
     * after the first [answered] wait until [block] ends.
     */
    protected fun onlyAnswer(body: String = "", answered: Int = Int.MAX_VALUE, block: () -> Unit) {
        val port = server.port
        server.stop()
        val bytes = body.toByteArray()
        val ended = CountDownLatch(1)
        var requests = 0
        val only = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        only.createContext("/") {
            if (requests++ >= answered) ended.await()
            it.sendResponseHeaders(200, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            it.responseBody.write(bytes)
            it.close()
        }
        only.start()
        try { block() } finally { ended.countDown(); only.stop(0); server = StubServer.start(port) }
    }

    /** Leaves a login stored, its main screen gone, on [frag] of hotel 101, or on the hotel list for null. */
    protected fun storedLoginOn(frag: Frag?) {
        login().finish()
        settle()
        if (frag != null) {
            selectHotel(101)
            Session(app).frag = frag
        }
    }

    /** Opens the main screen of a stored login on [frag] of hotel 101 (the hotel list for null) while every answer is empty. */
    protected fun mainOnEmptyAnswers(frag: Frag?, shown: (EzrmsMainActivity) -> Boolean): EzrmsMainActivity {
        storedLoginOn(frag)
        lateinit var main: EzrmsMainActivity
        onlyAnswer {
            main = start(EzrmsMainActivity::class.java).get()
            waitFor { shown(main) }
        }
        return main
    }

    /**
     * Runs [block] while the server's port takes requests and never answers them (a slow server); at the end the
     * requests fail, as the server is gone.
     */
    protected fun noAnswers(block: () -> Unit) {
        val port = server.port
        server.stop()
        val silent = ServerSocket(port, 50, InetAddress.getLoopbackAddress())
        val taken = Collections.synchronizedList(mutableListOf<Socket>())
        val acceptor = thread { runCatching { while (true) taken += silent.accept() } }
        try { block() } finally { silent.close(); acceptor.join(); taken.forEach { it.close() } }
    }

    /** Asserts that [action] returns within seconds, as a tap that leaves a slow request to a worker thread does. */
    protected fun returnsAtOnce(action: () -> Unit) {
        val start = System.currentTimeMillis()
        action()
        assertTrue(System.currentTimeMillis() - start < 5000)
    }

    /** The state of a user who has chosen the DEV server and answered the analytics question. */
    protected fun onDevServer() {
        setServerHostKey(app, "DEV")
        Session(app).setAnalyticsEnabled(false)
    }

    /** Runs the main looper until [done] holds; the app's network work runs on real background threads. */
    protected fun waitFor(timeoutMs: Long = 15000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            ShadowLooper.idleMainLooper()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            Thread.sleep(20)
        }
    }

    protected fun <T : Activity> start(type: Class<T>): ActivityController<T> =
        Robolectric.buildActivity(type).setup()

    /** Starts the activity that [from] started last, as the system would. */
    protected fun <T : Activity> next(from: Activity, type: Class<T>): T = nextController(from, type).get()

    /** As [next], but returns the controller. */
    protected fun <T : Activity> nextController(from: Activity, type: Class<T>): ActivityController<T> {
        val intent = shadowOf(from).nextStartedActivity
        check(intent?.component?.className == type.name) { "started ${intent?.component}" }
        return Robolectric.buildActivity(type, intent).setup()
    }

    /** Logs in through the launcher's form as a user does and returns the main screen it opens. */
    protected fun login(email: String = EMAIL, password: String = PASSWORD): EzrmsMainActivity = loginMain(email, password).get()

    /** As [login], but keeps the main screen's controller, which follows the activity when it is recreated. */
    protected fun loginMain(email: String = EMAIL, password: String = PASSWORD): ActivityController<EzrmsMainActivity> {
        onDevServer()
        val login = start(EzrmsLoginActivity::class.java).get()
        login.findViewById<EditText>(EzrmsLoginActivity.userid).setText(email)
        login.findViewById<EditText>(EzrmsLoginActivity.password).setText(password)
        login.findViewById<View>(EzrmsLoginActivity.userid_sign_in_button).performClick()
        waitFor { shadowOf(login).peekNextStartedActivity() != null }
        return nextController(login, EzrmsMainActivity::class.java)
    }

    /** Selects the hotel [id] as the hotel list gives it, through the app's own Session. */
    protected fun selectHotel(id: Int) {
        val h = server.hotels.getValue(id)
        Session(app).setSelectedHotel(com.branerix.ezrms.data.Hotel(h.def.id, h.def.name, h.def.code,
            com.branerix.ezrms.data.HotelStatus.UPTODATE, server.baseUrl, h.snapshot, h.snapshot, h.today,
            h.def.city, h.def.country))
    }

    /**
     * Logs in, taps [hotel] on the hotel list and, on the main screen recreated for it, the side menu entry
     * [entry]; returns the main screen that entry starts (its screen not yet loaded).
     */
    protected fun openFromMenu(entry: String, hotel: String = "Harbour View Hotel", email: String = EMAIL,
                               password: String = PASSWORD): EzrmsMainActivity {
        val main = login(email, password)
        val hotels = main.findViewById<androidx.recyclerview.widget.RecyclerView>(com.branerix.ezrms.anko.HotelSelectionUI.hs_rv_hotels)
        waitFor { texts(hotels).contains(hotel) }
        (0 until hotels.childCount).map { hotels.getChildAt(it) }.first { hotel in texts(it) }.performClick()
        fun recreated() = androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry.getInstance()
            .getActivitiesInStage(androidx.test.runner.lifecycle.Stage.RESUMED).filterIsInstance<EzrmsMainActivity>()
            .firstOrNull { it !== main }
        fun menu() = recreated()?.findViewById<android.widget.ListView>(com.branerix.android.commonui.menu.R.id.left_drawer)
        waitFor { menu()?.let { m -> (1 until m.count).any { (m.getItemAtPosition(it) as com.branerix.ezrms.menu.MenuRoot).name == entry } } == true }
        val m = menu()!!
        val position = (1 until m.count).first { (m.getItemAtPosition(it) as com.branerix.ezrms.menu.MenuRoot).name == entry }
        m.performItemClick(m.getChildAt(position - m.firstVisiblePosition), position, m.getItemIdAtPosition(position))
        return next(recreated()!!, EzrmsMainActivity::class.java)
    }

    /** The date picker dialog that [main] opened, and its day field. */
    protected fun datePicker(main: EzrmsMainActivity): Pair<DatePickerDialog, View> {
        waitFor { main.supportFragmentManager.fragments.any { it is DatePickerFragment } }
        val dialog = main.supportFragmentManager.fragments.filterIsInstance<DatePickerFragment>().first().dialog as DatePickerDialog
        return dialog to dialog.datePicker.findViewById(Resources.getSystem().getIdentifier("day", "id", "android"))
    }

    /** The server's answer to getKPI for hotel 101 and the days [from] until [to]. */
    protected fun serverKpiAnswer(from: Int, to: Int): String = URL("${server.baseUrl}/services/mobile/getKPI?login=" +
        "${URLEncoder.encode(EMAIL, "UTF-8")}&password=$PASSWORD&hotelID=101&fromID=$from&toID=$to").readText()

    /** The server's figures of [kpi] in its [unit]-th unit for the days [from] until [to]: comparison name -> entry. */
    @Suppress("UNCHECKED_CAST")
    protected fun serverKpi(kpi: String, unit: Int, from: Int, to: Int): Map<String, Map<String, Any>> {
        val json = Gson().fromJson(serverKpiAnswer(from, to), Map::class.java) as Map<String, Any>
        val kpis = (json["data"] as Map<String, Any>)["kpis"] as List<Map<String, Any>>
        val values = kpis.first { it["kpi"] == kpi }["values"] as List<Map<String, Any>>
        return (values[unit]["data"] as List<Map<String, Any>>).associateBy { it["name"] as String }
    }

    protected fun Map<String, Map<String, Any>>.value(name: String) = getValue(name)["value"] as String

    /** Every text shown under [root], in order. */
    protected fun texts(root: View): List<String> = when (root) {
        is TextView -> listOf(root.text.toString())
        is ViewGroup -> (0 until root.childCount).flatMap { texts(root.getChildAt(it)) }
        else -> emptyList()
    }

    companion object {
        const val EMAIL = "demo@example.com"
        const val PASSWORD = "password123"
        private const val PORT_KEY = "ezrms.test.port"
    }
}
