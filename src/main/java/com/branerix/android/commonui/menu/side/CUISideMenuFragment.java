package com.branerix.android.commonui.menu.side;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.branerix.android.commonui.core.utilities.CUIAsynchronousData;
import com.branerix.android.commonui.core.utilities.CUIAsynchronousResult;
import com.branerix.android.commonui.core.utilities.CUISimpleCallback;
import com.branerix.android.commonui.core.utilities.CUIUtils;
import com.branerix.android.commonui.menu.R;
import com.branerix.android.commonui.menu.content.CUIMenuRootFragment;
import com.branerix.android.commonui.menu.customviews.CUIMenuWindowInsetsHandler;
import com.branerix.android.commonui.menu.interfaces.CUIIMenuNodeProvider;
import com.branerix.android.commonui.menu.model.CUIMenuNode;
import com.branerix.android.commonui.menu.model.CUIMenuRoot;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The generic side menu fragment for UI presenting.
 * This fragment does not load the data itself, see the methods marked as abstract to find out what you should implement.
 * A root fragment can be inserted into the drawer content (&quot;drawer_content&quot;) above the menu list and closed again. <br/>
 *
 * This is the UI component that uses the {@link CUISideMenuAdapter} with {@link CUISideMenuViewHolder} for {@link CUIMenuRoot} objects.
 *
 * Your container activity MUST implement {@link CUIIMenuNodeProvider} or an exception will be thrown.
 */
public abstract class CUISideMenuFragment<MR extends CUIMenuRoot> extends androidx.fragment.app.Fragment implements AdapterView.OnItemClickListener {

    /**
     * The constant for the argument that stores the theme resource ID.
     * It overrides the basic theme selected by the application, so it can be different.
     */
    public static final String ARG_THEME_RESOURCE_ID = "Theme resource ID";
    /**
     * The constant for the argument that stores whether the parent {@link DrawerLayout} containing this {@link CUISideMenuFragment} should be locked while an inner list is scrolled or swiped to refresh.
     * By default, this is true.
     * @see #setUpFragment(int, boolean, CUISideMenuFragment)
     */
    public static final String ARG_LOCK_DRAWER_LAYOUT = "Lock drawer layout";

    public static final String MENU_FRAGMENT_TAG = "Menu fragment";
    /**
     * While the inner list scrolls, the parent drawer is locked open so the scroll gesture cannot
     * drag it shut. It is unlocked again once scrolling is idle. This has no effect when locking
     * is off or no DrawerLayout ancestor was found.
     */
    @CallSuper
    public void onInnerListScrollStateChanged(RecyclerView view, int scrollState) {
        if(mLockParentDrawerLayout && mParentDrawerLayout != null) {
            if(scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                mParentDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            } else {
                mParentDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
            }
        }
    }

