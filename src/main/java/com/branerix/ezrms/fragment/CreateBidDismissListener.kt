/*
 * On dismissal of the dialog, applies the operation held by the shared CreateBidClickListener when
 * it is not empty, after registering a RECO_BID button press.
 */
package com.branerix.ezrms.fragment

import android.content.DialogInterface

import com.branerix.ezrms.utils.ButtonNames
import com.branerix.ezrms.utils.registerButtonPress

internal class CreateBidDismissListener(
    private val outer: CreateBidClickListener
) : DialogInterface.OnDismissListener {

    override fun onDismiss(dif: DialogInterface?) {
        if (outer.operation.length > 0) {
            // Without an activity the press goes unregistered, but the changes still apply.
            outer.fragment.activity?.let { registerButtonPress(it, ButtonNames.RECO_BID, outer.fragment.firebaseAnalytics) }
            outer.fragment.applyChanges(outer.operation.toString())
        }
    }
}
