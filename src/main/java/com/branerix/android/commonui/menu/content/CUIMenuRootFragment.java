/*
 * Hosts a stack of child menu list fragments in its own child fragment manager and shows one list
 * at a time, with a title, back and edit buttons, an optional folder counter and an optional
 * search field. A caller first calls init(), which builds the starting list fragment and starts
 * its data load; onCreateView then reads the configuration, inflates the header and either inserts
 * that fragment or restores the current one after recreation. Deeper levels are pushed with
 * insertNode, and each back stack change makes the fragment in the content container current,
 * which refreshes the title, edit button, search text and progress. Search work goes to a
 * controller supplied by the subclass, whose progress and results come back through the listener
 * callbacks to the fragment that started them. When the parent is a side menu fragment, scroll and
 * swipe events are forwarded to it, and backing out of the last level closes the whole menu
 * through it.
 */
package com.branerix.android.commonui.menu.content;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.branerix.android.commonui.core.uicomponents.CUICustomSwipeRefreshLayout;
import com.branerix.android.commonui.core.utilities.CUIAsynchronousData;
import com.branerix.android.commonui.core.utilities.CUIAsynchronousResult;
import com.branerix.android.commonui.core.utilities.CUIImagePainter;
import com.branerix.android.commonui.core.utilities.CUISimpleCallback;
import com.branerix.android.commonui.core.utilities.CUIUtils;
import com.branerix.android.commonui.menu.R;
import com.branerix.android.commonui.menu.customviews.CUIMenuWindowInsetsHandler;
import com.branerix.android.commonui.menu.interfaces.CUIISearchMenuController;
import com.branerix.android.commonui.menu.interfaces.CUIISearchMenuListener;
import com.branerix.android.commonui.menu.model.CUIMenuNode;
import com.branerix.android.commonui.menu.model.CUIMenuRoot;
import com.branerix.android.commonui.menu.model.CUIMenuRootFragmentConfiguration;
import com.branerix.android.commonui.menu.side.CUISideMenuFragment;

import java.util.List;

/**
 * Fragment that represents an entire menu that can be shown either in the side menu or
 * on its own in the activity. It adds and removes [CUIMenuFragmentBase] automatically so
 * user can navigate this way. It is also responsible for search and edit mode and adding
 * nodes to the menu.
 *
 * @param <MR> Type of menu root that this menu fragment contains.
 * @param <MN> Type of nodes that this menu fragment contains.
 * @param <ConcreteFragment> Fragment type that contains node directly (inherits CUIMenuFragmentBase).
 */
public abstract class CUIMenuRootFragment<MR extends CUIMenuRoot, MN extends CUIMenuNode, ConcreteFragment extends CUIMenuFragmentBase<MN, MR, ?, ?>> extends Fragment implements CUIISearchMenuListener<MN>, FragmentManager.OnBackStackChangedListener, CUICustomSwipeRefreshLayout.SwipingToRefreshListener {

    /**
     * Bundle keys: the first stores the child fragment tag that was current when state was saved,
     * the second stores the configuration in both the arguments and the saved state.
     */
    private static final String KEY_CURRENT_FRAGMENT_TAG = "Current Fragment Tag";
    private static final String KEY_CONFIGURATION = "Configuration";

    /**
     * Static logging tag.
     */
    private static final String LOG_TAG = "Menu_root_fragment";

    /**
     * Tag used for adding the initial content to the back stack.
     */
    public static final String MENU_ROOT_CONTENT_TAG = "Menu_root_content";

    /**
     * Tag of the menu root fragment.
     */
    public static final String MENU_ROOT_FRAGMENT_TAG = LOG_TAG;

    /**
     * Set to false while the query is changed in code (setSearchQuery, closeSearchMenu), so that
     * onQueryTextChange does not start a search for text the user never typed.
     */
    private boolean mListenToQueryChange = true;

    /**
     * Indicates when menu is displayed in dark mode.
     */
    private boolean mDarkTheme;

    /**
     * Set in onCreateView only when the parent fragment is a side menu fragment; a non-null value
     * is what shownInsideSideMenu() checks, and it changes how back navigation and the back arrow
     * behave.
     */
    @Nullable
    private CUISideMenuFragment<MR> mSideMenuFragment;

    /**
     * Configuration of this fragment which define look, functionality and
     * behaviour of this menu.
     */
    protected CUIMenuRootFragmentConfiguration mConfiguration;

    /**
     * Built once from the menu color in onCreateView and kept so setEditModeActive can tint the
     * new edit drawable the same way as the first one.
     */
    private ColorStateList mButtonColorStateList;

