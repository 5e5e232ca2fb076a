package com.branerix.ezrms

import android.view.View
import android.widget.EditText
import com.branerix.ezrms.activity.EzrmsLoginActivity
import com.branerix.ezrms.prefs.Session
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class LoginTest : AppTestBase() {
    @Test
    fun goodCredentialsStoreTheSessionAndOpenTheMainScreen() {
        val main = login()
        val session = Session(app)
        assertTrue(session.isAuthenticated)
        assertEquals(EMAIL, session.email)
        assertEquals("Demo Manager", session.name)
        assertTrue(main.findViewById<View>(1) != null)
    }
}
