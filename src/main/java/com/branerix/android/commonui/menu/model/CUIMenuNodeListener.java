package com.branerix.android.commonui.menu.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * An object implementing this interface gets notified when item is clicked or long clicked.
 *
 * @param <MN> CUIMenuNode
 */
public interface CUIMenuNodeListener<MN extends CUIMenuNode> {

    /**
     * Called when item is clicked.
     *
     * @param viewHolder clicked item
     */
    void onItemClick(@NonNull RecyclerView.ViewHolder viewHolder, @Nullable MN menuNode);

    /**
     * Called when item is long clicked.
     *
     * @param viewHolder long clicked item
     * @return true if the callback consumed the long click, false otherwise.
     */
    boolean onItemLongClick(@NonNull RecyclerView.ViewHolder viewHolder, @Nullable MN menuNode);
}
