/*
 * Chart marker that, for each highlighted entry, writes the entry's attached data object as text
 * into tvContent of custom_marker_view before the base class refreshes the marker.
 */
package com.branerix.ezrms.view

import android.content.Context
import android.widget.TextView
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.highlight.Highlight
import com.branerix.ezrms.R

class XYMarkerView (context: Context) : MarkerView(context, R.layout.custom_marker_view) {
    private val tvContent: TextView = findViewById<TextView>(R.id.tvContent)

    override fun refreshContent(e: Entry, highlight: Highlight?) {
        tvContent.text = e.data.toString()
        super.refreshContent(e, highlight)
    }

}
