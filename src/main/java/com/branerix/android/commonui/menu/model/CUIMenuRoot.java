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
     * @param darkTheme true when the menu is shown in a dark theme
     * @return menu root's color
     */
    @ColorInt
    int getColor(boolean darkTheme);

    /**
     * Color of the menu root.
     *
     * @param darkTheme true when the menu is shown in a dark theme
     * @param forText   true for the color of a selected node's text, false for other uses
     * @return menu root's color
     */
    @ColorInt
    int getColor(boolean darkTheme, boolean forText);

    /**
     * Indicates whether side menu section should show an arrow.
     *
     * @return true if the arrow should be shown
     */
    boolean shouldShowArrow();
}
