package com.branerix.android.commonui.menu.side;

import android.content.Context;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

import com.branerix.android.commonui.core.utilities.CUIUtils;
import com.branerix.android.commonui.menu.R;
import com.branerix.android.commonui.menu.interfaces.CUIIMenuNodeProvider;
import com.branerix.android.commonui.menu.model.CUIMenuRoot;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Adapter used to populate side {@link android.widget.ListView}.</p>
 *
 * @param <MR> menu root
 */
public class CUISideMenuAdapter<MR extends CUIMenuRoot> extends ArrayAdapter<MR> {

    private static final String KEY_SELECTED_MENU_ROOT = "Selected menu root";
    protected List<MR> mRootList;
    private LayoutInflater inflater;
    private boolean mDarkTheme;
    @Nullable private MR mSelectedMenuRoot;
    @Nullable private MR mLoadingMenuRoot;
    /**
     * Roots whose next bind should animate. getView consumes entries with remove(), which drops
     * one occurrence, so a root added twice animates on two binds.
     */
    private List<MR> loadingRootsToAnimate = new ArrayList<>();
    private List<MR> selectedRootsToAnimate = new ArrayList<>();
    private boolean mMainPartVisible = true;
    private boolean mShowNames = true;

    /**
     * The context must implement CUIIMenuNodeProvider, or the cast below throws. The themed
     * inflater is set here, before any getView call.
     */
    public CUISideMenuAdapter(Context context, List<MR> rootList, @StyleRes int menuThemeResId, @Nullable Bundle savedInstanceState) {
        super(context, R.layout.cui_side_menu_node, rootList);
        this.mRootList = rootList;
        onFragmentCreated(new ContextThemeWrapper(context, menuThemeResId));
        loadSavedInstanceState(savedInstanceState, (CUIIMenuNodeProvider) context);
    }

    private void loadSavedInstanceState(@Nullable Bundle menuSavedInstanceState, @NonNull CUIIMenuNodeProvider<?, MR> menuNodeProvider) {
        if (menuSavedInstanceState != null) {
            // Only the id is saved, so the selection becomes whatever root the provider returns
            // for that id.
            mSelectedMenuRoot = menuNodeProvider.getMenuRootById(menuSavedInstanceState.getString(KEY_SELECTED_MENU_ROOT, ""));
        }
    }

