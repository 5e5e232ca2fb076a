/*
 * Adapter for a list of string labels that styles each row's TextView. The background comes from
 * the fixedColor of the RecosInputValue at the same position. Rows get 8dp left padding and
 * 12-size centered text.
 */
package com.branerix.ezrms.fragment

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.branerix.ezrms.data.ez.RecosInputValue
import org.jetbrains.anko.dip

class ListViewDialogAdapter(val values: List<RecosInputValue>?, val displayContext: Context, items: ArrayList<*>, context: Context, resource: Int, objects: List<String>) : ArrayAdapter<String>(context, resource, objects as List<String>) {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val origin = super.getView(position, convertView, parent)

        // The cast needs a resource layout whose root is a TextView.
        val view = (origin as TextView)
        // Looks up values by the row's position, so it must line up with objects.
        val color = values?.get(position)?.fixedColor
        view.setBackgroundColor(Color.parseColor(color))
        view.setPadding(displayContext.dip(8), 0, 0, 0)
        view.textSize = 12.0f
        view.gravity = Gravity.CENTER
        return view
    }
}
