package com.branerix.android.commonui.core.utilities

import android.os.AsyncTask

/**
 * Identifies one request started by
 * [async]. [cancel] cancels it: a running task is interrupted, and a result not yet delivered
 * (also one waiting for its lifecycle owner to start) is dropped.
 */
class CUIAsynchronousHandle internal constructor(private val task: AsyncTask<*, *, *>) {

    /**
     * Cancels the request; nothing happens for a request whose result was already delivered.
     */
    fun cancel() {
        task.cancel(true)
    }
}
