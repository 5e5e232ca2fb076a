/*
 * Binds one menu root to a side-menu row and keeps that row's look: name, icon colours, selection
 * arrow, progress bar and enabled flag. setMenuRoot fills the row from the model. setLoadingState
 * and setEnabled both feed the row's enabled state, so a row is clickable only while it is enabled
 * and not loading. setSelected switches the icon between a selected and an unselected colouring,
 * and showNames slides the name sideways when names are hidden or shown again.
 */
package com.branerix.android.commonui.menu.side;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.branerix.android.commonui.core.uicomponents.CUIImageViewInCircle;
import com.branerix.android.commonui.core.uicomponents.CUITriangleView;
import com.branerix.android.commonui.core.utilities.CUIUtils;
import com.branerix.android.commonui.menu.R;
import com.branerix.android.commonui.menu.model.CUIMenuNodeType;
import com.branerix.android.commonui.menu.model.CUIMenuRoot;

/**
 * View holder for {@link CUISideMenuAdapter}.
 *
 * @see CUISideMenuFragment
 */
public class CUISideMenuViewHolder<MR extends CUIMenuRoot> {

    /**
     * Read once from the theme's colorBackground, with inforColorBackgroundLight as the fallback;
     * a selected row uses it as the icon tint.
     */
    @ColorInt
    final protected int mDefaultBackgroundColor;
    /**
     * Starts as soho_xi_white and is overwritten by setIconColor with the menu root's colour;
     * setSelected reads it, so setMenuRoot must run before a selection is drawn.
     */
    @ColorInt
    protected int mIconColor;

    /**
     * Both flags are combined by setLoadingState and by setEnabled, so either call keeps the
     * other's condition in force.
     */
    protected boolean mIsLoading = false;
    protected boolean mIsEnabled = true;

    protected final CUITriangleView mSelectedArrow;
    protected final ViewGroup mNodeWrapperView;
    final protected TextView mNameTextView;
    final protected CUIImageViewInCircle mIconImageView;
    final protected ProgressBar mProgressBar;
    final protected ImageView mRightArrow;
    final private View mSeparator;
    protected MR mMenuRoot;
    /**
     * Starts true, matching a name that is not shifted, so the first showNames(true) does not
     * animate.
     */
    private boolean mShowText = true;

    public CUISideMenuViewHolder(@NonNull View itemView) {
        mNodeWrapperView = (ViewGroup) itemView;
        mNameTextView = itemView.findViewById(R.id.node_text);
        mIconImageView = itemView.findViewById(R.id.node_icon);
        mProgressBar = itemView.findViewById(R.id.node_progressbar);
        mSelectedArrow = itemView.findViewById(R.id.node_selected_arrow);
        mRightArrow = itemView.findViewById(R.id.node_arrow);

        mIconColor = itemView.getContext().getResources().getColor(R.color.soho_xi_white);

        mSeparator = itemView.findViewById(R.id.separator);

        // Only one attribute is requested, so index 0 below is colorBackground; the TypedArray is
        // recycled right after reading.
        final TypedArray a = mIconImageView.getContext().obtainStyledAttributes(new int[] {android.R.attr.colorBackground});
        mDefaultBackgroundColor = a.getColor(0, mIconImageView.getContext().getResources().getColor(R.color.inforColorBackgroundLight));
        a.recycle();
    }

    public void setLoadingState(boolean loading, boolean animated) {
        mIsLoading = loading;

        mProgressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        // Checks mIsEnabled so that ending the loading state does not re-enable a root that is
        // disabled.
        mNodeWrapperView.setEnabled(!loading && mIsEnabled);
    }

    public synchronized void setSelected(boolean selected, boolean animated) {
        mSelectedArrow.setVisibility(selected ? View.VISIBLE : View.GONE);
        if(animated) {
            if(selected) {
                mIconImageView.animateColorsInt(mIconColor, null, mDefaultBackgroundColor, 200);
            } else {
                mIconImageView.animateColorsInt(Color.TRANSPARENT, null, mIconColor, 200);
            }
        } else if(selected) {
            mIconImageView.setFillColor(mIconColor);
            mIconImageView.setTintColor(mDefaultBackgroundColor);
        } else {
            mIconImageView.setFillColor(null);
            mIconImageView.setTintColor(mIconColor);
        }
    }

    public boolean isLoading() {
        return mIsLoading;
    }

    protected void setName(String name) {
        mNameTextView.setText(name);
    }

    protected void setIcon(Drawable iconDrawable) {
        // A null drawable keeps whatever icon was set before, so a reused holder can still show
        // the previous root's icon.
        if(iconDrawable == null) return;
        mIconImageView.setImageDrawable(iconDrawable);
    }

    protected void setEnabled(boolean enabled) {
        mIsEnabled = enabled;
        mNodeWrapperView.setEnabled(mIsEnabled && !mIsLoading);
    }

    /**
     * Sets the tint, the border and the selection arrow to the same colour, so all three follow
     * the menu root.
     */
    protected void setIconColor(@ColorInt int iconColor) {
        mIconColor = iconColor;
        mIconImageView.setTintColor(mIconColor);
        mIconImageView.setBorderColor(mIconColor);
        mSelectedArrow.setColor(mIconColor);
    }

    @ColorInt
    public int getIconColor() {
        return mIconColor;
    }

    @ColorInt
    public int getDefaultBackgroundColor() {
        return mDefaultBackgroundColor;
    }

    public CUIImageViewInCircle getIconImageView() {
        return mIconImageView;
    }

    public View getNodeWrapperView() {
        return mNodeWrapperView;
    }

    public void setArrowVisible(boolean visible) {
        mRightArrow.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setNameVisible(boolean visible) {
        mNameTextView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Applies the name, the icon in its LIST form, the colour for the current theme and the
     * enabled flag taken from the menu root.
     */
    public void setMenuRoot(MR menuRoot, boolean darkTheme) {
        mMenuRoot = menuRoot;
        setName(menuRoot.getName());
        setIcon(menuRoot.getIconDrawable(CUIMenuNodeType.LIST, mNodeWrapperView.getContext()));
        setIconColor(menuRoot.getColor(darkTheme));
        setEnabled(menuRoot.isEnabled());
    }

    public MR getMenuRoot() {
        return mMenuRoot;
    }

    public void setShowSeparator(boolean show) {
        // INVISIBLE rather than GONE keeps the separator's space, so the row height stays the
        // same.
        mSeparator.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    public void showNames(boolean show) {
        // Animates only on a change: hiding shifts the name left by dpToPx of 50, and showing
        // moves it back to zero.
        if(mShowText != show) {
            mNameTextView.animate().setInterpolator(new DecelerateInterpolator())
                    .translationX(show ? 0 : -CUIUtils.INSTANCE.dpToPx(mNameTextView.getContext(), 50f))
                    .start();
        }

        mShowText = show;
    }
}
