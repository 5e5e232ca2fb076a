package com.branerix.android.commonui.core.utilities

/**
 * Wraps data that should be handled only once.
 */
class CUIEvent<out T>(
        val data: T
) {
    /**
     * An event has been handled if [getDataIfNotHandled] has already returned the event's
     * data.
     */
    private var eventHandled = false

    /**
     * Returns the event data if it has not already been returned from [getDataIfNotHandled].
     * Otherwise, returns null.
     */
    fun getDataIfNotHandled(): T? {
        // Only the first call returns data. If data itself is null, that call is indistinguishable
        // from an already handled event.
        return if (eventHandled) {
            null
        } else {
            eventHandled = true
            data
        }
    }

    /**
     * Returns the data whether or not it has been returned from [getDataIfNotHandled] or not.
     */
    fun peekData(): T = data
}