    void saveInstanceState(@NonNull Bundle menuSavedInstanceState, @NonNull CUIIMenuNodeProvider<?, MR> menuNodeProvider) {
        // Puts null when nothing is selected.
        menuSavedInstanceState.putString(KEY_SELECTED_MENU_ROOT, mSelectedMenuRoot == null ? null : mSelectedMenuRoot.getId());
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        MR menuRoot = mRootList.get(position);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.cui_side_menu_node, parent, false);
            CUISideMenuViewHolder<MR> holder = createViewHolder(position, convertView);
            convertView.setTag(holder);
        }

        // Rows reuse the holder kept in the view's tag; it is created only when a fresh view is
        // inflated.
        CUISideMenuViewHolder<MR> viewHolder = (CUISideMenuViewHolder<MR>) convertView.getTag();
        viewHolder.setMenuRoot(menuRoot, mDarkTheme);
        // Selection and loading compare by identity, so a restored root must be the same instance
        // that is in mRootList.
        viewHolder.setSelected(menuRoot == mSelectedMenuRoot, selectedRootsToAnimate.remove(menuRoot));
        viewHolder.setLoadingState(menuRoot == mLoadingMenuRoot, loadingRootsToAnimate.remove(menuRoot));
        // Every row except the last gets a separator.
        viewHolder.setShowSeparator(position != mRootList.size() - 1);
        viewHolder.showNames(mShowNames);

        // With the main part hidden, the arrow stays hidden whatever shouldShowArrow returns.
        if (mMainPartVisible) {
            viewHolder.setArrowVisible(menuRoot.shouldShowArrow());
            viewHolder.setNameVisible(true);
        } else {
            viewHolder.setArrowVisible(false);
            viewHolder.setNameVisible(false);
        }
        return convertView;
    }

    @NonNull
    protected CUISideMenuViewHolder<MR> createViewHolder(int position, @NonNull View convertView) {
        return new CUISideMenuViewHolder<>(convertView);
    }

    @Override
    public boolean isEnabled(int position) {
        // A disabled root makes its ListView row non-clickable.
        return mRootList.get(position).isEnabled();
    }

    /**
     * Get the current {@link #mLoadingMenuRoot}
     */
    @Nullable
    public MR getLoadingMenuRoot() {
        return mLoadingMenuRoot;
    }

    /**
     * Set the current {@link #mLoadingMenuRoot}
     *
     * @param loadingMenuRoot The loading menu root, if any
     */
    public void setLoadingMenuRoot(@Nullable MR loadingMenuRoot) {
        // Add both menu roots to {@code loadingRootsToAnimate} to make sure GUI is resetted properly.
        if (mLoadingMenuRoot != null) {
            // The old and new roots are both queued, so one spinner animates off and the other
            // animates on.
            loadingRootsToAnimate.add(mLoadingMenuRoot);
        }
        if (loadingMenuRoot != null) {
            loadingRootsToAnimate.add(loadingMenuRoot);
        }
        mLoadingMenuRoot = loadingMenuRoot;
        notifyDataSetChanged();
    }

    /**
     * Hide progress bar (stop animation) specific menu item
     */
    public void hideProgressBar(MR menuRoot) {
        // Only clears the state if this root is the one loading, so a call for another root leaves
        // the current spinner running.
        if (mLoadingMenuRoot == menuRoot) {
            setLoadingMenuRoot(null);
        }
    }

    /**
     * Get the current {@link #mSelectedMenuRoot}
     */
    @Nullable
    public MR getSelectedMenuRoot() {
        return mSelectedMenuRoot;
    }

    /**
     * Deselect specific menu root view if it is the selected one.
     *
     * @param menuRoot Menu root
     */
    public void deselectMenuRoot(MR menuRoot) {
        if (mSelectedMenuRoot == menuRoot) {
            if (mSelectedMenuRoot != null) {
                selectedRootsToAnimate.add(mSelectedMenuRoot);
            }
            mSelectedMenuRoot = null;
            notifyDataSetChanged();
        }
    }

    /**
     * Highlight specific menu root.
     *
     * @param menuRoot Menu root
     */
    public void selectItem(@NonNull MR menuRoot) {
        // The old root is queued to animate deselection and the new one to animate selection.
        if (mSelectedMenuRoot != null) {
            selectedRootsToAnimate.add(mSelectedMenuRoot);
        }
        selectedRootsToAnimate.add(menuRoot);
        mSelectedMenuRoot = menuRoot;
        // selecting a root clears any loading state
        mLoadingMenuRoot = null;
        // The loading root is not queued, so its spinner hides without animation.
        notifyDataSetChanged();
    }

    /**
     * Set part of {@link CUISideMenuViewHolder} responsible for displaying
     * arrows and section name to be either visible or gone.
     *
     * @param visible {@code true} if it should be visible
     */
    public void setMainPartVisibility(boolean visible) {
        mMainPartVisible = visible;
        notifyDataSetChanged();
    }

    /**
     * Set section name to be either visible or gone.
     *
     * @param show {@code true} if it should be visible
     */
    public void showNames(boolean show) {
        mShowNames = show;
        notifyDataSetChanged();
    }

    /**
     * Call this after recreation so the inflater and the dark-theme flag follow the new context.
     */
    public void onFragmentRecreated(Context context, @StyleRes int menuThemeResId) {
        onFragmentCreated(new ContextThemeWrapper(context, menuThemeResId));
    }

    private void onFragmentCreated(ContextThemeWrapper context) {
        // Read from the themed wrapper, so menuThemeResId decides the flag passed to each holder.
        mDarkTheme = CUIUtils.INSTANCE.isDarkTheme(context);
        inflater = LayoutInflater.from(context);
    }
}
