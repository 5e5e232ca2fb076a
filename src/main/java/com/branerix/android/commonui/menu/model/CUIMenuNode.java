package com.branerix.android.commonui.menu.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Interface required to fill {@link CUICircleMenuNodeViewHolder}, {@link CUIGridMenuNodeViewHolder} and
 * {@link CUIListMenuNodeViewHolder}.
 */
public interface CUIMenuNode {

    /**
     * MenuNode's unique identifier.
     *
     * @return menu node's id.
     */
    @NonNull String getId();

    /**
     * MenuNode's name.
     *
     * @return menu node's name
     */
    @NonNull String getName();

    /**
     * MenuNode's description.
     *
     * @return menu node's description
     */
    @Nullable default String getDescriptionForMenuFragment() {
        // Default is null, meaning the node has no description; only implementations that override
        // this supply one.
        return null;
    }

    /**
     * Provide different description in search mode
     *
     * @return menu node's description for search results
     */
    @Nullable default String getSecondaryDescriptionForMenuFragment() {
        // Null by default. Overriding lets search results show a different description from the
        // normal menu.
        return null;
    }

    /**
     * MenuNode's icon.
     *
     * @param type type of menu node's icon.
     * @return menu node's icon
     */
    @Nullable Bitmap getIconBitmap(@NonNull CUIMenuNodeType type);

    /**
     * MenuNode's icon.
     *
     * @param type    type of menu node's icon
     * @param context context
     * @return menu node's icon Drawable
     * @see #getIconBitmap
     */
    @Nullable Drawable getIconDrawable(@NonNull CUIMenuNodeType type, @NonNull Context context);

  /**
   * Allow to return separated icon for Menu Node search results
   *
   * @param type type of menu node's icon
   * @return menu node's secondary icon
   */
  @Nullable default Bitmap getSecondaryIconBitmap(@NonNull CUIMenuNodeType type) {
    // Null by default, so a node has no separate search-result icon unless this is overridden.
    return null;
  }

  /**
   * Allow to return separated icon for Menu Node search results
   *
   * @param type type of menu node's icon
   * @return menu node's secondary icon Drawable
   */
  @Nullable default Drawable getSecondaryIconDrawable(@NonNull CUIMenuNodeType type, @NonNull Context context) {
    return null;
  }

    /**
     * Indicates whether menu node is enabled or not.
     * <p>For example, if it's disabled then it won't be selectable.</p>
     *
     * @return true if the node is enabled
     */
    default boolean isEnabled() {
        return true;
    }

    /**
     * Indicates whether menu node is public or not.
     *
     * @return true if the node is public
     */
    default boolean isPublic() {
        return true;
    }

    /**
     * Indicates whether there are no children nodes. If not, it's possible
     * to expand it to reveal next level in drill-down hierarchy.
     *
     * @return true if the node has no children
     */
    default boolean isLeaf() {
        // Every node counts as a leaf unless this is overridden, so drill-down only applies to
        // implementations that return false.
        return true;
    }

    /**
     * Parent link required for menu fragment.
     *
     * @return parent node
     */
    @Nullable default CUIMenuNode getParent() {
        // Null by default, so a node without an override has no parent link.
        return null;
    }

    /**
     * Root containing all nodes (e.g. side menu items).
     *
     * @return menu root
     */
    @NonNull CUIMenuRoot getRoot();

    /**
     * Color of the text based on the theme.
     *
     * @param darkTheme true when the menu is shown in a dark theme
     * @return color of the text inside view holder
     */
    @ColorInt
    @Nullable default Integer getNodeColor(boolean darkTheme) {
        // Boxed Integer so that null can mean "no node-specific color"; a primitive int could not
        // express that.
        return null;
    }
}
