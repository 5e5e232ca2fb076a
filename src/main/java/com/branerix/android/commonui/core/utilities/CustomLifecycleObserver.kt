package com.branerix.android.commonui.core.utilities

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import java.lang.ref.WeakReference

/**
 * Delivers a pending result once the owner reaches the started state.
 */
internal class CustomLifecycleObserver<T, Result>(
                                          private val result: Result,
                                          private val ref: WeakReference<T>,
                                          private val postExecute: ((ref: WeakReference<T>, result: Result) -> Unit)) : LifecycleObserver {

    /**
     * Fires on ON_START while registered. If the owner never starts again, the result, which is
     * held strongly here, is never delivered.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        // Delivers before unregistering, so the callback runs once per registration.
        postExecute.invoke(ref, result)

        (ref.get() as? LifecycleOwner)?.let {
            // Stop observing once the result has been delivered
            it.lifecycle.removeObserver(this)
        }
    }
}
