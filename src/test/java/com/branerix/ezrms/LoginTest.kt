/*
 * Covers the login form, the server-id settings, the first-launch analytics question and the clear
 * icon of the login field, under Robolectric. Tests either log in through login() or start
 * EzrmsLoginActivity themselves and drive its views. They then check what Session or
 * getServerHostKey holds and which activity was started next.
 */
package com.branerix.ezrms

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Switch
import androidx.appcompat.widget.Toolbar
import com.branerix.ezrms.activity.AnalyticsActivity
import com.branerix.ezrms.activity.EzrmsLoginActivity
import com.branerix.ezrms.activity.EzrmsMainActivity
import com.branerix.ezrms.activity.EzrmsSettingsActivity
import com.branerix.ezrms.prefs.Session
import com.branerix.ezrms.utils.getServerHostKey
import com.branerix.ezrms.utils.setServerHostKey
import com.branerix.ezrms.view.EditTextField
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class LoginTest : AppTestBase() {
    @Test
    fun goodCredentialsStoreTheSessionAndOpenTheMainScreen() {
        val main = login()
        val session = Session(app)
        assertTrue(session.isAuthenticated)
        assertEquals(EMAIL, session.email)
        assertEquals("Demo Manager", session.name)
        assertEquals(PASSWORD, session.password)
        assertEquals(1, session.version)
        // Besides the credentials, the session keeps the server's name and version for the user,
        // and the main screen is up.
        assertTrue(main.findViewById<View>(1) != null)
    }

    @Test
    fun theFormRefusesAnEmptyIdAndAShortPassword() {
        onDevServer()
        val login = start(EzrmsLoginActivity::class.java).get()
        val id = login.findViewById<EditText>(EzrmsLoginActivity.userid)
        val pwd = login.findViewById<EditText>(EzrmsLoginActivity.password)
        val signIn = login.findViewById<Button>(EzrmsLoginActivity.userid_sign_in_button)

        assertFalse(signIn.isEnabled)
        // performClick runs the click handler even though the button is disabled, and the handler
        // flags the id field as required.
        signIn.performClick()
        assertEquals(app.getString(R.string.error_field_required), id.error?.toString())

        id.setText(EMAIL)
        // Text in the id field alone enables the button.
        assertTrue(signIn.isEnabled)
        pwd.setText("abc")
        signIn.performClick()
        assertNull(id.error)
        // A three-character password fails the form's check. The id error clears, the password
        // gets its error and the focus, the form stays visible and no activity starts.
        assertEquals(app.getString(R.string.error_invalid_password), pwd.error?.toString())
        assertTrue(pwd.hasFocus())
        assertEquals(View.VISIBLE, login.findViewById<View>(EzrmsLoginActivity.login_form).visibility)
        assertNull(shadowOf(login).nextStartedActivity)
        assertFalse(Session(app).isAuthenticated)
    }

    @Test
    fun aWrongPasswordAndAnUnknownHostShowTheirMessages() {
        onDevServer()
        val login = start(EzrmsLoginActivity::class.java).get()
        val signIn = login.findViewById<Button>(EzrmsLoginActivity.userid_sign_in_button)
        login.findViewById<EditText>(EzrmsLoginActivity.userid).setText(EMAIL)
        login.findViewById<EditText>(EzrmsLoginActivity.password).setText("wrong-password")
        signIn.performClick()
        waitFor { app.getString(R.string.error_login) in shown(login) }
        // After the error the button offers to try again.
        waitFor { signIn.text == app.getString(R.string.action_try_again) }
        assertFalse(Session(app).isAuthenticated)

        // an empty answer is refused as a wrong password is
        val empty = start(EzrmsLoginActivity::class.java).get()
        // A fresh screen is used, so the first screen's error text cannot satisfy the wait below.
        empty.findViewById<EditText>(EzrmsLoginActivity.userid).setText(EMAIL)
        empty.findViewById<EditText>(EzrmsLoginActivity.password).setText(PASSWORD)
        onlyAnswer {
            empty.findViewById<View>(EzrmsLoginActivity.userid_sign_in_button).performClick()
            waitFor { app.getString(R.string.error_login) in shown(empty) }
        }
        assertFalse(Session(app).isAuthenticated)

        // no server id yet: the first server tried is the fixed BT address, which no resolver knows
        setServerHostKey(app, "")
        val again = start(EzrmsLoginActivity::class.java).get()
        again.findViewById<EditText>(EzrmsLoginActivity.userid).setText(EMAIL)
        again.findViewById<EditText>(EzrmsLoginActivity.password).setText(PASSWORD)
        again.findViewById<View>(EzrmsLoginActivity.userid_sign_in_button).performClick()
        waitFor { app.getString(R.string.error_unable_to_connect_hostname) in shown(again) }
        assertNull(shadowOf(again).nextStartedActivity)
        // The failed connection leaves the stored server id as it was set above.
        assertEquals("", getServerHostKey(app))
    }

    @Test
    fun aStoredLoginGoesStraightToTheMainScreen() {
        login()
        val login = start(EzrmsLoginActivity::class.java).get()
        // With the session stored by login(), the login screen finishes at once and starts the
        // main screen.
        assertTrue(login.isFinishing)
        assertEquals(EzrmsMainActivity::class.java.name, shadowOf(login).nextStartedActivity.component?.className)
    }

    @Test
    fun settingsStoreAKnownServerIdAndRefuseAnUnknownOne() {
        onDevServer()
        setServerHostKey(app, "")
        val login = start(EzrmsLoginActivity::class.java).get()
        login.findViewById<View>(EzrmsLoginActivity.settings_button).performClick()
        val settings = next(login, EzrmsSettingsActivity::class.java)
        // The field and the toolbar are found by type.
        val field = find(settings.window.decorView, EditText::class.java)
        val menu = find(settings.window.decorView, Toolbar::class.java).menu
        // Save is hidden until text is typed.
        assertFalse(menu.findItem(R.id.save).isVisible)

        field.setText("nowhere")
        assertTrue(menu.findItem(R.id.save).isVisible)
        menu.performIdentifierAction(R.id.save, 0)
        // An unknown id shows serverIdNotFound, keeps the screen open and stores nothing.
        waitFor { app.getString(R.string.serverIdNotFound) in shown(settings) }
        assertFalse(settings.isFinishing)
        assertEquals("", getServerHostKey(app))

        field.setText("dev")
        menu.performIdentifierAction(R.id.save, 0)
        // The id typed as "dev" is stored upper-cased.
        assertEquals("DEV", getServerHostKey(app))
        assertTrue(settings.isFinishing)
        // Saving a known id finishes settings and starts the login screen again.
        next(settings, EzrmsLoginActivity::class.java)
    }

    @Test
    fun theAnalyticsChoiceOfTheFirstLaunchComesBackAndIsStored() {
        val login = start(EzrmsLoginActivity::class.java).get()
        // On first launch the login screen starts AnalyticsActivity for a result.
        val asked = shadowOf(login).nextStartedActivityForResult
        assertEquals(AnalyticsActivity::class.java.name, asked.intent.component?.className)

        // Built from the asked intent, so its result can be delivered back to the login screen.
        val analytics = Robolectric.buildActivity(AnalyticsActivity::class.java, asked.intent).setup().get()
        val switch = analytics.findViewById<Switch>(R.id.analytics_switch)
        // Analytics is on by default, and the click turns it off.
        assertTrue(switch.isChecked)
        switch.performClick()
        analytics.findViewById<View>(R.id.analytics_continue_button).performClick()
        assertTrue(analytics.isFinishing)
        val result = shadowOf(analytics)
        assertEquals(AnalyticsActivity.ANALYTICS_RESULT_CODE, result.resultCode)

        // Delivers the result as the system would, after which the session records that the
        // question was asked and that the answer was off.
        shadowOf(login).receiveResult(asked.intent, result.resultCode, result.resultIntent)
        val session = Session(app)
        assertTrue(session.analyticsAsked())
        assertFalse(session.analyticsEnabled())
        // login restarts and does not ask again
        val restarted = next(login, EzrmsLoginActivity::class.java)
        // Drains every activity started for a result until null. None of them may be the analytics
        // screen.
        val startedForResult = generateSequence { shadowOf(restarted).nextStartedActivityForResult }
        assertFalse(startedForResult.any { it.intent.component?.className == AnalyticsActivity::class.java.name })
    }

    @Test
    fun theClearIconClearsTheFieldAndWithoutItTheFieldsEdgeKeepsTheText() {
        onDevServer()
        val id = start(EzrmsLoginActivity::class.java).get().findViewById<EditTextField>(EzrmsLoginActivity.userid)
        fun drawn() = id.apply {
            // Measures, lays out and draws the field at 600 by 120 so its padding, which includes
            // the clear icon's room, is computed.
            measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY))
            layout(0, 0, 600, 120)
            draw(Canvas(Bitmap.createBitmap(600, 120, Bitmap.Config.ARGB_8888)))
        }
        // An ACTION_UP at x, in the vertical middle of the field (60 of 120).
        fun liftAt(x: Float) = id.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 60f, 0))
        id.setText(EMAIL)
        id.setClearButtonMode(EditTextField.ClearButtonMode.NEVER)
        // With the icon never shown the right padding is still positive, and lifting inside it
        // (600 - edge / 2) leaves the text.
        val edge = drawn().paddingRight
        assertTrue(edge > 0)
        liftAt(600f - edge / 2f)
        assertEquals(EMAIL, id.text.toString())

        id.setClearButtonMode(EditTextField.ClearButtonMode.ALWAYS)
        // With ALWAYS the icon widens the padding, and the same point now falls on it and clears
        // the text.
        assertTrue(drawn().paddingRight > edge)
        liftAt(600f - edge / 2f)
        assertEquals("", id.text.toString())
    }

    /** The texts of the whole window, snackbars included. */
    private fun shown(activity: Activity): List<String> = texts(activity.window.decorView)

    /**
     * Depth-first search that checks root before its children. runCatching turns a subtree without
     * a match into null, so the search moves on, and first() on an exhausted sequence throws
     * NoSuchElementException.
     */
    private fun <T : View> find(root: View, type: Class<T>): T = when {
        type.isInstance(root) -> type.cast(root)
        root is ViewGroup -> (0 until root.childCount).asSequence().mapNotNull {
            runCatching { find(root.getChildAt(it), type) }.getOrNull()
        }.first()
        else -> throw NoSuchElementException(type.name)
    }
}
