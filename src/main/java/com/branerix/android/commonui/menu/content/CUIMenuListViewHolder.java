/*
 * Binds one menu node into a RecyclerView row and forwards taps on the row's wrapper to a holder
 * listener. The row shows a name, an optional description, a plain or circular icon, loading
 * spinners, a favorite star, an edit-mode checkbox and a drag handle. The icon spinner and the
 * edit checkbox come from ViewStubs inflated on first use. Setters that run before inflation keep
 * their values in fields, and inflation applies them later. setId must be called before setIcon,
 * because an icon whose id differs from the stored id is ignored. This lets a late icon load for a
 * recycled row be dropped.
 */
package com.branerix.android.commonui.menu.content;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.branerix.android.commonui.core.uicomponents.CUICroppedImageView;
import com.branerix.android.commonui.core.uicomponents.CUIInforCheckBox;
import com.branerix.android.commonui.core.utilities.CUIUtils;
import com.branerix.android.commonui.menu.R;
import com.branerix.android.commonui.menu.interfaces.CUIIMenuViewHolderBase;
import com.branerix.android.commonui.menu.interfaces.CUIMenuHolderListener;
import com.branerix.android.commonui.menu.model.CUIMenuNode;

import java.util.Objects;

/**
 * The holder is itself the click and long-click listener of the wrapper view, so every tap reaches
 * mListener with this holder as the argument.
 */
public class CUIMenuListViewHolder extends RecyclerView.ViewHolder implements CUIIMenuViewHolderBase, View.OnClickListener, View.OnLongClickListener {

    private final TextView mNameTextView;
    private final TextView mDescTextView;
    private final CUICroppedImageView mIconCircleImageView;
    private final ImageView mIconImageView;
    /**
     * Id of the node currently bound; each incoming icon is compared with it before being shown.
     */
    private String mId;
    private boolean mLeaf;
    private final LinearLayout mWrapperView;
    private final ProgressBar mProgressBar;
    private final View mRightPart;
    private final View mSeparator;
    private final CheckBox mFavCheckbox;
    /**
     * Stays null until edit mode is first enabled, when it is inflated from its stub.
     */
    private CUIInforCheckBox mEditCheckbox;
    private boolean mFavorite;
    private CompoundButton.OnCheckedChangeListener mFavoriteCheckedListener;
    /**
     * Pending checked state, applied to the edit checkbox when it is inflated.
     */
    private boolean mChecked;
    private final CUIMenuHolderListener<CUIMenuListViewHolder> mListener;
    private boolean mIsLoading;
    private final ImageView mArrowView;
    private final ImageView mSortView;
    /**
     * Stays null until showIconLoadingProgressBar first runs.
     */
    private ProgressBar mIconLoadingProgressBar;
    private boolean mCircleIcon;
    /**
     * Pending edit-checkbox listener and tag, held only until inflation and then cleared.
     */
    private CompoundButton.OnCheckedChangeListener mEditCheckboxListener;
    private CUIMenuNode mEditCheckboxTag;
    private boolean mEditModeEnabled;
    private boolean mIsEnabled = true;
    /**
     * When non-null, this color tints drawable icons in square mode and borders bitmap icons in
     * circle mode.
     */
    @ColorInt
    @Nullable
    private final Integer mColor;
    private final Resources mResources;
    private final Resources.Theme mTheme;

    /**
     * Called when the user presses the sort handle, so that dragging can start without a long
     * press.
     */
    public interface DragStartListener {
        void onDragStart(RecyclerView.ViewHolder holder);
    }

    /**
     * Builds a row with square icons, no drag handling and no icon color.
     */
    public CUIMenuListViewHolder(View itemView, CUIMenuHolderListener<CUIMenuListViewHolder> listener) {
        this(itemView, false, listener, null, null);
    }

