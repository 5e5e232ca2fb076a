/*
 * Adapts menu nodes into large-list rows, building each view holder with the adapter itself as its
 * click listener. Taps and long presses resolve the row's adapter position back to a node and hand
 * both to the fragment. Binding extends the base class by adding a secondary description as the
 * date, a theme-dependent node color and a secondary type icon.
 */
package com.branerix.android.commonui.menu.content

import android.graphics.Point
import android.view.ViewGroup

import com.branerix.android.commonui.menu.R
import com.branerix.android.commonui.menu.interfaces.CUIMenuHolderListener
import com.branerix.android.commonui.menu.model.CUIMenuNode
import com.branerix.android.commonui.menu.model.CUIMenuNodeType
import com.branerix.android.commonui.menu.model.CUIMenuRoot

import kotlin.math.roundToInt

/**
 * An adapter implementation for the large list menu nodes.
 *
 * @param fragment The fragment backing this adapter.
 * @param nodes The initial set of menu nodes to display.
 * @param dragStartListener A listener for drag & drop operations.
 */
open class CUIMenuLargeListAdapter<MN: CUIMenuNode, MR: CUIMenuRoot>(
    fragment: CUIMenuFragmentBase<MN, MR, CUIMenuLargeListViewHolder, CUIMenuLargeListViewHolder>,
    nodes: List<MN>,
    private val dragStartListener: CUIMenuListViewHolder.DragStartListener? = null
): CUIMenuAdapterBase<MN, MR, CUIMenuLargeListViewHolder, CUIMenuLargeListViewHolder>(fragment, nodes),
    CUIMenuHolderListener<CUIMenuLargeListViewHolder> {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) : CUIMenuLargeListViewHolder {
        // Inflates without attaching to the parent, since RecyclerView attaches the row itself.
        val view = mInflater.inflate(R.layout.cui_menu_large_list_node, parent, false)
        return CUIMenuLargeListViewHolder(view, this, dragStartListener, mColor)
    }

    override fun getIconSizePx(): Point {
            // The dimension is rounded to whole pixels, so 40.6 becomes 41, and both sides of the
            // Point use that value.
            val iconSize = mFragment.resources.getDimension(R.dimen.cui_menu_icon_size_large_list).roundToInt()
            return Point(iconSize, iconSize)
        }

    override fun getMenuNodeType(): CUIMenuNodeType = CUIMenuNodeType.LARGE_LIST

    override fun onItemClick(holder: CUIMenuLargeListViewHolder) {
        // The node is looked up from the holder's current adapter position at click time, not from
        // the node bound earlier.
        mFragment.onItemClick(holder, findMenuNode(holder.adapterPosition))
    }

    override fun onItemLongClick(holder: CUIMenuLargeListViewHolder) : Boolean {
        // The fragment's answer is returned, telling the view whether the long click was consumed.
        return mFragment.onItemLongClick(holder, findMenuNode(holder.adapterPosition))
    }

    override fun setLineData(holder: CUIMenuLargeListViewHolder, node: MN, animate: Boolean) {
        super.setLineData(holder, node, animate)
        holder.setDate(node.secondaryDescriptionForMenuFragment)
        // The node chooses its color from the adapter's dark-theme flag.
        holder.setColor(node.getNodeColor(mDarkTheme))
    }

    override fun setImageData(holder: CUIMenuLargeListViewHolder, node: MN) {
        super.setImageData(holder, node)
        val secondaryIconBitmap = node.getSecondaryIconBitmap(CUIMenuNodeType.LARGE_LIST)
        // A bitmap icon takes precedence, and the drawable is only requested when no bitmap
        // exists. requireContext throws if the fragment is not attached.
        if (secondaryIconBitmap != null) {
            holder.setTypeIcon(secondaryIconBitmap, node.id)
        } else {
            holder.setTypeIcon(node.getSecondaryIconDrawable(CUIMenuNodeType.LARGE_LIST, mFragment.requireContext()), node.id)
        }
    }
}
