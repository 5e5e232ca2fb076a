/*
 * Turns the typed digits into a BIDC operation on a positive click and stores it on the shared
 * listener, for CreateBidDismissListener to apply.
 */
package com.branerix.ezrms.fragment

import android.content.DialogInterface
import android.widget.EditText

import com.branerix.ezrms.data.RecoType

internal class CreateBidPositiveListener(
    private val outer: CreateBidClickListener,
    private val input: EditText
) : DialogInterface.OnClickListener {

    override fun onClick(dif: DialogInterface?, p1: Int) {
        val digits = input.text.toString()
        // Empty input leaves any earlier operation in place.
        if (digits.isNotEmpty())
            outer.operation = StringBuilder(outer.fragment.buildOperation(
                RecoType.BIDC, outer.ezDateId, digits, outer.roomCat.id.toInt(), outer.systemId
            ))
    }
}
