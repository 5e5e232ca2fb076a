/*
 * Detects when the whole app moves to the background by watching activity lifecycle callbacks. A
 * stop that follows a pause marks the app as possibly backgrounded and posts a check 500 ms later.
 * If no activity starts in the meantime, the check marks the app backgrounded and notifies each
 * registered listener. A later start cancels any pending check and, if the app was backgrounded,
 * reports how long it was away. The two background flags live in the companion and are shared by
 * all instances, while the pause flag, timestamp and listeners belong to each instance.
 */
package com.branerix.android.commonui.core.utilities

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock

class CUIAppInBackgroundDetector: Application.ActivityLifecycleCallbacks {

    companion object {
        private const val CHECK_DELAY_MILLIS: Long = 500

        /**
         * Static to stay in sync with other instances
         */
        var mAppIsInBackground: Boolean = false
            private set
        var mAppMightBeInBackground: Boolean = false
            private set
    }

    private var mActivityPaused: Boolean = false
    private var mAppInBackgroundSince: Long = 0
    /**
     * Handler() binds to the looper of the thread that creates this instance, so the delayed check
     * runs on that thread.
     */
    private val mBackgroundHandler = Handler()

    /**
     * A set, so registering the same listener twice adds it once and the second call returns
     * false.
     */
    private val mListeners: HashSet<CUIIAppInBackgroundListener> = HashSet()

    private val mBackgroundRunnable = Runnable {
        if (!mAppIsInBackground) {
            if (mActivityPaused) {
                mAppIsInBackground = true
                // Backdates the timestamp to when the stop was seen: a check firing at 10,500 ms
                // elapsed records 10,000.
                mAppInBackgroundSince = SystemClock.elapsedRealtime() - CHECK_DELAY_MILLIS
                for (listener in mListeners) {
                    listener.onAppInBackground()
                }
            }
        }
    }

    override fun onActivityPaused(activity: Activity?) {
        mActivityPaused = true
    }

    override fun onActivityResumed(activity: Activity?) {
        mActivityPaused = false
    }

    override fun onActivityStopped(activity: Activity?) {
        if (!mAppIsInBackground) {
            if (mActivityPaused) {
                mAppMightBeInBackground = true
                mBackgroundHandler.postDelayed(mBackgroundRunnable, CHECK_DELAY_MILLIS)
            }
        }
    }

    override fun onActivityStarted(activity: Activity?) {
        mAppMightBeInBackground = false
        // An activity start within the delay cancels the pending check, so the app stays in the
        // foreground.
        mBackgroundHandler.removeCallbacks(mBackgroundRunnable)
        if (mAppIsInBackground) {
            mAppIsInBackground = false
            val appInBackgroundMillis = SystemClock.elapsedRealtime() - mAppInBackgroundSince
            for (listener in mListeners) {
                listener.onAppInForeground(activity ?: throw NullPointerException(), appInBackgroundMillis)
            }
        }
    }

    fun registerListener(listener: CUIIAppInBackgroundListener): Boolean {
        return mListeners.add(listener)
    }

    fun unregisterListener(listener: CUIIAppInBackgroundListener): Boolean {
        return mListeners.remove(listener)
    }

    override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {
    }

    override fun onActivityDestroyed(activity: Activity?) {
    }

    override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {
    }

    interface CUIIAppInBackgroundListener {
        fun onAppInBackground()
        fun onAppInForeground(currentActivity: Activity, appInBackgroundMillis: Long)
    }

}
