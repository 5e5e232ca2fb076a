/*
 * Supplies the large-list menu fragment with its layout, a vertical linear layout manager and a
 * single adapter instance. The adapter is created lazily on the first getAdapter call and cached
 * in mAdapter. After the fragment is recreated, refreshAndGetAdapter notifies the cached adapter
 * and reuses it instead of building a new one. When nothing is cached yet, it creates the adapter.
 */
package com.branerix.android.commonui.menu.content

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.branerix.android.commonui.menu.R
import com.branerix.android.commonui.menu.interfaces.CUIIMenuFragmentDelegate
import com.branerix.android.commonui.menu.model.CUIMenuNode
import com.branerix.android.commonui.menu.model.CUIMenuRoot

/**
 * A delegate for creating the large list menu fragment.
 *
 * @param fragment The fragment which this delegate implements.
 * @param dragStartListener A listener for drag & drop operations.
 */
open class CUIMenuLargeListFragmentDelegate<MN: CUIMenuNode, MR: CUIMenuRoot>
    (protected val fragment: CUIMenuFragmentBase<MN, MR, CUIMenuLargeListViewHolder, CUIMenuLargeListViewHolder>,
                 protected val dragStartListener: CUIMenuListViewHolder.DragStartListener? = null):
    CUIIMenuFragmentDelegate<CUIMenuLargeListAdapter<MN, MR>> {

    /**
     * Stays null until getAdapter or refreshAndGetAdapter first builds an adapter.
     */
    protected var mAdapter: CUIMenuLargeListAdapter<MN, MR>? = null

    override fun getLayout(): Int = R.layout.cui_menu_list_fragment

    override fun createLayoutManager(): RecyclerView.LayoutManager {
        // The !! throws if the fragment is not attached to an activity yet.
        return LinearLayoutManager(fragment.activity!!)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

    }

    /**
     * Subclasses can override this to supply their own adapter. It reads fragment.mNodes at
     * creation time.
     */
    protected open fun createAdapter() = CUIMenuLargeListAdapter(fragment, fragment.mNodes, dragStartListener)

    override fun getAdapter(): CUIMenuLargeListAdapter<MN, MR> {
        val adapter = mAdapter ?: createAdapter()
        mAdapter = adapter
        return adapter
    }

    override fun refreshAndGetAdapter(): CUIMenuLargeListAdapter<MN, MR> {
        val adapter = mAdapter
        return if(adapter != null) {
            adapter.onFragmentRecreated()
            adapter
        } else {
            getAdapter()
        }
    }
}
