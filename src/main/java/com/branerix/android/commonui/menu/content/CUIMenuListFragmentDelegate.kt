/*
 * Gives a menu fragment its list layout, a LinearLayoutManager and a CUIMenuListAdapter. The
 * adapter is built once from the fragment's mNodes and the optional drag-start listener, then
 * cached in mAdapter and reused. refreshAndGetAdapter tells an existing adapter that the fragment
 * was recreated instead of building a new one.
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
 * The implementation of the list delegate.
 */
open class CUIMenuListFragmentDelegate<MN : CUIMenuNode, MR : CUIMenuRoot> constructor(
        protected val fragment: CUIMenuFragmentBase<MN, MR, CUIMenuListViewHolder, CUIMenuListViewHolder>,
        protected val dragStartListener: CUIMenuListViewHolder.DragStartListener? = null) : CUIIMenuFragmentDelegate<CUIMenuListAdapter<MN, MR>> {
	protected var mAdapter: CUIMenuListAdapter<MN, MR>? = null

	override fun getLayout(): Int {
			return R.layout.cui_menu_list_fragment
		}

	override fun createLayoutManager(): RecyclerView.LayoutManager {
		// Needs the fragment to be attached, because activity!! throws when it is null.
		return LinearLayoutManager(fragment.activity!!)
	}

	/**
	 * Open for subclasses to supply a different adapter. getAdapter calls it only while mAdapter
	 * is null.
	 */
	protected open fun createAdapter(): CUIMenuListAdapter<MN, MR> {
		return CUIMenuListAdapter(fragment, fragment.mNodes, dragStartListener)
	}

	override fun getAdapter(): CUIMenuListAdapter<MN, MR> {
		var adapter = mAdapter
		if (adapter == null) {
			adapter = createAdapter()
			mAdapter = adapter
		}

		return adapter
	}

	override fun refreshAndGetAdapter(): CUIMenuListAdapter<MN, MR> {
		// With no cached adapter this falls through to getAdapter, which creates one without
		// calling onFragmentRecreated.
		mAdapter?.let {
			it.onFragmentRecreated()
			return it
		}
		return getAdapter()
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		// No implementation
	}
}
