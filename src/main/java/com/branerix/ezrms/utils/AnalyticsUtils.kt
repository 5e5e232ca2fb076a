/*
 * Extension functions that report login results, screen views, button presses, analytics opt-in
 * changes and sign-out to Firebase Analytics. Each function that logs first reads
 * Session(applicationContext).analyticsEnabled() and sends nothing when that is false. The
 * Fragment and ButtonNames overloads only forward to the Activity and String versions.
 */
package com.branerix.ezrms.utils

import android.app.Activity
import android.content.Context
import android.os.Bundle

import androidx.annotation.StringRes
import androidx.fragment.app.Fragment

import com.google.firebase.analytics.FirebaseAnalytics
import com.branerix.ezrms.data.ServerResponse
import com.branerix.ezrms.prefs.Session

fun Activity.registerLoginSuccess(login: ServerResponse.Login, firebaseAnalytics: FirebaseAnalytics) {
    if (Session(applicationContext).analyticsEnabled()) {
        firebaseAnalytics.setUserProperty("group_id", login.user?.userType)
        firebaseAnalytics.setUserProperty("affiliation",
            if (login.user?.email?.endsWith("corp.example") == true)
                CustomEvents.Values.INTERNAL
            else
                CustomEvents.Values.EXTERNAL
        )
        val bundle = Bundle()
        // The host key lets login events be grouped by server.
        bundle.putString(CustomEvents.Events.HOST, getServerHostKey(this))
        bundle.putBoolean("success", true)
        firebaseAnalytics.logEvent("login", bundle)
    }
}

/**
 * Failures share the "login" event name with success, so both outcomes can be compared in one
 * event through the "success" flag.
 */
fun Activity.registerLoginFailure(@StringRes messageId: Int, firebaseAnalytics: FirebaseAnalytics) {
    if (Session(applicationContext).analyticsEnabled()) {
        val bundle = Bundle()
        bundle.putString(CustomEvents.Events.HOST, getServerHostKey(this))
        bundle.putBoolean("success", false)
        // The resource id is turned into its text here, so the logged message depends on the
        // device locale.
        bundle.putString(CustomEvents.Events.MESSAGE, getString(messageId))
        firebaseAnalytics.logEvent("login", bundle)
    }
}

fun Fragment.registerScreenView(screenName: ScreenNames, firebaseAnalytics: FirebaseAnalytics) {
    // A fragment that is not attached has no activity, so nothing is logged.
    activity?.registerScreenView(screenName, firebaseAnalytics)
}

fun Activity.registerScreenView(screenName: ScreenNames, firebaseAnalytics: FirebaseAnalytics) {
    if (Session(applicationContext).analyticsEnabled()) {
        val bundle = Bundle()
        bundle.putString("contentType", screenName.toString())
        firebaseAnalytics.logEvent(CustomEvents.Values.SCREEN, bundle)
    }
}

fun Context.registerButtonPress(buttonName: ButtonNames, firebaseAnalytics: FirebaseAnalytics) {
    registerButtonPress(buttonName.toString(), firebaseAnalytics)
}

fun Context.registerButtonPress(buttonName: String, firebaseAnalytics: FirebaseAnalytics) {
    if (Session(applicationContext).analyticsEnabled()) {
        val bundle = Bundle()
        bundle.putString("contentType", buttonName)
        firebaseAnalytics.logEvent(CustomEvents.Values.BUTTON, bundle)
    }
}

fun Context.registerAnalyticsEvent(analyticsEnabled: Boolean, firebaseAnalytics: FirebaseAnalytics) {
    // The stored setting is read here, not the parameter. If the caller saves a "disabled" choice
    // before calling this, the choice is not logged.
    if (Session(applicationContext).analyticsEnabled()) { // only register if analytics was already enabled
        val bundle = Bundle()
        bundle.putBoolean(CustomEvents.Events.ANALYTICS_ENABLED, analyticsEnabled)
        firebaseAnalytics.logEvent(CustomEvents.Events.ANALYTICS_CHOICE, bundle)
    }
}

fun Context.registerSignOutEvent(firebaseAnalytics: FirebaseAnalytics) {
    if (Session(applicationContext).analyticsEnabled()) {
        val bundle = Bundle()
        // Records which server host the user signed out from.
        bundle.putString(CustomEvents.Events.HOST, getServerHostKey(this))
        firebaseAnalytics.logEvent(CustomEvents.Events.LOGOUT, bundle)
    }
}
