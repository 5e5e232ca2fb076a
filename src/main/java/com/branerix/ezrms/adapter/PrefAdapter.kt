/*
 * Shows a list of EzPrefDetail entries as cards, each with a label and a switch, and writes switch
 * changes back into each entry's value data. The data property hands list copies in and out, but
 * the copies share the same entries. Setting data does not notify the RecyclerView.
 */
package com.branerix.ezrms.adapter

import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.branerix.ezrms.anko.PrefCardUI
import com.branerix.ezrms.data.ez.EzPrefDetail
import org.jetbrains.anko.AnkoContext

class PrefAdapter(val activity: FragmentActivity) :
        RecyclerView.Adapter<PrefAdapter.ViewHolder>() {

    private var list: MutableList<EzPrefDetail> = mutableListOf()
    var data: List<EzPrefDetail>?
        get() = list.toList()
        set(value) {
            // A null assignment empties the current list in place instead of replacing it.
            when (value) {
                null -> clear()
                else -> list = value.toMutableList()
            }
        }

    fun clear() = list.clear()

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder{
        val view = PrefCardUI<PrefAdapter>().createView(AnkoContext.create(viewGroup.context, this))
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(vh: ViewHolder, position: Int) {
        vh.name.setText(list[position].label)
        val isOn = list[position].value?.data
        // The listener is installed before isChecked is set below. On a recycled holder, the
        // programmatic check change then reaches this row's entry, rewriting the value it already
        // holds, instead of the previous row's entry.
        vh.switch.setOnCheckedChangeListener { _, isChecked ->
            Log.d(this.javaClass.simpleName,
                    "${vh.name}: ${vh.switch.isChecked} / ${list[position].name}: ${list[position].value?.data}")
            list[position].value?.data = isChecked
        }
        // The toggle is only shown for preferences that carry a value
        when {
            isOn != null -> {
                vh.switch.isChecked = isOn
                vh.switch.visibility = View.VISIBLE
            }
            else -> {
                vh.switch.visibility = View.GONE
            }
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Both lookups rely on the ids that PrefCardUI assigns when the card is created in
         * onCreateViewHolder.
         */
        val name: TextView = view.findViewById(PrefCardUI.ks_name)
        val switch: Switch = view.findViewById(PrefCardUI.ks_toggle)
    }
}
