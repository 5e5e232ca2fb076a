/*
 * Binds one menu node to a grid cell holding an icon, a progress bar and a name. setId records
 * which node the cell shows, and icons arriving later through setIcon are applied only while their
 * menuId still matches, so a reused cell ignores an icon meant for its earlier node. The loading
 * flag shrinks the icon to half size and, with the icon's visibility, decides whether the progress
 * bar shows. Clicks and long clicks go to the listener with this holder; description, leaf and
 * last-node values are ignored.
 */
package com.branerix.android.commonui.menu.content;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.branerix.android.commonui.menu.R;
import com.branerix.android.commonui.menu.interfaces.CUIIMenuViewHolderBase;
import com.branerix.android.commonui.menu.interfaces.CUIMenuHolderListener;

import java.util.Objects;

public class CUIMenuGridViewHolder extends RecyclerView.ViewHolder implements CUIIMenuViewHolderBase,
        View.OnClickListener, View.OnLongClickListener {

    private final ImageView mIcon;
    private final ProgressBar mIconProgressBar;
    private final TextView mNameTextView;
    private final CUIMenuHolderListener<CUIMenuGridViewHolder> mListener;
    private boolean mLoading;
    private String mId;
    /**
     * Taken from the layout at construction so setDragged(false) can restore the full color list.
     */
    private final ColorStateList mDefaultTextColor;
    /**
     * Tint for drawable icons only; null leaves them untinted, and bitmap icons are never tinted.
     */
    @Nullable
    @ColorInt
    private Integer mColor;

    public CUIMenuGridViewHolder(View itemView, CUIMenuHolderListener<CUIMenuGridViewHolder> listener) {
        super(itemView);
        this.mListener = listener;
        mIcon = itemView.findViewById(R.id.icon);
        mIconProgressBar = itemView.findViewById(R.id.thumbnail_progressbar);
        mNameTextView = itemView.findViewById(R.id.text_first_line);
        mDefaultTextColor = mNameTextView.getTextColors();

        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
    }

    @Override
    public void onClick(View v) {
        mListener.onItemClick(this);
    }

    @Override
    public boolean onLongClick(View v) {
        // Whether the long click is consumed is left to the listener.
        return mListener.onItemLongClick(this);
    }

    @Override
    public void setLoadingState(boolean loading, boolean animated) {
        mLoading = loading;
        final float scale;
        // Loading shows the icon at half scale (0.5); otherwise it returns to full size (1).
        if (mLoading) {
            scale = 0.5f;
        } else {
            scale = 1f;
        }

        if (animated) {
            mIcon.animate().scaleX(scale).scaleY(scale).start();
        } else {
            // Without animation the scale is set directly on the view.
            mIcon.clearAnimation();
            mIcon.setScaleX(scale);
            mIcon.setScaleY(scale);
        }
        updateLoadingProgressBar();
    }

    public void setColor(@ColorInt @Nullable Integer color) {
        mColor = color;
    }

    @Override
    public void setIcon(Drawable icon, String menuId) {
        // Objects.equals also matches when both ids are null.
        if (Objects.equals(mId, menuId)) {
            if (mColor != null) {
                icon.setTint(mColor);
            }
            mIcon.setImageDrawable(icon);
            mIcon.setVisibility(View.VISIBLE);
            updateLoadingProgressBar();
        }
    }

    @Override
    public void setIcon(Bitmap icon, String menuId) {
        if (Objects.equals(mId, menuId)) {
            mIcon.setImageBitmap(icon);
            mIcon.setVisibility(View.VISIBLE);
            updateLoadingProgressBar();
        }
    }

    @Override
    public void showIconLoadingProgressBar() {
        // The bar stays visible until a matching setIcon shows the icon again and
        // updateLoadingProgressBar hides it, provided the cell is not loading.
        mIcon.setVisibility(View.GONE);
        mIconProgressBar.setVisibility(View.VISIBLE);
    }

    public void setDragged(boolean dragged) {
        if (dragged) {
            // While dragged, the text color is fixed to the color now shown, so pressed or
            // selected states no longer change it.
            mNameTextView.setTextColor(mNameTextView.getCurrentTextColor());
        } else {
            mNameTextView.setTextColor(mDefaultTextColor);
        }
    }

    private void updateLoadingProgressBar() {
        // Either condition shows the bar: not loading with the icon GONE still shows it, and
        // loading with the icon visible shows both.
        if (mLoading || mIcon.getVisibility() != View.VISIBLE) {
            mIconProgressBar.setVisibility(View.VISIBLE);
        } else {
            mIconProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void setName(String name) {
        mNameTextView.setText(name);
    }

    @Override
    public void setDescription(String description) {
        // not supported
    }

    @Override
    public void setLeaf(boolean isLeaf) {
        // not supported
    }

    @Override
    public void setIsLastNode(boolean isLast) {
        // not supported
    }

    @Override
    public void setId(String id) {
        mId = id;
    }

    @Override
    public String getId() {
        return mId;
    }

    @Override
    public void setEnabled(final boolean enabled) {
        itemView.setEnabled(enabled);
    }
}
