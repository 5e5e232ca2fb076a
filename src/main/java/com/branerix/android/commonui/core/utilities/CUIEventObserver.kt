package com.branerix.android.commonui.core.utilities

import androidx.lifecycle.Observer

/**
 * An [Observer] for [CUIEvent]s.
 *
 * For example:
 *
 * [livedata.observe(this, CUIEventObserver { data ->
 *      // implement code
 * })]
 */
class CUIEventObserver<T>(
        private val onUnhandledEventListener: (T) -> Unit
) : Observer<CUIEvent<T>> {

    /**
     * Null events, handled events and null payloads never reach the listener.
     */
    override fun onChanged(event: CUIEvent<T>?) {
        event?.getDataIfNotHandled()?.let {
            onUnhandledEventListener.invoke(it)
        }
    }
}
