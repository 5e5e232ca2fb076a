/*
 * Runs a lambda on an AsyncTask background thread and hands the result to an optional callback
 * only when the weakly held target can take it. A lifecycle owner that is at least STARTED gets
 * the result at once. An owner that has not started gets it on its next ON_START, unless the task
 * was cancelled. Any other target must pass isInCorrectState, so a cleared reference drops the
 * result.
 */
package com.branerix.android.commonui.core.utilities

import android.os.AsyncTask
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import java.lang.ref.WeakReference

internal class CustomAsyncTask<T, Result>(private val ref: WeakReference<T>,
                                 private val doInBackground: (ref: WeakReference<T>) -> Result,
                                 private val postExecute: ((ref: WeakReference<T>, result: Result) -> Unit)? = null) : AsyncTask<Void, Void, Result>() {

    override fun doInBackground(vararg params: Void): Result {
        return doInBackground.invoke(ref)
    }

    override fun onPostExecute(result: Result) {
        postExecute?.let {
            val obj = ref.get()

            if(obj is LifecycleOwner) {
                if(obj.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                    it.invoke(ref, result)
                } else {
                    obj.lifecycle.addObserver(CustomLifecycleObserver(result, ref) { r, res -> if (!isCancelled) it.invoke(r, res) })
                }
            } else {
                if (obj.isInCorrectState()) {
                    it.invoke(ref, result)
                }
            }
        }
    }
}
