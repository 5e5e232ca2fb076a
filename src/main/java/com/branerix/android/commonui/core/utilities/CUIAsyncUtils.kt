package com.branerix.android.commonui.core.utilities

import android.app.Activity
import java.lang.ref.WeakReference

/**
 * Only execute an asynchronous task if the weak reference is still alive if executing [postExecute]
 *
 * @param T the type of object to use with [WeakReference]
 * @param Result the type of the result
 * @param doInBackground the task to execute on a background thread
 * @param postExecute the task to execute after [doInBackground] if still alive
 * @return the handle that identifies and cancels the request
 */
fun <T, Result> T.async(doInBackground: (WeakReference<T>) -> Result, postExecute: ((WeakReference<T>, result: Result) -> Unit)? = null): CUIAsynchronousHandle {
    // Only a weak reference to the receiver is handed to both blocks, so the task does not keep it
    // alive.
    return CUIAsynchronousHandle(CustomAsyncTask(WeakReference(this), doInBackground, postExecute).execute())
}

/**
 * Check to see if a [androidx.fragment.app.Fragment] or an [Activity] is in the correct state to modify the UI
 */
internal fun Any?.isInCorrectState(): Boolean {
    // A null receiver, including a cleared weak reference, never counts as ready.
    return this?.let {
        if (it is Activity) {
            !it.isFinishing
        } else if (it is androidx.fragment.app.Fragment) {
            it.isAdded
        } else {
            @Suppress("DEPRECATION")
            if (it is android.app.Fragment) {
                it.isAdded
            } else {
                // Objects other than activities and fragments always pass.
                true
            }
        }
    } ?: false
}
