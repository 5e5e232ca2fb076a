package com.branerix.android.commonui.menu.interfaces;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.CompoundButton;

import com.branerix.android.commonui.menu.model.CUIMenuNode;

/**
 * Interface for menu node view holder.
 */
public interface CUIIMenuViewHolderBase {

    /**
     * Set node's icon.
     */
    void setIcon(Drawable iconDrawable, String iconIdentifier);

    /**
     * Set node's icon.
     */
    void setIcon(Bitmap iconBitmap, String iconIdentifier);

    /**
     * Show icon loading progress bar while icon is downloading.
     */
    void showIconLoadingProgressBar();

    /**
     * Set node's name.
     */
    void setName(String name);

    /**
     * Set node's description.
     */
    void setDescription(String description);

    /**
     * Set node's identifier.
     */
    void setId(String id);

    /**
     * Get item's identifier.
     */
    String getId();

    /**
     * Get node's position in data set.
     */
    int getAdapterPosition();

    /**
     * Set enabled state of view holder (and widgets inside if any exist).
     */
    void setEnabled(boolean enabled);

    /**
     * Set isLeaf flag for items that require indentation.
     */
    void setLeaf(boolean leaf);

    /**
     * Set isLastNode flag for valid indentation of line under the last child.
     */
    void setIsLastNode(boolean isLastNode);

    /**
     * Set visibility of loading spinner.
     *
     * @param loading if true - make circular progress bar visible
     * @param animate True to animate the change, false otherwise
     */
    void setLoadingState(boolean loading, boolean animate);

    /**
     * Set multiselection setting for view holder.
     * What it does, whether it changes check-box state, visibility, listeners.
     *
     * @param enabled true, to enable multiselection, false, to disable.
     * @param sortModeActive True when the nodes can be reordered, false otherwise
     */
    default void setEditModeEnabled(boolean enabled, boolean sortModeActive) {
    }

    /**
     * Set CheckBox state
     * @param checked true to set the CheckBox checked, false otherwise
     */
    default void setEditCheckBoxChecked(boolean checked) {
    }

    /**
     * Set {@link android.widget.CompoundButton.OnCheckedChangeListener}
     * Determines what happens when user clicks on check box
     * @param checkBoxListener Check-box listener
     * @param node  The node this listener applies to
     */
    default void setEditCheckBoxListener(CompoundButton.OnCheckedChangeListener checkBoxListener, CUIMenuNode node) {
    }
}
