/*
 * Opens a numeric dialog to enter a bid for one date or room category. The field starts with the
 * current value. The positive button gets a CreateBidPositiveListener built from this listener and
 * the text field. The dialog's dismiss listener is a CreateBidDismissListener built from this
 * listener, so both can reach its fields.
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

class CreateBidClickListener(val fragment: RecosPeriodFragment,
                             val ezDateId: Int,
                             val roomCat: Criteria,
                             val value: String,
                             val systemId: Int) : View.OnClickListener {

    /**
     * A public, mutable builder that the positive and dismiss listeners can reach through this
     * listener.
     */
    var operation = StringBuilder()

    override fun onClick(v: View?) {
        val titleBuilder = StringBuilder()
        titleBuilder.append(fragment.getString(R.string.recos_bid))
        // The title suffix is the formatted date when useLiteLayout holds, otherwise the
        // room category label.
        val cat = if (fragment.useLiteLayout) fragment.formatDateDialog(ezDateId.fromEzDate())
        else roomCat.label
        titleBuilder.append(" - $cat")


        val mEdit = EditText(fragment.activity)
        mEdit.setText(value, TextView.BufferType.EDITABLE)
        mEdit.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        // The whole prefilled value is selected, so typing replaces it.
        mEdit.selectAll()

        val alert = AlertDialog.Builder(fragment.activity)
        alert.setTitle(titleBuilder.toString())
        alert.setView(mEdit)
                .setCancelable(true)
                .setNegativeButton(android.R.string.cancel, null)
        alert.setPositiveButton(android.R.string.yes, CreateBidPositiveListener(this, mEdit))

        alert.setOnDismissListener(CreateBidDismissListener(this))

        val dialog = alert.create()
        // Asks for the soft keyboard to show as soon as the dialog opens.
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        dialog.show()
    }


}
