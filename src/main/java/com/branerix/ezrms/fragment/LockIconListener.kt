/*
 * Shows a closed lock icon when the switch is checked and an open lock when it is not. The switch
 * is read from the ObjectRef on every call, so the ref must already hold a Switch or the cast
 * fails.
 */
package com.branerix.ezrms.fragment

import android.widget.CompoundButton
import android.widget.Switch

import com.branerix.ezrms.R

import kotlin.jvm.internal.Ref

/**
 * Replace unlock/lock icon
 */
internal class LockIconListener(
    private val switchRef: Ref.ObjectRef<*>
) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        val icon = if (isChecked) R.drawable.ic_lock else R.drawable.ic_lock_open
        (switchRef.element as Switch).setCompoundDrawablesRelativeWithIntrinsicBounds(icon, 0, 0, 0)
    }
}
