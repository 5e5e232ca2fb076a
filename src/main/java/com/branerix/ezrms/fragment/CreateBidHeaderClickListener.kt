package com.branerix.ezrms.fragment

import android.app.AlertDialog
import android.content.DialogInterface
import android.text.InputType
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import com.branerix.ezrms.R

class CreateBidHeaderClickListener(private val fragment: RecosPeriodFragment) : View.OnClickListener {

    override fun onClick(v: View?) {
        val mEdit = EditText(fragment.activity)
        // The field starts at "0" and is fully selected, so typing replaces it.
        mEdit.setText("0", TextView.BufferType.EDITABLE)
        mEdit.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        mEdit.selectAll()


        val alert = AlertDialog.Builder(fragment.activity)
        alert.setTitle(fragment.getString(R.string.recos_bid))
        alert.setView(mEdit)
                .setCancelable(true)
                .setNegativeButton(android.R.string.cancel, null)

        // The positive button writes this variable and the dismiss listener reads it. It starts as
        // an empty builder, so cancelling applies nothing.
        var operations = StringBuilder()
        // The label follows the same useLiteLayout switch that picks the date or category
        // title for a single bid.
        alert.setPositiveButton("Apply to all ${if(fragment.useLiteLayout) "days"
        else "Room Categories"}", object: DialogInterface.OnClickListener{
            override fun onClick(dialog: DialogInterface?, which: Int) {
                // This only builds the operations. Android runs the dismiss listener after this
                // handler returns, and that is where they are applied.
                operations = fragment.buildOperationsForBidHeader(mEdit)
            }
        })

        // Operations are applied once the dialog closes, only if the positive button produced any
        alert.setOnDismissListener(object :DialogInterface.OnDismissListener{
            override fun onDismiss(dialog: DialogInterface?) {
                if(operations.isNotEmpty())
                fragment.applyChanges(operations.toString())
            }
        })

        val dialog = alert.create()
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)

        dialog.show()

    }
}
