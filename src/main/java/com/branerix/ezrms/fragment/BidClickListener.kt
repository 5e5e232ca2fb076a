/*
 * Opens a number dialog when a bid cell is clicked, titled with the bid label and either the
 * cell's date or its room category. The positive button gets a BidConfirmListener holding the
 * EditText, and the dismiss listener runs on every close of the dialog. Both listeners receive
 * this object, so they reach the same mutable operation reference and the fragment.
 */
package com.branerix.ezrms.fragment

import android.app.AlertDialog
import android.text.InputType
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import com.branerix.ezrms.R
import com.branerix.ezrms.data.ez.Criteria
import com.branerix.ezrms.utils.fromEzDate
import kotlin.jvm.internal.Ref

/**
 * Bid cell click: a number dialog whose OK builds the operation (BidConfirmListener) and whose
 * dismissal applies it (BidDismissListener).
 */
class BidClickListener(val fragment: RecosPeriodFragment,
                       val ezDateId: Int,
                       val roomCat: Criteria,
                       val value: String,
                       val operation: Ref.ObjectRef<String>,
                       val systemId: Int) : View.OnClickListener {

    override fun onClick(v: View?) {
        // In the lite layout the title shows the cell's date, converted from its ez date id,
        // instead of the room category label.
        val cat = if (fragment.useLiteLayout) fragment.formatDateDialog(fromEzDate(ezDateId))
        else roomCat.label

        val mEdit = EditText(fragment.activity)
        mEdit.setText(value, TextView.BufferType.EDITABLE)
        // The decimal flag lets a fractional bid such as 12.5 be typed; selectAll makes typing
        // replace the preset value.
        mEdit.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        mEdit.selectAll()

        val alert = AlertDialog.Builder(fragment.activity)
        alert.setTitle("${fragment.getString(R.string.recos_bid)} - $cat")
        alert.setView(mEdit)
                .setCancelable(true)
                .setNegativeButton(android.R.string.cancel, null)
        alert.setPositiveButton(android.R.string.yes, BidConfirmListener(this, mEdit))
        alert.setOnDismissListener(BidDismissListener(this))

        val dialog = alert.create()
        // Asks for the soft keyboard to open with the dialog so the number can be typed at once.
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        dialog.show()
    }
}
