/*
 * Opens a price-entry dialog for one room category and date when a view is clicked. Confirming
 * with non-empty input builds a PRICEC operation through the fragment. When the dialog is
 * dismissed, a non-empty operation is logged as a price button press and passed to
 * fragment.applyChanges.
 */
package com.branerix.ezrms.fragment

import android.app.AlertDialog
import android.content.DialogInterface
import android.text.InputType
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView

import com.branerix.ezrms.R
import com.branerix.ezrms.data.RecoType
import com.branerix.ezrms.data.ez.Criteria
import com.branerix.ezrms.utils.ButtonNames
import com.branerix.ezrms.utils.fromEzDate
import com.branerix.ezrms.utils.registerButtonPress

/**
 * Pop-up window for price confirmation
 */
internal class PriceCClickListener(
    private val fragment: RecosPeriodFragment,
    private val ezDateId: Int,
    private val roomCat: Criteria,
    private val priceC: String,
    private val systemId: Int
) : View.OnClickListener {

    /**
     * A field rather than a local, so that the positive-button and dismiss lambdas share it across
     * the dialog's lifetime.
     */
    private var operation = ""

    override fun onClick(view: View?) {
        // The title shows the formatted date when useLiteLayout holds, otherwise the room
        // category label.
        val title =
            "${fragment.getString(R.string.recos_pricec)} - ${if (fragment.useLiteLayout) fragment.formatDateDialog(fromEzDate(ezDateId)) else roomCat.label}"

        // price input field
        val input = EditText(fragment.activity)
        // Prefilling the current price and then selecting all of it lets the first keystroke
        // replace it.
        input.setText(priceC, TextView.BufferType.EDITABLE)
        // Allows digits and a decimal point.
        input.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        input.selectAll()

        val builder = AlertDialog.Builder(fragment.activity)
        builder.setTitle(title)
        builder.setView(input)
            .setCancelable(true)
        builder.setNegativeButton(android.R.string.cancel, null)
        // AlertDialog calls this handler before dismissing, so operation is already set when the
        // dismiss listener checks it.
        builder.setPositiveButton(android.R.string.yes, DialogInterface.OnClickListener { di, i ->
            val digits = input.text.toString()
            if (digits.isNotEmpty())
                operation = fragment.buildOperation(
                    RecoType.PRICEC, ezDateId, digits, roomCat.id.toInt(), systemId
                )
        })
        builder.setOnDismissListener(DialogInterface.OnDismissListener { di ->
            if (operation.length > 0) {
                fragment.activity?.let { registerButtonPress(it, ButtonNames.RECO_PRICE, fragment.firebaseAnalytics) }
                fragment.applyChanges(operation)
            }
        })
        val alert = builder.create()
        // Asks for the soft keyboard to be visible as soon as the dialog opens.
        alert.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        alert.show()
    }
}