    private CUIISearchMenuController<MN> mSearchController;

    protected SearchView mSearchMenu;

    private TextView mSearchProgressView;

    /**
     * The list fragment now shown; replaced by setCurrentFragment whenever the back stack changes,
     * and every search and edit mode call acts on it.
     */
    protected ConcreteFragment mCurrentFragment;

    protected TextSwitcher mTitleTextView;

    protected TextView mAboveTitleTextView;

    protected ImageView mBackButton;

    private ImageView mEditButton;

    private TextSwitcher mFolderCounter;

    /**
     * Back stack size seen at the last folder counter update, compared with the new size to choose
     * the slide direction of the counter animation.
     */
    private int mPreviousBackStackCount = 0;

    /**
     * One shared listener that the list fragments can obtain through getOnScrollListener(); it
     * forwards to the overridable scroll methods below, which pass the events on to the side menu.
     */
    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            CUIMenuRootFragment.this.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            CUIMenuRootFragment.this.onScrolled(recyclerView, dx, dy);
        }
    };

    /**
     * Stores the configuration under its key, reusing the fragment's existing arguments bundle if
     * there is one so other arguments stay in place; onCreateView reads it back from there when
     * nothing is saved.
     */
    public static <F extends CUIMenuRootFragment> F setUpFragment(F fragment, CUIMenuRootFragmentConfiguration configuration) {
        Bundle args = fragment.getArguments();
        if (args == null) {
            args = new Bundle();
            fragment.setArguments(args);
        }
        args.putParcelable(KEY_CONFIGURATION, configuration);
        return fragment;
    }

    @CallSuper
    protected void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Outside a side menu the scroll event is simply dropped; subclasses that override must
        // call super so the side menu keeps getting events.
        if (mSideMenuFragment != null) {
            mSideMenuFragment.onInnerListScrolled(recyclerView, dx, dy);
        }
    }

    @CallSuper
    protected void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (mSideMenuFragment != null) {
            mSideMenuFragment.onInnerListScrollStateChanged(recyclerView, newState);
        }
    }

    @Override
    @CallSuper
    public void onUserSwipingToRefreshStarted() {
        // Swipe-to-refresh start and stop are passed to the side menu in the same way as the
        // scroll events, and only when this fragment sits inside one.
        if (mSideMenuFragment != null) {
            mSideMenuFragment.onInnerListUserSwipingToRefreshStarted();
        }
    }

    @Override
    @CallSuper
    public void onUserSwipingToRefreshStopped() {
        if (mSideMenuFragment != null) {
            mSideMenuFragment.onInnerListUserSwipingToRefreshStopped();
        }
    }

    @NonNull
    public LiveData<CUIAsynchronousData<List<MN>>> init() {
        // Must run before the view is first created: with no saved state, onCreateView calls
        // insertInitialNode, which inserts exactly the fragment built here. The returned data is
        // the load of that fragment's items.
        mCurrentFragment = buildFragment();
        return mCurrentFragment.initData();
    }

    private ConcreteFragment buildFragment() {
        ConcreteFragment fragment = createFragment();
        // Every list fragment gets the menu root from the subclass at build time, so getMenuRoot()
        // must already be able to answer when init() or insertNode(MN) is called.
        fragment.setMenuRoot(getMenuRoot());
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Configuration precedence: an existing field value (kept because the instance is
        // retained), then saved state, then the arguments set by setUpFragment, and finally a
        // default configuration.
        if (savedInstanceState != null && mConfiguration == null) {
            mConfiguration = savedInstanceState.getParcelable(KEY_CONFIGURATION);
        }
        if (mConfiguration == null) {
            final Bundle args = getArguments();
            mConfiguration = args != null && args.containsKey(KEY_CONFIGURATION) ? args.getParcelable(KEY_CONFIGURATION) : new CUIMenuRootFragmentConfiguration();
        }

        final Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof CUISideMenuFragment) {
            //noinspection unchecked
            mSideMenuFragment = (CUISideMenuFragment<MR>) parentFragment;
        }

        // Listening to the child back stack keeps mCurrentFragment, the header and the folder
        // counter in step with what the content container shows after each push or pop.
        FragmentManager fragmentManager = getChildFragmentManager();
        fragmentManager.addOnBackStackChangedListener(this);
        setRetainInstance(true);

        // All views are inflated through a wrapper using the configured theme, so the menu's theme
        // and dark mode check come from the configuration rather than from the activity.
        ContextThemeWrapper wrapper = new ContextThemeWrapper(getActivity(), mConfiguration.getThemeResourceId());
        LayoutInflater wrapperInflater = LayoutInflater.from(wrapper);


        mDarkTheme = CUIUtils.INSTANCE.isDarkTheme(wrapper);

        View view = wrapperInflater.inflate(R.layout.cui_menu_root_fragment, container, false);

        // do not apply window top insets when status bar is not shown.
        if (!mConfiguration.getStatusBarPadding()) {
            // Top padding is cleared so no status bar space is left; otherwise the insets handler
            // is installed and onViewCreated asks for insets to be applied.
            view.setPadding(view.getPaddingLeft(), 0, view.getPaddingRight(), view.getPaddingBottom());
        } else {
            view.setOnApplyWindowInsetsListener(new CUIMenuWindowInsetsHandler());
        }

        // One color tints the back and edit icons, both title text views of the switcher and the
        // separator; see getColor() for how it is chosen.
        final int color = getColor();

        mBackButton = view.findViewById(R.id.back);
        mEditButton = view.findViewById(R.id.edit_button);
        mButtonColorStateList = CUIUtils.INSTANCE.getColorStateListForColor(wrapper, color);

        CUIImagePainter.colorImageViewWithColorStateList(mEditButton, mButtonColorStateList);
        CUIImagePainter.colorImageViewWithColorStateList(mBackButton, mButtonColorStateList);

        mTitleTextView = view.findViewById(R.id.title);
        ((TextView) mTitleTextView.getCurrentView()).setTextColor(color);
        ((TextView) mTitleTextView.getNextView()).setTextColor(color);
        mSearchProgressView = view.findViewById(R.id.search_progress);

        mAboveTitleTextView = view.findViewById(R.id.above_header_text_view);
        mFolderCounter = view.findViewById(R.id.folder_counter);

        view.findViewById(R.id.color_separator).setBackgroundColor(color);

        mEditButton.setVisibility(isEditModeAllowed() ? View.VISIBLE : View.GONE);
        // The click toggles using the configuration's flag, which is the single source of truth
        // for edit mode.
        mEditButton.setOnClickListener(clickedView -> setEditModeActive(!mConfiguration.getEditModeActive()));

        mBackButton.setVisibility(View.VISIBLE);
        mBackButton.setOnClickListener(clickedView -> backButtonClicked());

        mSearchMenu = view.findViewById(R.id.content_search);

        if (mConfiguration.getShowFolderCounter()) {
            // The counter switcher is only set up when enabled in the configuration;
            // updateFolderCounter also does nothing otherwise, so its factory is never needed when
            // it is disabled.
            mFolderCounter.setFactory(() -> new TextView(wrapper));

            mFolderCounter.setInAnimation(wrapper, R.anim.cui_slide_in_top);
            mFolderCounter.setOutAnimation(wrapper, R.anim.cui_slide_out_bottom);
            mFolderCounter.setVisibility(View.VISIBLE);
            mFolderCounter.setText("");
        }

        // A null controller means the menu has no search: the search field is hidden and every
        // search path below checks for null.
        mSearchController = createSearchController();

        if (mSearchController != null) {
            mSearchMenu.setIconifiedByDefault(true);
            mSearchMenu.setQueryHint(getString(R.string.toolbar_search));
            mSearchMenu.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    Activity currentActivity = getActivity();
                    if (currentActivity != null) {
                        // Submitting hides the soft keyboard before searching so the results are
                        // not covered.
                        InputMethodManager imm = (InputMethodManager) currentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(mSearchMenu.getWindowToken(), 0);
                        }
                    }

                    mSearchController.search(query, mCurrentFragment);
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Typing searches on each change, but only when the change came from the user
                    // and the fragment can still run transactions; returning false leaves the
                    // event to the SearchView.
                    if (mListenToQueryChange && fragmentIsAddedAndActivityNotFinished()) {
                        mSearchController.search(newText, mCurrentFragment);
                        return true;
                    }
                    return false;
                }
            });
        } else {
            mSearchMenu.setVisibility(View.GONE);
        }

        // A fresh start shows the fragment from init(); a recreated one first looks the current
        // fragment up by its saved tag in the child fragment manager.
        if (savedInstanceState == null) {
            insertInitialNode();
        } else {
            if (mCurrentFragment == null) {
                final String currentFragmentTag = savedInstanceState.getString(KEY_CURRENT_FRAGMENT_TAG);
                if (currentFragmentTag != null) {
                    @SuppressWarnings("unchecked") ConcreteFragment fragment = (ConcreteFragment) fragmentManager.findFragmentByTag(currentFragmentTag);
                    if (fragment != null) {
                        mCurrentFragment = fragment;
                    }
                }
            }
            // A retained fragment gets a new back button too, so it is set for both.
            checkBackArrowVisibility(fragmentManager.getBackStackEntryCount());
            // If no fragment is found by tag, the start fragment is inserted again; otherwise it
            // is made current again so the new header views show its title, search state and
            // counter.
            if (mCurrentFragment == null) {
                Log.e("CUIMenuRootFragment", "Could not find current fragment after process death.");
                insertInitialNode();
            } else {
                setCurrentFragment(mCurrentFragment, mCurrentFragment.getTag());
                updateFolderCounter(fragmentManager);

            }
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // The tag is enough to restore the current fragment, because the child fragment manager
        // restores the fragments themselves.
        outState.putString(KEY_CURRENT_FRAGMENT_TAG, mCurrentFragment == null ? null : mCurrentFragment.getTag());
        outState.putParcelable(KEY_CONFIGURATION, mConfiguration);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Makes the insets handler from onCreateView receive the window insets once the view
        // exists.
        view.requestApplyInsets();
    }

    protected void insertInitialNode() {
        insertNode(mCurrentFragment, false, MENU_ROOT_CONTENT_TAG);
    }

    @ColorInt
    public int getColor() {
        MR menuRoot = getMenuRoot();
        // A configured color of -1 means none was set; then the menu root's color is used, or a
        // library color resource when there is no menu root. Any other value is used as it is.
        return mConfiguration.getColor() == -1 ? menuRoot == null ? getResources().getColor(R.color.inforPrimaryDarkColor) : menuRoot.getColor(false) : mConfiguration.getColor();
    }

    @Nullable
    protected abstract MR getMenuRoot();

    @Nullable
    protected abstract CUIISearchMenuController<MN> createSearchController();

    protected abstract ConcreteFragment createFragment();

    /**
     * Closes the search field first so the query does not carry over to the level shown next.
     */
    public void backButtonClicked() {
        closeSearchMenu();
        if (fragmentIsAddedAndActivityNotFinished()) {
            // action has to be done, app is ready
            FragmentManager fragmentManager = getChildFragmentManager();
            // With an empty back stack nothing happens. Edit mode is turned off before leaving a
            // level. Inside a side menu, one or no entries left closes the whole menu, e.g. with
            // one entry the side menu closes rather than popping to an empty container.
            if (fragmentManager.getBackStackEntryCount() > 0) {
                setEditModeActive(false);
                if (shownInsideSideMenu()) {
                    if (fragmentManager.getBackStackEntryCount() <= 1) {
                        closeFragment();
                    } else {
                        fragmentManager.popBackStackImmediate();
                    }
                } else {
                    // The immediate pop runs onBackStackChanged before the arrow update, so the
                    // count read here already reflects the removed entry.
                    fragmentManager.popBackStackImmediate();
                    checkBackArrowVisibility(fragmentManager.getBackStackEntryCount());
                }
            }
        }
    }

    private boolean shownInsideSideMenu() {
        return mSideMenuFragment != null;
    }

    /**
     * Only valid inside a side menu; callers check shownInsideSideMenu() first, otherwise this
     * throws.
     */
    private void closeFragment() {
        if (mSideMenuFragment == null) {
            throw new IllegalStateException("Fragment can be removed only from side menu.");
        }
        mSideMenuFragment.closeRootFragment();
    }


    @Override
    public void onBackStackChanged() {
        // when back stack changes, current fragment should be also changed
        FragmentManager fragmentManager = getChildFragmentManager();
        // Only fragments that are menu list fragments become current; the folder counter is
        // updated for any change.
        Fragment fragment = fragmentManager.findFragmentById(R.id.content);
        if (fragment instanceof CUIMenuFragmentBase) {
            @SuppressWarnings("unchecked") final ConcreteFragment menuFragment = (ConcreteFragment) fragment;
            setCurrentFragment(menuFragment, fragment.getTag());
        }

        updateFolderCounter(fragmentManager);
    }

    private void updateFolderCounter(FragmentManager fragmentManager) {
        if (mConfiguration.getShowFolderCounter()) {
            int entryCount = fragmentManager.getBackStackEntryCount();
            // A larger count means a level was pushed and the number slides in from the top; an
            // equal or smaller count slides it in from the bottom.
            if (mPreviousBackStackCount < entryCount) {
                mFolderCounter.setInAnimation(getContext(), R.anim.cui_slide_in_top);
                mFolderCounter.setOutAnimation(getContext(), R.anim.cui_slide_out_bottom);
            } else { // equal or less
                mFolderCounter.setInAnimation(getContext(), R.anim.cui_slide_in_bottom);
                mFolderCounter.setOutAnimation(getContext(), R.anim.cui_slide_out_top);
            }

            mPreviousBackStackCount = entryCount;
            // One level shows no number; for example three entries show "(3)" and one entry shows
            // an empty text.
            if (entryCount > 1) {
                mFolderCounter.setText("(" + entryCount + ")");
            } else {
                mFolderCounter.setText("");
            }
        }
    }

    /**
     * Keeps the root fragment tag used by goToRoot: the first current fragment that has a menu
     * root stores its tag, and a later current fragment without a menu root clears it.
     */
    protected void setCurrentFragment(ConcreteFragment menuFragment, String tag) {
        if (mConfiguration.getCurrentRootMenuFragmentTag() == null) {
            if (menuFragment.getMenuRoot() != null) {
                mConfiguration.setCurrentRootMenuFragmentTag(tag);
            }
        } else {
            if (menuFragment.getMenuRoot() == null) {
                mConfiguration.setCurrentRootMenuFragmentTag(null);
            }
        }

        mCurrentFragment = menuFragment;
        mEditButton.setVisibility(isEditModeAllowed() ? View.VISIBLE : View.GONE);
        // resetting the enabled state of the edit button
        mEditButton.setEnabled(false);
        mEditButton.setEnabled(true);
        syncSearch();
        // The new fragment's own query is put back into the search field, which repeats the search
        // when the query is not empty.
        setSearchQuery(mCurrentFragment.getSearchQuery());
        onMenuFragmentLoaded(mCurrentFragment);

        mTitleTextView.setText(getName());
        setDefaultDescriptionOrHideTextView();
    }

    /**
     * Hook for subclasses, called each time a fragment becomes current, after search state is
     * synced and before the title is set.
     */
    protected void onMenuFragmentLoaded(ConcreteFragment menuFragment) {
    }

    protected void setDefaultDescriptionOrHideTextView() {
        if (mConfiguration.getDefaultDescription() != null) {
            mAboveTitleTextView.setText(mConfiguration.getDefaultDescription());
            mAboveTitleTextView.setVisibility(View.VISIBLE);
        } else {
            mAboveTitleTextView.setVisibility(View.GONE);
        }
    }

    /**
     * A current node that is missing or not public shows the menu root name instead. If that root
     * is also null, or there is no current fragment, the configured default name is used.
     */
    private String getName() {
        if (mCurrentFragment != null) {
            CUIMenuNode currentNode = mCurrentFragment.getCurrentNode();
            if (currentNode == null || !currentNode.isPublic()) {
                CUIMenuRoot menuRoot = mCurrentFragment.getMenuRoot();
                if (menuRoot != null) {
                    return menuRoot.getName();
                }
            } else {
                return currentNode.getName();
            }
        }

        return mConfiguration.getDefaultName();
    }

    /**
     * Returns to the fragment recorded as root. Popping with that tag and flag 0 removes only the
     * entries above it and keeps it shown. The callback is called with true only when that
     * fragment is found; otherwise nothing is called.
     */
    public void goToRoot(CUISimpleCallback<Boolean> callback) {
        if (fragmentIsAddedAndActivityNotFinished() && mConfiguration.getCurrentRootMenuFragmentTag() != null) {
            FragmentManager fragmentManager = getChildFragmentManager();
            //noinspection unchecked
            CUIMenuFragmentBase<?, ?, ?, ?> mainFragment = (CUIMenuFragmentBase<?, ?, ?, ?>) fragmentManager.findFragmentByTag(mConfiguration.getCurrentRootMenuFragmentTag());
            if (mainFragment != null) {
                //noinspection unchecked
                setCurrentFragment((ConcreteFragment) mainFragment, mainFragment.getTag());
                fragmentManager.popBackStackImmediate(mConfiguration.getCurrentRootMenuFragmentTag(), 0);
                checkBackArrowVisibility(fragmentManager.getBackStackEntryCount());
                callback.callback(true);
            } else {
                Log.w(LOG_TAG, "Could not find current root fragment.");
            }
        }
    }

    /**
     * Returns current fragment that contains the list.
     */
    public ConcreteFragment getCurrentFragment() {
        return mCurrentFragment;
    }

    /**
     * Add the node to this fragment.
     *
     * @param menuNode Node to be inserted.
     */
    public LiveData<CUIAsynchronousData<List<MN>>> insertNode(MN menuNode) {
        // A new level is built and its data loaded first; the fragment enters the back stack only
        // after a successful load, so a failed load leaves the current level in place.
        ConcreteFragment fragment = buildFragment();
        fragment.setCurrentNode(menuNode);

        LiveData<CUIAsynchronousData<List<MN>>> liveData = fragment.initData();
        MutableLiveData<CUIAsynchronousData<List<MN>>> resultData = new MutableLiveData<>();
        liveData.observe(this, result -> {
            // The observer is removed as soon as any data arrives, so the fragment is inserted at
            // most once. Only data with a result and no error inserts it. Every value seen until
            // then is passed to the returned live data.
            if (result != null && result.getData() != null) {
                liveData.removeObservers(this);
                CUIAsynchronousResult<List<MN>> asyncResult = result.getData();
                if (asyncResult != null && asyncResult.getResult() != null && asyncResult.getError() == null) {
                    // The node's name becomes both the fragment tag and the back stack entry name.
                    insertNode(fragment, true, menuNode.getName());
                }
            }
            resultData.setValue(result);
        });
        return resultData;
    }

    /**
     * Adds a new fragment to this overlay fragment.
     *
     * @param menuFragment Fragment to be added.
     * @param animate      Indicates whether added fragment will be animated.
     * @param tag          We can name fragment so later on we can find it by this tag.
     */
    public void insertNode(CUIMenuFragmentBase<?, ?, ?, ?> menuFragment, boolean animate, String tag) {
        insertNode(menuFragment, null, animate, tag);
    }

    public void insertNode(List<CUIMenuFragmentBase<?, ?, ?, ?>> fragments, boolean animate, String tag) {
        insertNode(null, fragments, animate, tag);
    }

    /**
     * Exactly one of menuFragment and fragments is expected to be non-null; the single fragment
     * takes precedence. In a list, the first fragment gets the given tag and the others their node
     * name, or "root_list" when they have no node.
     */
    private void insertNode(CUIMenuFragmentBase<?, ?, ?, ?> menuFragment, List<CUIMenuFragmentBase<?, ?, ?, ?>> fragments, boolean animate, String tag) {
        if (fragmentIsAddedAndActivityNotFinished()) {
            if (menuFragment != null) {
                insert(menuFragment, tag, animate);
            } else {
                boolean first = true;
                for (CUIMenuFragmentBase<?, ?, ?, ?> fragment : fragments) {
                    CUIMenuNode node = fragment.getCurrentNode();
                    insert(fragment, first ? tag : (node == null ? "root_list" : node.getName()), animate);
                    first = false;
                }
            }
            final int backStackCount;
            if (menuFragment != null) {
                // The commit in insert runs later, so the current back stack count does not yet
                // include the new entry; one is added. For example with one entry, pushing a
                // second gives 2 and shows the back arrow. For a list, the list size is used.
                backStackCount = getChildFragmentManager().getBackStackEntryCount() + 1;
            } else {
                backStackCount = fragments.size();
            }
            checkBackArrowVisibility(backStackCount);
        }
    }


    protected void insert(Fragment fragment, String tag, boolean animate) {
        if (fragmentIsAddedAndActivityNotFinished()) {
            hideSearchProgress();

            FragmentManager fragmentManager = getChildFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // Without animation only the enter and exit animations are removed; popping back later
            // still slides.
            if (animate) {
                transaction.setCustomAnimations(R.animator.cui_slide_in_right, R.animator.cui_slide_out_left,
                        R.animator.cui_slide_in_left, R.animator.cui_slide_out_right);
            } else {
                transaction.setCustomAnimations(0, 0,
                        R.animator.cui_slide_in_left, R.animator.cui_slide_out_right);
            }
            transaction.replace(R.id.content, fragment, tag);
            // A null tag replaces the content without a back stack entry, so back cannot return to
            // the replaced fragment.
            if (tag != null) {
                transaction.addToBackStack(tag);
            }
            transaction.commit();
        }
    }

    protected void checkBackArrowVisibility(int backStackCount) {
        if (shownInsideSideMenu()) {
            // nothing, there is "always" a back button for side menu, no matter the backstack count.
        } else {
            // Outside a side menu the arrow only shows above the first level; INVISIBLE rather
            // than GONE keeps the header layout in place.
            mBackButton.setVisibility(backStackCount > 1 ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Sets whether edit mode is enabled or disabled.
     */
    public void setEditModeActive(boolean editModeActive) {
        // Does nothing when the state is unchanged. Otherwise the current fragment is told first,
        // then the icon is swapped and tinted again, because a new drawable loses the earlier
        // tint; mCurrentFragment must be set before this is called.
        if (mConfiguration.getEditModeActive() != editModeActive) {
            mConfiguration.setEditModeActive(editModeActive);

            mCurrentFragment.onEditModeStateChangedInternal(editModeActive);
            int drawableResourceId = editModeActive ? R.drawable.cui_icon_bar__edit_active : R.drawable.cui_icon_bar__edit;
            mEditButton.setImageDrawable(getResources().getDrawable(drawableResourceId));
            CUIImagePainter.colorImageViewWithColorStateList(mEditButton, mButtonColorStateList);
        }
    }

    public RecyclerView.OnScrollListener getOnScrollListener() {
        return mOnScrollListener;
    }

    public void setFavoritesEnabled(boolean favoritesEnabled) {
        mConfiguration.setFavoritesEnabled(favoritesEnabled);
    }

    public boolean isFavoritesEnabled() {
        return mConfiguration.getFavoritesEnabled();
    }

    /**
     * Called from list fragments; only the current fragment may update the shared progress view,
     * so updates from others are ignored.
     */
    public void syncSearch(CUIMenuFragmentBase<?, ?, ?, ?> fragment) {
        //noinspection SuspiciousMethodCalls
        if (mCurrentFragment == fragment) {
            syncSearch();
        }
    }

    private void syncSearch() {
        if (mSearchController != null && isAdded()) {
            if (mCurrentFragment != null) {
                // -1 searched nodes means no search is active and the progress is hidden. A
                // finished search shows "no matches" only when it found nothing. A running search
                // shows the number of nodes scanned so far.
                int numberOfScannedNodes = mCurrentFragment.getNumberOfSearchedNodes();
                if (numberOfScannedNodes == -1) {
                    hideSearchProgress();
                } else if (mCurrentFragment.isSearchEnded()) {
                    if (mCurrentFragment.getNumberOfSearchResults() == 0) {
                        mSearchProgressView.setText(R.string.search_no_matches_found);
                        showSearchProgress();
                    } else {
                        hideSearchProgress();
                    }
                } else {
                    updateSearchProgress(numberOfScannedNodes);
                }
            } else {
                hideSearchProgress();
            }
        }
    }

    /**
     * The controller stops the search for the given fragment, and the search field is cleared only
     * when that fragment is the one shown.
     */
    public void interruptSearching(CUIMenuFragmentBase<MN, MR, ?, ?> fragment) {
        if (mSearchController != null) {
            mSearchController.interruptSearching(fragment);
        }
        if (mCurrentFragment == fragment) {
            closeSearchMenu();
        }
    }

    private void updateSearchProgress(int numberOfTraversedNodes) {
        // The scanned count is put into the search_update string resource through String.format.
        mSearchProgressView.setText(String.format(getString(R.string.search_update), numberOfTraversedNodes));
        showSearchProgress();
    }

    private void showSearchProgress() {
        mSearchProgressView.setVisibility(View.VISIBLE);
    }

    private void hideSearchProgress() {
        mSearchProgressView.setVisibility(View.GONE);
    }

    public boolean isDarkTheme() {
        return mDarkTheme;
    }

    public boolean isEditModeAllowed() {
        // Edit mode is offered only when the current fragment has an edit mode controller; this
        // drives the edit button visibility.
        return mCurrentFragment != null && mCurrentFragment.getEditModeController() != null;
    }

    public void repeatSearch(String query) {
        mSearchController.repeatSearch(query, mCurrentFragment);
    }

    public void setSearchQuery(String query) {
        if (mSearchController != null) {
            // An empty or null query collapses the search field; the listener flag stays off
            // during setQuery and setIconified so the new text does not start a second search.
            final boolean shouldIconify = TextUtils.isEmpty(query);
            mListenToQueryChange = false;
            mSearchMenu.setQuery(query, false);
            mSearchMenu.setIconified(shouldIconify);
            mListenToQueryChange = true;

            if (!shouldIconify) {
                mSearchController.repeatSearch(query, mCurrentFragment);
            }
        }
    }

    @Override
    public void onSearchProgress(int numberOfSearchedNodes, String query, CUIMenuFragmentBase<MN, ?, ?, ?> notifierFragment) {
        // Progress and results go to the fragment that started the search, which can differ from
        // the current one; that fragment then calls syncSearch to refresh the shared progress
        // view.
        notifierFragment.setNumberOfSearchedNodes(numberOfSearchedNodes, query);
    }

    @Override
    public synchronized void onSearchUpdate(List<MN> list, String query,
                                            CUIMenuFragmentBase<MN, ?, ?, ?> notifierFragment) {
        notifierFragment.displayTemporaryNodes(list, query);
    }

    @Override
    public synchronized void onSearchEnd(List<MN> searchResults, String query,
                                         CUIMenuFragmentBase<MN, ?, ?, ?> notifierFragment) {
        notifierFragment.displayTemporaryNodesAndEndSearch(searchResults, query);
    }

    public void closeSearchMenu() {
        // Only acts while the search field is visible, which it is only when a controller exists;
        // it empties and collapses the field without starting a search.
        if (mSearchController != null && mSearchMenu != null && mSearchMenu.getVisibility() == View.VISIBLE) {
            mListenToQueryChange = false;
            mSearchMenu.setQuery("", false);
            mSearchMenu.setIconified(true);
            mListenToQueryChange = true;
        }
    }

    @Override
    public void onSearchEmptyQuery() {
        // An empty query restores the current fragment's original nodes in place of the search
        // results.
        ConcreteFragment currentFragment = getCurrentFragment();
        if (currentFragment != null) {
            currentFragment.restoreOriginalNodes(true);
        }
    }

    /**
     * Guards every transaction and search from text changes, since the child fragment manager
     * cannot commit once the fragment is detached or the activity is finishing.
     */
    private boolean fragmentIsAddedAndActivityNotFinished() {
        Activity currentActivity = getActivity();
        return isAdded() && currentActivity != null && !currentActivity.isFinishing();
    }

    public int getThemeResourceId() {
        return mConfiguration.getThemeResourceId();
    }

    /**
     * This can be overriden to accept/reject element, depending on particular needs.
     */
    protected boolean acceptNode(MN node) {
        return true;
    }

    /**
     * Builder for fragments that need no extra options; it returns itself for chaining.
     */
    public static class DefaultBuilder<T extends CUIMenuRootFragment> extends Builder<T, DefaultBuilder> {

        public DefaultBuilder(T fragment) {
            super(fragment);
        }

        @Override
        public DefaultBuilder getOtherBuilder() {
            return this;
        }
    }


    /**
     * Setters write into one configuration that the constructor has already attached to the
     * fragment's arguments, and return mOtherBuilder so a subclass builder keeps its own type when
     * chaining.
     */
    public static abstract class Builder<F extends CUIMenuRootFragment, OtherBuilder extends Builder> {

        protected final F mFragment;

        private final CUIMenuRootFragmentConfiguration mConfiguration = new CUIMenuRootFragmentConfiguration();

        private final OtherBuilder mOtherBuilder;

        public Builder(F fragment) {
            mFragment = fragment;
            // Called from the constructor before any subclass fields are assigned, so a subclass's
            // getOtherBuilder must not depend on its own fields; returning this, as DefaultBuilder
            // does, works.
            mOtherBuilder = getOtherBuilder();
            setUpFragment(fragment, mConfiguration);
        }

        public OtherBuilder setDefaultName(String name) {
            mConfiguration.setDefaultName(name);
            return mOtherBuilder;
        }

        public OtherBuilder setDefaultDescription(String description) {
            mConfiguration.setDefaultDescription(description);
            return mOtherBuilder;
        }

        public OtherBuilder setStatusBarPadding(boolean addStatusBarPadding) {
            mConfiguration.setStatusBarPadding(addStatusBarPadding);
            return mOtherBuilder;
        }

        public OtherBuilder setColor(@ColorInt int color) {
            mConfiguration.setColor(color);
            return mOtherBuilder;
        }

        public OtherBuilder setThemeResourceId(@StyleRes int themeResourceId) {
            mConfiguration.setThemeResourceId(themeResourceId);
            return mOtherBuilder;
        }

        public OtherBuilder setShowFolderCounter(boolean showFolderCounter) {
            mConfiguration.setShowFolderCounter(showFolderCounter);
            return mOtherBuilder;
        }

        public OtherBuilder setFavoritesEnabled(boolean favoritesEnabled) {
            mConfiguration.setFavoritesEnabled(favoritesEnabled);
            return mOtherBuilder;
        }

        /**
         * Returns the same fragment given to the constructor, with the configuration already in
         * its arguments.
         */
        public F build() {
            return mFragment;
        }

        public abstract OtherBuilder getOtherBuilder();
    }
}
