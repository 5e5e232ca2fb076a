package com.branerix.android.commonui.menu.model;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

/**
 * Interface required by {@link CUIISideMenuFragment} and {@link CUISideMenuAdapter}.
 * If you want to add a new section in side menu - implement this interface with your project's model.
 */
public interface CUIMenuRoot {

    /**
     * Unique identifier used to restore the selected root after recreation.
     *
     * @return menu root's identifier
     */
    @NonNull String getId();

    /**
     * Name of side menu section.
     *
     * @return menu root's name to show
     */
    @NonNull String getName();

    /**
     * Indicates whether this menu root is enabled.
     *
     * @return true if the root is enabled
     */
    boolean isEnabled();

    /**
     * Returns the drawable associated with this object.
     *
     * @return menu node's icon
     */
    Drawable getIconDrawable(CUIMenuNodeType type, Context context);

    /**
     * Indicates whether icon drawable is circle (e.g. avatar) or not.
     * If yes, then one of circle icon transformations should be applied
     * for tint adjustments.
     *
     * @return true if the icons are circular
     */
    boolean hasCircleIcons();

    /**
     * Color of the menu root.
     *
     * @param isSelected <p><b>Note:</b> depending on state of view holder (selected/deselected) different color may be required.</p>
     * @return menu root's color
     */
    @ColorInt
    int getColor(boolean isSelected);

    /**
     * Color of the menu root.
     *
     * @param isSelected <p><b>Note:</b> depending on state of view holder (selected/deselected) different color may be required.</p>
     * @param loading    <p><b>Note:</b> usually menu node with loading icon will contain disabled text.</p>
     * @return menu root's color
     */
    @ColorInt
    int getColor(boolean isSelected, boolean loading);

    /**
     * Indicates whether side menu section should show an arrow.
     *
     * @return true if the arrow should be shown
     */
    boolean shouldShowArrow();
}