    /**
     * The layout must contain every id looked up here, because the lookups on mRightPart and the
     * calls on mFavCheckbox and mSortView run without null checks.
     */
    public CUIMenuListViewHolder(final View itemView, final boolean circleIcon, final CUIMenuHolderListener<CUIMenuListViewHolder> listener, @Nullable final DragStartListener dragStartListener, @Nullable @ColorInt final Integer color) {
        super(itemView);

        mColor = color;
        mNameTextView = itemView.findViewById(R.id.text_first_line);
        mDescTextView = itemView.findViewById(R.id.text_second_line);
        mIconCircleImageView = itemView.findViewById(R.id.icon_circle);
        mIconImageView = itemView.findViewById(R.id.icon);
        mWrapperView = itemView.findViewById(R.id.wrapper);
        mProgressBar = itemView.findViewById(R.id.content_progressbar);
        mRightPart = itemView.findViewById(R.id.end_part);
        mSeparator = itemView.findViewById(R.id.separator);

        mFavCheckbox = mRightPart.findViewById(R.id.favorite);
        mFavCheckbox.setOnCheckedChangeListener(mFavoriteCheckedListener);
        mFavCheckbox.setChecked(mFavorite);
        mFavoriteCheckedListener = null;
        // A StateListDrawable uses the first state that matches, so the checked state must be
        // added before the empty set, which matches any state.
        final StateListDrawable states = new StateListDrawable();

        final Context context = itemView.getContext();
        mResources = context.getResources();
        mTheme = context.getTheme();

        states.addState(new int[]{android.R.attr.state_checked},
                tintDrawable(R.drawable.cui_favorite_star_filled, R.color.inforBookmarkSelectedColor));
        states.addState(new int[]{},
                tintDrawable(R.drawable.cui_favorite_star_unchecked, R.color.soho_xi_slate_7));
        mFavCheckbox.setButtonDrawable(states);

        mSortView = mRightPart.findViewById(R.id.sort);
        // Tints the handle's existing drawable in place, instead of loading a new resource.
        mSortView.setImageDrawable(
                tintDrawable(mSortView.getDrawable(), R.color.inforCellReorderDraggerColor));
        if (dragStartListener != null) {
            // The listener returns true, so it consumes every touch on the handle; only
            // ACTION_DOWN starts the drag.
            mSortView.setOnTouchListener((view, event) -> {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    dragStartListener.onDragStart(this);
                }
                return true;
            });
        }

        mArrowView = mRightPart.findViewById(R.id.arrow);

        mCircleIcon = circleIcon;

        mListener = listener;

