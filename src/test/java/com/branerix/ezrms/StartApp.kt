package com.branerix.ezrms

import android.app.Activity
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.branerix.ezrms.activity.AnalyticsActivity
import com.branerix.ezrms.activity.EzrmsLoginActivity
import com.branerix.ezrms.activity.EzrmsMainActivity
import com.branerix.ezrms.activity.EzrmsSettingsActivity
import com.branerix.ezrms.anko.HotelSelectionUI
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * Starts the app as a user does on first launch and prints what each screen shows: the server stand-in on
 * loopback with the DEV entry pointed at it (AppTestBase), the launcher EzrmsLoginActivity under Robolectric,
 * the analytics question, the server id DEV set through Settings, and a login (the demo user unless
 * -Dezrms.user and -Dezrms.password are given). Not named *Test, so `mvn test` leaves it out; run it with
 * `mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false`.
 */
class StartApp : AppTestBase() {
    @Test
    fun start() {
        println("Server stand-in listening on ${server.baseUrl} (DEV)")
        val first = start(EzrmsLoginActivity::class.java).get()
        val asked = shadowOf(first).nextStartedActivityForResult
        val analytics = Robolectric.buildActivity(AnalyticsActivity::class.java, asked.intent).setup().get()
        show("Analytics question (answered with Continue)", analytics)
        analytics.findViewById<View>(R.id.analytics_continue_button).performClick()
        shadowOf(first).receiveResult(asked.intent, shadowOf(analytics).resultCode, shadowOf(analytics).resultIntent)

        val login = next(first, EzrmsLoginActivity::class.java)
        login.findViewById<View>(EzrmsLoginActivity.settings_button).performClick()
        val settings = next(login, EzrmsSettingsActivity::class.java)
        firstEditText(settings.window.decorView).setText("DEV")
        show("Settings (server id DEV typed, then saved)", settings)
        shadowOf(settings).clickMenuItem(R.id.save)

        val form = next(settings, EzrmsLoginActivity::class.java)
        show("Login", form)
        val user = System.getProperty("ezrms.user", EMAIL)
        form.findViewById<EditText>(EzrmsLoginActivity.userid).setText(user)
        form.findViewById<EditText>(EzrmsLoginActivity.password).setText(System.getProperty("ezrms.password", PASSWORD))
        show("Login (filled in, then Sign in)", form)
        form.findViewById<View>(EzrmsLoginActivity.userid_sign_in_button).performClick()
        // the progress wheel shows until the server has answered
        waitFor { form.findViewById<View>(EzrmsLoginActivity.login_progress).visibility != View.VISIBLE }
        if (!form.isFinishing) {
            show("Login refused", form)
            return
        }
        val main = next(form, EzrmsMainActivity::class.java)
        // the main screen opens on the user's hotels: wait until the list has come from the server
        waitFor { (main.findViewById<RecyclerView>(HotelSelectionUI.hs_rv_hotels)?.childCount ?: 0) > 0 }
        show("Main screen", main)
    }

    private fun show(title: String, activity: Activity) {
        println("== $title ==")
        lines(activity.window.decorView).filter { it.isNotBlank() }.forEach { println("  $it") }
    }

    /** The texts shown under [root]; a field as "[hint: text]" (a password as stars). */
    private fun lines(root: View): List<String> = when {
        root.visibility != View.VISIBLE -> emptyList()
        root is EditText -> listOf("[" + (root.hint?.let { "$it: " } ?: "") +
            (if (root.inputType and InputType.TYPE_MASK_VARIATION == InputType.TYPE_TEXT_VARIATION_PASSWORD) "*".repeat(root.length()) else root.text) + "]")
        root is TextView -> listOf(root.text.toString())
        root is ViewGroup -> (0 until root.childCount).flatMap { lines(root.getChildAt(it)) }
        else -> emptyList()
    }

    private fun firstEditText(root: View): EditText = when (root) {
        is EditText -> root
        is ViewGroup -> (0 until root.childCount).mapNotNull { runCatching { firstEditText(root.getChildAt(it)) }.getOrNull() }.first()
        else -> throw NoSuchElementException()
    }
}