    /**
     * Locks the parent drawer open for the length of a swipe-to-refresh gesture, under the same
     * conditions as the scroll lock.
     */
    @CallSuper
    public void onInnerListUserSwipingToRefreshStarted() {
        if(mLockParentDrawerLayout && mParentDrawerLayout != null)
            mParentDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
    }
    /**
     * Must follow the matching start call, otherwise the drawer stays locked open.
     */
    @CallSuper
    public void onInnerListUserSwipingToRefreshStopped() {
        if(mLockParentDrawerLayout && mParentDrawerLayout != null)
            mParentDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    @CallSuper
    public void onInnerListScrolled(RecyclerView view, int dx, int dy) {
        // Nothing to do by default.
    }

    /**
     * Changes a subclass asks for through the callback of onItemClick. They apply to the clicked
     * item only, and NO_OP changes nothing.
     */
    public enum CUISideMenuItemOperation {
        SHOW_PROGRESS_BAR, HIDE_PROGRESS_BAR, DESELECT_ITEM, SELECT_ITEM, NO_OP
    }
    public enum CUISideMenuItemState {
        NORMAL, SELECTED, LOADING
    }

    /**
     * While true, the user name and hint are made invisible.
     */
    private boolean mRootFragmentShown;
    protected ListView mDrawerList;
    protected View mDrawerHeader;

    protected CUISideMenuAdapter<MR> mAdapter;

    @Nullable
    private DrawerLayout mParentDrawerLayout;
    /**
     * The same list instance is passed to the adapter, so reload() changes it in place rather than
     * replacing it.
     */
    protected final List<MR> mMenuRootList = new ArrayList<>();
    protected int mThemeResourceId = R.style.SohoXi;
    private boolean mLockParentDrawerLayout = true;
    private boolean mUserInformationVisible = true;

    protected ImageView mUserImage;

    protected TextView mUsernameHint;
    protected TextView mUserOrProjectNameTextView;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment is retained, so mAdapter and mMenuRootList survive recreation. That is why
        // the adapter is reused below.
        setRetainInstance(true);

        FragmentActivity activity = getActivity();

        if(!(activity instanceof CUIIMenuNodeProvider)) {
            throw new IllegalStateException("Container activity must implement CUIIMenuNodeProvider.");
        }

        Bundle arguments;
        if((arguments = getArguments()) != null) {
            // Missing keys keep the current values, so the theme defaults to SohoXi and the drawer
            // lock defaults to on.
            mThemeResourceId = arguments.getInt(ARG_THEME_RESOURCE_ID, mThemeResourceId);
            mLockParentDrawerLayout = arguments.getBoolean(ARG_LOCK_DRAWER_LAYOUT, mLockParentDrawerLayout);
        }
        final ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(activity, mThemeResourceId);
        // Layouts are inflated with the argument theme, which may differ from the activity theme.
        final LayoutInflater themedLayoutInflater = inflater.cloneInContext(contextThemeWrapper);

        boolean isLightTheme = CUIUtils.INSTANCE.isLightTheme(contextThemeWrapper);

        View view = themedLayoutInflater.inflate(R.layout.cui_side_menu_fragment, container, false);
        mDrawerList = view.findViewById(R.id.left_drawer);

        // The header is inflated against the list only for its layout params. addHeaderView adds
        // it at list position 0.
        mDrawerHeader = themedLayoutInflater.inflate(R.layout.cui_side_menu_header, mDrawerList, false);

        mDrawerHeader.setBackground(
                Objects.requireNonNull(activity).getDrawable(isLightTheme ? R.drawable.cui_side_menu_header_background_light : R.drawable.cui_side_menu_header_background));

        mDrawerList.setOnApplyWindowInsetsListener(new CUIMenuWindowInsetsHandler(mDrawerHeader));

        mUserImage = mDrawerHeader.findViewById(R.id.content_image_user);
        mUsernameHint      = mDrawerHeader.findViewById(R.id.content_username_hint);
        mUserOrProjectNameTextView       = mDrawerHeader.findViewById(R.id.content_username);

        // The header takes position 0, so onItemClick shifts positions by one.
        mDrawerList.addHeaderView(mDrawerHeader);

        mDrawerList.setOnItemClickListener(this);

        // On recreation the retained adapter is rebound to the new activity and theme instead of
        // being rebuilt.
        if(mAdapter == null) {
            mAdapter = createAdapter(mMenuRootList, savedInstanceState);
        } else {
            mAdapter.onFragmentRecreated(getActivity(), mThemeResourceId);
        }

        mDrawerList.setAdapter(mAdapter);

        // Data is loaded only when the retained list is empty. If loadData() returns nothing, it
        // is called again on every view creation.
        if(mMenuRootList.isEmpty())
            reload();

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Stays null when the view has no DrawerLayout ancestor, and the drawer lock calls then do
        // nothing.
        mParentDrawerLayout = findDrawerLayout(view);
    }

    @Nullable
    private static DrawerLayout findDrawerLayout(@NonNull View fragmentView) {
        ViewParent parent = fragmentView.getParent();

        while(parent != null) {
            if(parent instanceof DrawerLayout)
                return (DrawerLayout) parent;
            parent = parent.getParent();
        }
        return null;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        if(mAdapter != null)
            mAdapter.saveInstanceState(outState, ((CUIIMenuNodeProvider)requireActivity()));
        super.onSaveInstanceState(outState);
    }

    @NonNull
    protected CUISideMenuAdapter<MR> createAdapter(List<MR> data, @Nullable Bundle savedInstanceState) {
        return new CUISideMenuAdapter<>(getActivity(), data, mThemeResourceId, savedInstanceState);
    }