        // Taps are caught on the wrapper, not on itemView, so any area outside the wrapper does
        // not trigger the listener.
        mWrapperView.setOnClickListener(this);
        mWrapperView.setOnLongClickListener(this);
    }


    /**
     * Loads the drawable against the context theme, so theme attributes in the resource resolve,
     * and then tints it.
     */
    private Drawable tintDrawable(@DrawableRes int res, @ColorRes int color) {
        return tintDrawable(mResources.getDrawable(res, mTheme), color);
    }

    private Drawable tintDrawable(Drawable drawable, @ColorRes int color) {
        // mutate() gives this drawable its own state, so the tint does not spread to other
        // drawables loaded from the same resource.
        drawable = drawable.mutate();
        drawable.setTint(mResources.getColor(color));
        return drawable;
    }

    /**
     * Sets the view to show a stable active state.
     *
     * @param isActive True if the cell should be highlighted as active, false otherwise.
     */
    public void setActive(boolean isActive) {
        // Set the state to the corresponding active or inactive state
        mWrapperView.setSelected(isActive);
    }

    @Override
    public void setName(String name) {
        mNameTextView.setText(name);
    }

    @Override
    public void setDescription(String description) {
        // Only null hides the line; an empty string still shows an empty second line.
        if (description != null) {
            mDescTextView.setVisibility(View.VISIBLE);
            mDescTextView.setText(description);
        } else {
            mDescTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void setLoadingState(boolean isLoading, boolean animate) {
        // INVISIBLE keeps the right part's space in the layout, so the row does not reflow while
        // the spinner takes its place.
        mIsLoading = isLoading;
        if (isLoading) {
            mRightPart.setVisibility(View.INVISIBLE);
            mProgressBar.setVisibility(View.VISIBLE);
        } else {
            mProgressBar.setVisibility(View.INVISIBLE);
            mRightPart.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setIcon(Bitmap icon, String id) {
        setIcon(icon, null, id);
    }

    @Override
    public void setLeaf(boolean leaf) {
        mLeaf = leaf;
        updateArrowViewVisibility();
    }

    /**
     * The arrow shows only for a non-leaf node outside edit mode; both setLeaf and
     * setEditModeEnabled call this.
     */
    private void updateArrowViewVisibility() {
        mArrowView.setVisibility(mLeaf || mEditModeEnabled ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setIcon(Drawable drawable, String id) {
        setIcon(null, drawable, id);
    }

    /**
     * A bitmap takes priority over a drawable. For example, with mId "a", a call with id "b" does
     * nothing; a call with id "a" and a bitmap shows that bitmap and hides the spinner.
     */
    private void setIcon(Bitmap bmp, Drawable drawable, String id) {
        // Objects.equals accepts null, so a null id matches a null mId.
        if (Objects.equals(mId, id)) {
            if (bmp != null) {
                if(mCircleIcon){
                    updateCircleIconForBitmapIcon();
                    mIconCircleImageView.setImageBitmap(bmp);
                    mIconImageView.setVisibility(View.GONE);
                } else {
                    mIconImageView.setImageBitmap(bmp);
                    mIconCircleImageView.setVisibility(View.GONE);
                }

                hideProgressBar(true);
            } else if (drawable != null) {
                //Show drawable coming from its resource file
                if(mCircleIcon){
                    updateCircleIconForResourceIcon();
                    mIconCircleImageView.setImageDrawable(drawable);
                    mIconImageView.setVisibility(View.GONE);
                } else {
                    // Tinting applies to square drawable icons only; circle icons keep their own
                    // colors.
                    if(mColor != null) {
                        drawable.setTint(mColor);
                    }
                    mIconImageView.setImageDrawable(drawable);
                    mIconCircleImageView.setVisibility(View.GONE);
                }

                hideProgressBar(true);
            } else {
                // With neither image, the square icon stays INVISIBLE and keeps its space, and
                // hideProgressBar(false) hides the spinner without showing any icon.
                mIconImageView.setVisibility(View.INVISIBLE);
                mIconCircleImageView.setVisibility(View.GONE);

                hideProgressBar(false);
            }
        }
    }

    public void setFavoriteVisibility(boolean isVisible) {
        if (isVisible) {
            mFavCheckbox.setVisibility(View.VISIBLE);
        } else {
            if (mFavCheckbox != null) {
                mFavCheckbox.setVisibility(View.GONE);
            }
        }
    }

    public void setOnFavoriteCheckedListener(CompoundButton.OnCheckedChangeListener listener) {
        // Applies the listener directly when the checkbox exists, otherwise keeps it in
        // mFavoriteCheckedListener.
        if (mFavCheckbox != null) {
            mFavCheckbox.setOnCheckedChangeListener(listener);
        } else {
            mFavoriteCheckedListener = listener;
        }
    }

    public void setFavorite(boolean favorite) {
        if (mFavCheckbox == null) {
            mFavorite = favorite;
        } else {
            mFavCheckbox.setChecked(favorite);
        }
    }

    @Override
    public void showIconLoadingProgressBar() {
        // Inflates the spinner before showing it and styles the circle for the bitmap that is
        // expected to arrive.
        inflateLoadingThumbnailProgressBar();
        mIconImageView.setVisibility(View.GONE);
        mIconLoadingProgressBar.setVisibility(View.VISIBLE);
        updateCircleIconForBitmapIcon();
    }

    /**
     * Does nothing to the spinner if it was never inflated; showIcon chooses whether the circle or
     * square icon becomes visible.
     */
    public void hideProgressBar(boolean showIcon) {
        if (mIconLoadingProgressBar != null) {
            mIconLoadingProgressBar.setVisibility(View.GONE);
        }
        if (showIcon) {
            (mCircleIcon ? mIconCircleImageView : mIconImageView).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setEditCheckBoxListener(CompoundButton.OnCheckedChangeListener listener, CUIMenuNode tag) {
        // Before inflation the listener and tag are stored for inflateCheckbox; after it they go
        // straight to the inner CheckBox.
        if (mEditCheckbox == null) {
            mEditCheckboxListener = listener;
            mEditCheckboxTag = tag;
        } else {
            CheckBox cb = mEditCheckbox.getCheckBox();
            cb.setTag(tag);
            cb.setOnCheckedChangeListener(listener);
        }
    }

    @Override
    public void setEditCheckBoxChecked(boolean isChecked) {
        if (mEditCheckbox == null) {
            mChecked = isChecked;
        } else {
            mEditCheckbox.getCheckBox().setChecked(isChecked);
        }
    }

    /**
     * Before inflation this flips only the pending flag; after it, changing the real checkbox also
     * fires its listener.
     */
    public void toggleCheckboxSelection() {
        if (mEditCheckbox == null) {
            mChecked = !mChecked;
        } else {
            CheckBox cb = mEditCheckbox.getCheckBox();
            cb.setChecked(!cb.isChecked());
        }
    }

    private void inflateLoadingThumbnailProgressBar() {
        if (mIconLoadingProgressBar == null) {
            ViewStub stub = itemView.findViewById(R.id.thumbnail_progressbar_stub);
            mIconLoadingProgressBar = (ProgressBar) stub.inflate();
        }
    }

    /**
     * The listener is attached before setChecked, so inflating with a pending true value notifies
     * the listener. Clearing the pending fields afterwards stops stale values from being applied
     * again.
     */
    private void inflateCheckbox(boolean isDarkTheme) {
        if (mEditCheckbox == null) {
            final ViewStub stub = itemView.findViewById(R.id.checkbox_stub);
            mEditCheckbox = (CUIInforCheckBox) stub.inflate();
            mEditCheckbox.getCheckBox().setTag(mEditCheckboxTag);
            mEditCheckbox.getCheckBox().setOnCheckedChangeListener(mEditCheckboxListener);
            mEditCheckbox.getCheckBox().setChecked(mChecked);

            mEditCheckboxTag = null;
            mEditCheckboxListener = null;
        }
    }

    /**
     * Sets the fill color of the {@link  CUICroppedImageView} image's background
     *
     * @param color the fill color to be set
     */
    public void setCircleIconBackground(@ColorInt int color) {
        mIconCircleImageView.setFillColor(color);
    }

    /**
     * Sets the border color of the circular icons
     *
     * @param color the border color to be set
     */
    public void setCircleIconBorderColor(@ColorInt int color) {
        mIconCircleImageView.setBorderColor(color);
    }

    /**
     * Sets the border width of the circular icons
     *
     * @param width the border width to be set
     */
    public void setCircleIconBorderWidth(int width) {
        mIconCircleImageView.setBorderWidth(width);
    }

    @Override
    public void setEnabled(boolean enabled) {
        mIsEnabled = enabled;
        mWrapperView.setEnabled(enabled);
    }

    public View getWrapperView() {
        return mWrapperView;
    }

    /**
     * For example, primaryColor 0xFF1A73E8 gives a selected-state layer with red 0x1A, green 0x73
     * and blue 0xE8. Its alpha is taken from the top byte of 0x42000000, not from primaryColor.
     */
    public void setPrimaryColor(ColorStateList textColor, int primaryColor) {
        mNameTextView.setTextColor(textColor);

        RippleDrawable dr = (RippleDrawable) mResources.getDrawable(R.drawable.cui_menu_node_ripple_with_color_layer, mTheme);
        // If the ripple drawable cannot be loaded, the wrapper keeps its current background.
        if (dr != null) {
            dr.setDrawableByLayerId(R.id.cui_ripple_drawable_background,
                    new ColorDrawable(Color.argb(Color.alpha(0x42000000),
                            Color.red(primaryColor), Color.green(primaryColor), Color.blue(primaryColor))));
            StateListDrawable drawable = new StateListDrawable();
            // The tinted ripple applies only while the wrapper is selected, which setActive
            // controls; every other state uses the plain ripple.
            drawable.addState(new int[]{android.R.attr.state_selected}, dr);
            drawable.addState(new int[]{}, mResources.getDrawable(R.drawable.cui_menu_ripple, mTheme));

            mWrapperView.setBackground(drawable);
        }
    }

    @Override
    public void onClick(View view) {
        mListener.onItemClick(this);
    }

    @Override
    public boolean onLongClick(View view) {
        return mListener.onItemLongClick(this);
    }

    private void updateCircleIconForBitmapIcon() {
        // Bitmap icons get a white fill, an optional border in mColor, and a border width rounded
        // from the dimension resource.
        setCircleIconBackground(mResources.getColor(R.color.soho_xi_white));
        if(mColor != null) {
            setCircleIconBorderColor(mColor);
        }
        setCircleIconBorderWidth(Math.round(mResources.getDimension(R.dimen.side_menu_circle_icon_border)));
    }

    private void updateCircleIconForResourceIcon() {
        // Resource icons get a transparent fill and zero border width, so only the drawable shows.
        setCircleIconBackground(Color.TRANSPARENT);
        setCircleIconBorderWidth(0);
    }

    @Override
    public void setId(String id) {
        mId = id;
    }

    @Override
    public void setIsLastNode(boolean isLastNode) {
        // INVISIBLE hides the last node's separator but keeps its height, so rows stay the same
        // size.
        mSeparator.setVisibility(isLastNode ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public String getId() {
        return mId;
    }

    @Override
    public void setEditModeEnabled(boolean isEditModeEnabled, boolean canReorder) {
        // The flag is stored first, because updateArrowViewVisibility at the end reads it.
        mEditModeEnabled = isEditModeEnabled;
        if (isEditModeEnabled) {
            boolean isDarkTheme = CUIUtils.INSTANCE.isDarkTheme(mTheme);
            // The first call inflates the checkbox and applies any pending listener, tag and
            // checked state; later calls reuse it.
            inflateCheckbox(isDarkTheme);
            mEditCheckbox.setVisibility(View.VISIBLE);
            // The sort handle shows only when reordering is allowed; leaving edit mode always
            // hides it.
            mSortView.setVisibility(canReorder ? View.VISIBLE : View.GONE);
        } else {
            if (mEditCheckbox != null) {
                mEditCheckbox.setVisibility(View.GONE);
            }
            mSortView.setVisibility(View.GONE);
        }
        updateArrowViewVisibility();
    }
}
