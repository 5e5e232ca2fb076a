/*
 * A grid-style menu adapter that inflates either a node cell or a section header according to the
 * view type. Each node cell is tinted with the node's color for the current theme, and cell clicks
 * and long clicks go back to the owning fragment with the node found at the holder's adapter
 * position.
 */
package com.branerix.android.commonui.menu.content;

import android.content.res.Resources;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.branerix.android.commonui.menu.R;
import com.branerix.android.commonui.menu.interfaces.CUIMenuHolderListener;
import com.branerix.android.commonui.menu.model.CUIMenuNode;
import com.branerix.android.commonui.menu.model.CUIMenuNodeType;
import com.branerix.android.commonui.menu.model.CUIMenuRoot;

import java.util.List;

/**
 * Adapter for menu in grid style.
 *
 * @param <MN> Menu Item Type
 * @param <MR> Menu Root Type
 */
public class CUIMenuGridAdapter<MN extends CUIMenuNode, MR extends CUIMenuRoot> extends CUIMenuAdapterBase<MN, MR, RecyclerView.ViewHolder, CUIMenuGridViewHolder> implements CUIMenuHolderListener<CUIMenuGridViewHolder> {

    /**
     * Since isSection returns false here, only TYPE_NODE is produced unless a subclass overrides
     * it.
     */
    protected static final int TYPE_SECTION = 0;
    protected static final int TYPE_NODE = 1;

    public CUIMenuGridAdapter(CUIMenuFragmentBase<MN, MR, RecyclerView.ViewHolder, CUIMenuGridViewHolder> fragment, List<MN> data) {
        super(fragment, data);
    }

    @Override
    public Point getIconSizePx() {
        Point point = new Point();

        Resources res = mFragment.getResources();
        int size = Math.round(res.getDimension(R.dimen.cui_menu_icon_size_grid));
        point.set(size, size);

        return point;
    }

    @Override
    public CUIMenuNodeType getMenuNodeType() {
        return CUIMenuNodeType.GRID;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder holder;

        // Any type other than TYPE_SECTION gets a node cell wired to this adapter as its listener.
        if (viewType != TYPE_SECTION) {
            // Create a new view.
            view = mInflater.inflate(R.layout.cui_menu_grid_node, parent, false);
            holder = new CUIMenuGridViewHolder(view, this);
        } else {
            view = mInflater.inflate(R.layout.cui_menu_grid_section, parent, false);
            holder = new CUIMenuGridSectionViewHolder(view);
        }

        return holder;
    }

    @Override
    protected void bindViewHolderToNode(@NonNull CUIMenuGridViewHolder holder, @NonNull MN item, boolean withAnimation) {
        holder.setColor(item.getNodeColor(mDarkTheme));
        super.bindViewHolderToNode(holder, item, withAnimation);
    }

    @Override
    public int getItemViewType(int position) {
        return isSection(position) ? TYPE_SECTION : TYPE_NODE;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onItemClick(@NonNull CUIMenuGridViewHolder viewHolder) {
        // The fragment ignores a null node, so a click on a position without a node does nothing.
        mFragment.onItemClick(viewHolder, findMenuNode(viewHolder.getAdapterPosition()));
    }

    @Override
    public boolean onItemLongClick(@NonNull CUIMenuGridViewHolder viewHolder) {
        return mFragment.onItemLongClick(viewHolder, findMenuNode(viewHolder.getAdapterPosition()));
    }


    /**
     * Always false in this adapter, so every position is bound as a node.
     */
    public boolean isSection(int position) {
        return false;
    }
}
