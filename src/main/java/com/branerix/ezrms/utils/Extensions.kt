/*
 * Adds the second call style for helpers declared elsewhere: plain-function wrappers for
 * extensions, and extension wrappers for plain functions. Every wrapper only forwards its
 * arguments unchanged and returns the delegate's result. The file also defines reversed, a
 * key/value swap used to build ServerUtils.serverAddressToId.
 */
package com.branerix.ezrms.utils

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.RadioButton
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment

import com.google.firebase.analytics.FirebaseAnalytics
import com.prolificinteractive.materialcalendarview.CalendarDay

import java.util.HashMap

import org.joda.time.DateTime

/**
 * Swaps keys and values into a new HashMap. If two keys share a value, the entry iterated last
 * overwrites the earlier one, so only one key survives; for example, {A=1, B=1} becomes {1=B} in
 * iteration order. An empty map yields an empty HashMap.
 */
fun <K, V> Map<K, V>.reversed(): HashMap<V, K> {
    val reversedMap = HashMap<V, K>()
    for (entry in this)
        reversedMap.put(entry.value, entry.key)
    return reversedMap
}

// The other call form of utilities declared elsewhere (plain function <-> extension), as callers use it.
fun Int?.fromEzDate(): DateTime = fromEzDate(this)

fun toEzDateID(date: DateTime): Int = date.toEzDateID()

fun toCalendarDay(date: DateTime): CalendarDay = date.toCalendarDay()

fun View?.modifyLoadingPanel(visibility: Int): Unit = modifyLoadingPanel(this, visibility)

fun View?.buttonEffect(): Unit? = buttonEffect(this)

/**
 * The return type is Unit? because it mirrors the Fragment extension's own return type.
 */
fun showTopSnackBar(fragment: Fragment, @StringRes messageId: Int, snackType: SnackType): Unit? =
    fragment.showTopSnackBar(messageId, snackType)

/**
 * Forwards all eight styling arguments in the same order to the Activity extension; width and
 * height stay nullable through the call.
 */
fun createTextView(
    activity: Activity, ctx: Context?, text: CharSequence?, gravity: Int, @ColorRes textColor: Int,
    width: Int?, height: Int?, fontSize: Float, isBold: Boolean
): TextView = activity.createTextView(ctx, text, gravity, textColor, width, height, fontSize, isBold)

fun createSegmentedButton(activity: Activity, segContext: Context, label: String, id: Int, width: Int): RadioButton =
    activity.createSegmentedButton(segContext, label, id, width)

fun createSegmentedButton(fragment: Fragment, segContext: Context, label: String, id: Int, width: Int): RadioButton =
    fragment.createSegmentedButton(segContext, label, id, width)

fun registerScreenView(activity: Activity, screenName: ScreenNames, firebaseAnalytics: FirebaseAnalytics): Unit =
    activity.registerScreenView(screenName, firebaseAnalytics)

fun registerScreenView(fragment: Fragment, screenName: ScreenNames, firebaseAnalytics: FirebaseAnalytics): Unit =
    fragment.registerScreenView(screenName, firebaseAnalytics)

fun registerButtonPress(context: Context, buttonName: ButtonNames, firebaseAnalytics: FirebaseAnalytics): Unit =
    context.registerButtonPress(buttonName, firebaseAnalytics)

fun registerButtonPress(context: Context, buttonName: String, firebaseAnalytics: FirebaseAnalytics): Unit =
    context.registerButtonPress(buttonName, firebaseAnalytics)
