/*
 * Stores the tapped position in a shared IntRef, where whoever created it can read it, and shows
 * that row as checked in the ListView.
 */
package com.branerix.ezrms.fragment

import android.view.View
import android.widget.AdapterView
import android.widget.ListView

import kotlin.jvm.internal.Ref

/**
 * Mark selected item.
 */
internal class ItemSelectListener(
    private val selectedPosition: Ref.IntRef,
    private val list: ListView
) : AdapterView.OnItemClickListener {

    override fun onItemClick(p: AdapterView<*>?, v: View?, position: Int, id: Long) {
        selectedPosition.element = position
        list.setItemChecked(position, true)
    }
}
