/*
 * Shows the tooltip on click; a null builder throws NullPointerException here.
 */
package com.branerix.ezrms.fragment

import android.view.View
import com.tooltip.Tooltip

class MultiLineTextViewClickListener(private val tooltip: Tooltip.Builder?) : View.OnClickListener {
    override fun onClick(v: View?) {
        tooltip!!.show()
    }
}
