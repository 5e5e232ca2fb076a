package com.branerix.android.commonui.menu.interfaces;

import androidx.annotation.NonNull;

/**
 * Interface for notifying {@link CUIIMenuViewHolderBase} listeners about clicks and long clicks.
 */
public interface CUIMenuHolderListener<VH extends CUIIMenuViewHolderBase> {

    /**
     * Called when holder is clicked.
     *
     * @param viewHolder Clicked holder.
     */
    void onItemClick(@NonNull VH viewHolder);

    /**
     * Called when holder is long clicked.
     *
     * @param viewHolder Long clicked holder.
     * @return true if the callback consumed the long click, false otherwise.
     */
    boolean onItemLongClick(@NonNull VH viewHolder);
}