    /**
     * Replaces the menu roots with the ones returned by {@link #loadData()} and refreshes the list.
     */
    public void reload() {
        // Requires mAdapter, which is created in onCreateView. loadData() must not return null
        // because addAll rejects it.
        mMenuRootList.clear();
        mMenuRootList.addAll(loadData());
        mAdapter.notifyDataSetChanged();
    }

    /**
     * You MUST override this method to provide the menu roots.
     * @return list of menu roots to be shown in the menu
     */
    protected abstract List<MR> loadData();

    @Override
    public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
        // Position 0 is the header and is ignored. For example, position 3 maps to adapter item 2.
        if(position > 0) {
            final MR menuRoot = mAdapter.getItem(position - 1);
            if(menuRoot != null) {
                // LOADING takes precedence when the item is both loading and selected.
                final CUISideMenuItemState itemState = menuRoot == mAdapter.getLoadingMenuRoot() ? CUISideMenuItemState.LOADING
                    : ((menuRoot == mAdapter.getSelectedMenuRoot()) ? CUISideMenuItemState.SELECTED : CUISideMenuItemState.NORMAL);
                // The callback captures menuRoot, so operations reported later still target the
                // item that was clicked.
                onItemClick(menuRoot, itemState, (operation) -> {
                    switch(operation) {
                        case SHOW_PROGRESS_BAR:
                            mAdapter.setLoadingMenuRoot(menuRoot);
                            break;
                        case HIDE_PROGRESS_BAR:
                            mAdapter.hideProgressBar(menuRoot);
                            break;
                        case SELECT_ITEM:
                            mAdapter.selectItem(menuRoot);
                            break;
                        case DESELECT_ITEM:
                            mAdapter.deselectMenuRoot(menuRoot);
                            break;
                        default:
                            break;
                    }
                });
            }
        }
    }

    /**
     * Show or hide user/project name and hint.
     */
    public void setUserInformationVisible(boolean userInformationVisible) {
        mUserInformationVisible = userInformationVisible;
        updateUserInformationVisibility();
    }

    private void updateUserInformationVisibility() {
        // INVISIBLE keeps the header layout stable while a root fragment covers the list. Empty
        // texts below are GONE in every case.
        final int visibility = (mUserInformationVisible && !mRootFragmentShown) ? View.VISIBLE : View.INVISIBLE;
        mUserOrProjectNameTextView.setVisibility(TextUtils.isEmpty(mUserOrProjectNameTextView.getText()) ? View.GONE : visibility);
        mUsernameHint.setVisibility(TextUtils.isEmpty(mUsernameHint.getText()) ? View.GONE : visibility);
    }

    /**
     * @see CUISideMenuAdapter#setMainPartVisibility(boolean)
     */
    public void setMainPartVisibility(boolean show) {
        mAdapter.setMainPartVisibility(show);
    }

    /**
     * This method is to be called when the user information is loaded.
     * @param name the name of the user/project
     * @param shortName the text shown in the username hint
     */
    @SuppressLint("SetTextI18n")
    protected void onCloudUserInfoLoaded(String name, String shortName) {
        mUserOrProjectNameTextView.setText(name);
        mUsernameHint.setText(shortName);

        updateUserInformationVisibility();
    }

    protected void onCloudUserAvatarLoaded(Bitmap bitmap) {
        // A null bitmap keeps the current image.
        if(bitmap != null) {
            mUserImage.setImageBitmap(bitmap);
        }
    }

    /**
     * Initializes the given root fragment and inserts it once its data is loaded without an error.
     * @param rootFragment the root fragment to insert
     * @return the result of {@link CUIMenuRootFragment#init()} method. If the error occurred, the {@code rootFragment} will not be added
     */
    protected <MN extends CUIMenuNode > LiveData<CUIAsynchronousData<List<MN>>> initAndInsertRootFragment(@NonNull final CUIMenuRootFragment<?, MN, ?> rootFragment) {
        final LiveData<CUIAsynchronousData<List<MN>>> liveData = rootFragment.init();
        final MutableLiveData<CUIAsynchronousData<List<MN>>> resultLiveData = new MutableLiveData<>();
        // The observer is bound to this fragment's lifecycle, so results are delivered only while
        // it is active.
        liveData.observe(this, new Observer<CUIAsynchronousData<List<MN>>>() {
            @Override
            public void onChanged(CUIAsynchronousData<List<MN>> asyncData) {
                final CUIAsynchronousResult<List<MN>> result = asyncData != null ? asyncData.getData() : null;
                if(result != null) {
                    // This drops every observer this fragment has on liveData once the first
                    // non-null result arrives, so a later emission cannot insert the fragment
                    // again. It affects more than this one observer.
                    liveData.removeObservers(CUISideMenuFragment.this);

                    if(result.getError() == null) {
                        insertRootFragment(rootFragment);
                    }
                }

                // Every emission is forwarded, including those before a result exists. It is
                // forwarded after insertion, so observers already see the fragment in place.
                resultLiveData.setValue(asyncData);
            }
        });

        return resultLiveData;
    }

    /**
     * Inserts the given root fragment into the drawer content and hides the menu root names
     * (see also {@link #initAndInsertRootFragment(CUIMenuRootFragment)}).
     * @param rootFragment the root fragment to insert
     */
    protected void insertRootFragment(@NonNull final CUIMenuRootFragment<?, ?, ?> rootFragment) {
        mAdapter.showNames(false);

        final FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment oldFragment = findMenuRootFragment(fragmentManager);
        // The slide animation is used only when no root fragment is shown. Replacing one root
        // fragment with another switches without it.
        if(oldFragment == null) {
            transaction.setCustomAnimations(R.animator.cui_slide_in_right, R.animator.cui_slide_out_left, R.animator.cui_slide_in_left, R.animator.cui_slide_out_right);
        }
        transaction.replace(R.id.drawer_content, rootFragment, CUIMenuRootFragment.MENU_ROOT_FRAGMENT_TAG)
                .commit();

        // Runs the transaction now, so findMenuRootFragment and the visibility update see the new
        // state immediately.
        fragmentManager.executePendingTransactions();

        setRootFragmentShown(true);
    }

    /**
     * Close previously inserted root fragment
     */
    public void closeRootFragment() {
        final CUISideMenuAdapter<MR> adapter = mAdapter;
        // Names are shown and the selection cleared even when no root fragment is present.
        adapter.showNames(true);
        adapter.deselectMenuRoot(adapter.getSelectedMenuRoot());
        final FragmentManager fragmentManager = getChildFragmentManager();
        final Fragment rootFragment = findMenuRootFragment(fragmentManager);
        if(rootFragment != null) {
            // Only the exit animation is set, so the fragment slides out to the right.
            fragmentManager.beginTransaction().setCustomAnimations(0, R.animator.cui_slide_out_right, 0, 0)
                    .remove(rootFragment)
                    .commit();

            fragmentManager.executePendingTransactions();

            // Reset only when a root fragment was actually removed.
            setRootFragmentShown(false);
        }
    }

    private Fragment findMenuRootFragment(FragmentManager fragmentManager) {
        return fragmentManager.findFragmentByTag(CUIMenuRootFragment.MENU_ROOT_FRAGMENT_TAG);
    }

    private void setRootFragmentShown(boolean shown) {
        mRootFragmentShown = shown;
        updateUserInformationVisibility();
    }

    /**
     * Handles a click on the given item; the requested changes of the item are reported through {@code operator}.
     */
    protected abstract void onItemClick(@NonNull MR menuRoot, @NonNull CUISideMenuItemState itemState, @NonNull CUISimpleCallback<CUISideMenuItemOperation> operator);

    /**
     * Drawer locking defaults to true.
     */
    public static <T extends CUISideMenuFragment> T setUpFragment(int themeResourceId, T fragment) {
        return setUpFragment(themeResourceId, true, fragment);
    }

    public static <T extends CUISideMenuFragment> T setUpFragment(int themeResourceId, boolean lockParentDrawerLayout, T fragment) {
        // Existing arguments are reused so other keys are kept. Call this before the view is
        // created, because the values are read in onCreateView.
        Bundle args = fragment.getArguments();
        if(args == null) {
            args = new Bundle();
            fragment.setArguments(args);
        }

        args.putInt(ARG_THEME_RESOURCE_ID, themeResourceId);
        args.putBoolean(ARG_LOCK_DRAWER_LAYOUT, lockParentDrawerLayout);

        return fragment;
    }
}
