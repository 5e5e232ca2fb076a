/*
 * Shows one level of a menu as a list in a RecyclerView inside a parent root fragment. The full
 * node list lives in mNodes; while a search is active, a filtered list in mTempNodes is shown
 * instead. The concrete subclass supplies the delegate (layout, layout manager and adapter), the
 * data source and click handling. The container activity must be a CUIIMenuNodeProvider, so that
 * node and root IDs saved in the instance state can be turned back into objects in onCreate.
 * Search results, restores and node updates all pass through displayedNodesUpdated into the
 * adapter, and most of them report back to the root fragment through syncSearch.
 */
package com.branerix.android.commonui.menu.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.branerix.android.commonui.core.uicomponents.CUICustomSwipeRefreshLayout;
import com.branerix.android.commonui.core.utilities.CUIAsynchronousData;
import com.branerix.android.commonui.core.utilities.CUIISelectionMonitor;
import com.branerix.android.commonui.core.utilities.CUISimpleCallback;
import com.branerix.android.commonui.core.utilities.CUIUtils;
import com.branerix.android.commonui.menu.R;
import com.branerix.android.commonui.menu.interfaces.CUIIMenuEditModeController;
import com.branerix.android.commonui.menu.interfaces.CUIIMenuFragmentDelegate;
import com.branerix.android.commonui.menu.interfaces.CUIIMenuNodeProvider;
import com.branerix.android.commonui.menu.interfaces.CUIIMenuViewHolderBase;
import com.branerix.android.commonui.menu.model.CUIMenuNode;
import com.branerix.android.commonui.menu.model.CUIMenuNodeListener;
import com.branerix.android.commonui.menu.model.CUIMenuRoot;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * Base class for menu content fragment.
 *
 * @param <MN> Menu Item Type
 * @param <MR> Menu Root Type
 * @param <VH> View Holder Type
 * @param <CBNVH> View Holder Base Type
 */
public abstract class CUIMenuFragmentBase<MN extends CUIMenuNode, MR extends CUIMenuRoot, VH extends RecyclerView.ViewHolder, CBNVH extends CUIIMenuViewHolderBase> extends Fragment implements CUIMenuNodeListener<MN>, CUIISelectionMonitor<MN> {

    /**
     * SEARCHED always hides the empty text, even for zero results; ORIGINAL shows it only when the
     * list is empty. The value is also handed to the adapter with each data update.
     */
    public enum TypeOfShownNodes {SEARCHED, ORIGINAL};

    /**
     * LOADING is chosen only when the clicked node is the very object the adapter currently marks
     * as loading (identity comparison).
     */
    public enum MenuItemState {NORMAL, LOADING}

    /**
     * The subclass reports one of these through the click callback, and onItemClick turns it into
     * adapter progress calls for the clicked node.
     */
    public enum  MenuItemOperation {SHOW_PROGRESS_BAR, HIDE_PROGRESS_BAR, NO_OP}

    public static final String PAYLOAD_ANIMATE = "Animate payload";
    /**
     * Passed as the payload of a whole-range change when edit mode toggles, so holders can update
     * their edit state without a full rebind.
     */
    public static final String PAYLOAD_EDIT_MODE = "Edit mode payload";
    /**
     * Bundle keys. Nodes and the root are saved as ID strings and resolved again through the
     * activity's CUIIMenuNodeProvider.
     */
    private static final String KEY_ROOT_ID = "Root ID";
    private static final String KEY_CURRENT_NODE_ID = "Current Node ID";
    private static final String KEY_NODE_IDS = "Node IDs";
    private static final String KEY_TEMP_NODE_IDS = "Temp Node IDs";

    /**
     * Set from the constructor through the abstract getDelegate, so an override runs before the
     * subclass's own field initializers and must not depend on them.
     */
    protected final CUIIMenuFragmentDelegate<? extends CUIMenuAdapterBase<MN, MR, VH, CBNVH>> mDelegate;
    @NonNull
    protected List<MN> mNodes = new ArrayList<>();
    @Nullable // Nullable, if displayed nodes = original nodes
    protected List<MN> mTempNodes; // nodes that are currently displayed in recycler view if search has been performed and is active (either still ongoing or started but not canceled, i.e. query string is not empty)
    protected MN mCurrentNode;
    private MR mMenuRoot;
    private boolean mEnabled = true;
    private int mNumberOfSearchResults;//Amount of items in the filtered list.

    protected int mThemeResourceId = R.style.SohoXi;

    protected LayoutInflater mLocalInflater;//Inflater implementing the actual theme colors used by components of this fragment.

    /**
     * The -1 sentinel is what onEditModeStateChangedInternal checks to decide whether sort mode
     * may be turned on.
     */
    protected int mNumberOfSearchedNodes = -1; // -1, if not searched (original nodes), anything >= 0 otherwise
    protected boolean mSearchEnded; //True when the search is finished
    protected String mSearchQuery; //Current query when a search is ongoing or ended with not empty query

    protected RecyclerView mRecyclerView;
    protected CUICustomSwipeRefreshLayout mSwipeContainer;
    protected TextView mEmptyTextView;
    @Nullable
    protected CUIIMenuEditModeController mEditModeController;//Null means not editable.
    protected boolean mEditModeActive;
    protected boolean mSortModeActive;
    protected ViewStub mEditBarStub;
    @Nullable
    protected CheckBox mSelectAllCheckBox;

    /**
     * Cleared around each programmatic setChecked, so that syncing the checkbox does not make its
     * listener select or clear every node.
     */
    protected boolean mSelectAllListenerEnabled = true;

    public CUIMenuFragmentBase() {
        mDelegate = getDelegate();
    }

    @NonNull
    protected abstract LiveData<CUIAsynchronousData<List<MN>>> initDataInternal();

    /**
     * Return a delegate instance.
     */
    protected abstract CUIIMenuFragmentDelegate<? extends CUIMenuAdapterBase<MN, MR, VH, CBNVH>> getDelegate();

    /**
     * Handles a normal (non edit mode) click. The subclass calls cb to show or hide the progress
     * bar on this node, or to do nothing.
     */
    protected abstract void onItemClick(@NonNull MN menuItem, @NonNull MenuItemState state, @NonNull CUISimpleCallback<MenuItemOperation> cb);

    @Nullable
    public abstract CUIIMenuEditModeController getEditModeController();

    /**
     * Return a SwipeRefreshLayout's OnRefreshListener.
     */
    @Nullable
    public abstract SwipeRefreshLayout.OnRefreshListener getRefreshListener();

    @NonNull
    public final CUIMenuAdapterBase<MN, MR, VH, CBNVH> getAdapter() {
        return mDelegate.getAdapter();
    }

    public final boolean isEditModeActive() {
        return mEditModeActive;
    }

    public final boolean isSortModeActive() {
        return mSortModeActive;
    }

    @Override
    public void onItemClick(@NonNull RecyclerView.ViewHolder holder, @Nullable MN data) {
        if (data != null) {
            if (mEditModeActive) {
                getAdapter().toggleSelection(data);
            } else {
                final MenuItemState dataState = data == getAdapter().getLoadingMenuNode() ? MenuItemState.LOADING : MenuItemState.NORMAL;
                final CUISimpleCallback<MenuItemOperation> menuNodeOperationCallback = operation -> {
                    switch (operation) {
                        case SHOW_PROGRESS_BAR: {
                            getAdapter().setLoadingMenuNode(data);
                            break;
                        }
                        case HIDE_PROGRESS_BAR: {
                            getAdapter().hideProgressbarForNode(data);
                            break;
                        }
                        case NO_OP: {
                            break;
                        }
                    }
                };
                onItemClick(data, dataState, menuNodeOperationCallback);
            }
        }
    }

    @Override
    public boolean onItemLongClick(@NonNull RecyclerView.ViewHolder holder, @Nullable MN data) {
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!(getActivity() instanceof CUIIMenuNodeProvider)) {
            throw new IllegalStateException("Container activity must implement CUIIMenuNodeProvider.");
        }
        mEditModeController = getEditModeController();

        // We have to check manually if the data list is empty, because it is an empty list(not null) when returning from backstack
        if (mNodes.isEmpty() && savedInstanceState != null) {
            // A missing key falls back to "". If no root is found, idArrayToNodeList returns null,
            // so both node lists stay as they were.
            mMenuRoot = getRootById(savedInstanceState.getString(KEY_ROOT_ID, ""));
            final List<MN> nodes = idArrayToNodeList(mMenuRoot, savedInstanceState.getStringArray(KEY_NODE_IDS));
            if (nodes != null) {
                mNodes.addAll(nodes);
            }

            final List<MN> tempNodes = idArrayToNodeList(mMenuRoot, savedInstanceState.getStringArray(KEY_TEMP_NODE_IDS));
            if (tempNodes != null){
                mTempNodes = tempNodes;
            }

            mCurrentNode = getNodeById(mMenuRoot, savedInstanceState.getString(KEY_CURRENT_NODE_ID, ""));
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // When mTempNodes is null, a null array is saved, and on restore mTempNodes is left null,
        // meaning the original nodes are shown.
        outState.putStringArray(KEY_NODE_IDS, nodeListToIdArray(mNodes));
        outState.putStringArray(KEY_TEMP_NODE_IDS, nodeListToIdArray(mTempNodes));
        outState.putString(KEY_CURRENT_NODE_ID, mCurrentNode == null ? null : mCurrentNode.getId());
        outState.putString(KEY_ROOT_ID, mMenuRoot != null ? mMenuRoot.getId() : null);

        super.onSaveInstanceState(outState);
    }

    @Nullable
    private static String[] nodeListToIdArray(@Nullable final List<? extends CUIMenuNode> nodes) {
        if (nodes == null) {
            return null;
        }

        final String[] nodeIds = new String[nodes.size()];

        for (int idx = 0; idx < nodes.size(); ++idx) {
            nodeIds[idx] = nodes.get(idx).getId();
        }

        return nodeIds;
    }

    @Nullable
    @SuppressWarnings("unchecked")
    private List<MN> idArrayToNodeList(@Nullable final MR root, @Nullable final String... ids ) {
        if (ids == null) {
            return null;
        }
        if (root == null) {
            return null;
        }

        final CUIIMenuNodeProvider provider = (CUIIMenuNodeProvider) requireActivity();
        final List<MN> nodes = new ArrayList<>(ids.length);

        for (final String id : ids) {
            final MN node = (MN) provider.getNodeById(root, id);

            if (node != null) {
                nodes.add(node);
            }
        }

        return nodes;
    }

    @Nullable
    private MN getNodeById(@NonNull final CUIMenuRoot root, @NonNull final String id) {
        return (MN) ((CUIIMenuNodeProvider) requireActivity()).getNodeById(mMenuRoot, id);
    }

    @Nullable
    private MR getRootById(@NonNull final String id) {
        return (MR) ((CUIIMenuNodeProvider) requireActivity()).getMenuRootById(id);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setRetainInstance(true);

        View view;
        // Without a container, no view is built and null is returned, so the view fields stay
        // unset and the methods that use them must not run.
        if (container != null) {
            //Controlling actual theme settings..
            mThemeResourceId = getRootFragment().getThemeResourceId();
            Context themedContext = new ContextThemeWrapper(getActivity(), mThemeResourceId);

            //Create the inflater using the actual theme the user wants to use
            mLocalInflater = inflater.cloneInContext(themedContext);
            view = mLocalInflater.inflate(mDelegate.getLayout(), container, false);
            mEditBarStub = view.findViewById(R.id.content_browser_edit_bar_stub);
            mRecyclerView = view.findViewById(R.id.recycler_view);
            mRecyclerView.setLayoutManager(mDelegate.createLayoutManager());
            mEmptyTextView = view.findViewById(R.id.empty_text);
            //prevent clicking the recyclerview
            view.findViewById(R.id.blocking_mask).setOnTouchListener((v, event) -> !mEnabled);
            mSwipeContainer = view.findViewById(R.id.swipe_container);
        }else{
            //unable to load layout because context is unavailable
            view = null;
        }



        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView.OnScrollListener scrollListener = getRootFragment().getOnScrollListener();
        if (scrollListener != null) {
            mRecyclerView.addOnScrollListener(scrollListener);
        }

        mSwipeContainer.setSwipingToRefreshListener(getRootFragment());

        SwipeRefreshLayout.OnRefreshListener refreshListener = getRefreshListener();
        if (refreshListener != null) {
            mSwipeContainer.setOnRefreshListener(refreshListener);
        } else {
            mSwipeContainer.setEnabled(false);
        }

        CUIMenuAdapterBase<MN, MR, VH, CBNVH> adapter = mDelegate.refreshAndGetAdapter();
        mRecyclerView.setAdapter(adapter);

        mDelegate.onViewCreated(view, savedInstanceState);

        updateEmptyTextVisibility(mNodes, TypeOfShownNodes.ORIGINAL);
    }

    @ColorInt
    public int getColor() {
        return getRootFragment().getColor();
    }

    @Override
    public void onStop() {
        getRootFragment().interruptSearching(this);//Avoid a mismatch between the model data and the displayed nodes if a search is still ongoing.
        super.onStop();
    }

    public void setCurrentNode(MN currentNode) {
        mCurrentNode = currentNode;
    }

    public void displayTemporaryNodes(List<MN> tempNodes, String searchQuery) {
        // Shows intermediate results of a running search. Unlike the ending variant, it leaves the
        // search open and does not call syncSearch.
        mTempNodes = tempNodes;
        mSearchEnded = false;
        displayTemporaryNodesAndSyncSortingState(tempNodes, searchQuery);
    }

    /**
     * Shows the final results, marks the search as ended and then lets the root fragment sync its
     * search state from this fragment.
     */
    public void displayTemporaryNodesAndEndSearch(List<MN> tempNodes, String searchQuery){
        mTempNodes = tempNodes;
        mSearchEnded = true;
        mNumberOfSearchResults = tempNodes.size();
        displayTemporaryNodesAndSyncSortingState(tempNodes, searchQuery);
        getRootFragment().syncSearch(this);
    }

    private void displayTemporaryNodesAndSyncSortingState(List<MN> tempNodes, String searchQuery) {
        mTempNodes = tempNodes;
        mSearchQuery = searchQuery;
        mNumberOfSearchResults = tempNodes.size();
        // Always notifies the adapter of a full data change; the empty text stays hidden even for
        // zero results.
        displayedNodesUpdated(tempNodes, TypeOfShownNodes.SEARCHED, true);
        onSearchUpdated();
    }

    protected void onSearchUpdated(){
        // Any search update leaves sort mode and refreshes the adapter rows; restoreOriginalNodes
        // turns it back on while edit mode is still active.
        if (mSortModeActive) {
            setSortModeActive(false, true);
        }
    }

    /**
     * @see CUIMenuRootFragment#syncSearch(CUIMenuFragmentBase)
     */
    public void setNumberOfSearchedNodes(int numberOfSearchedNodes, String searchQuery) {
        // Records how many nodes a search has covered; any value other than -1 blocks sort mode
        // when edit mode is entered.
        mSearchEnded = false;
        mNumberOfSearchedNodes = numberOfSearchedNodes;
        mSearchQuery = searchQuery;
        getRootFragment().syncSearch(this);
    }

    public boolean isSearchEnded(){
        return mSearchEnded;
    }

    public int getNumberOfSearchedNodes() {
        return mNumberOfSearchedNodes;
    }

    public int getNumberOfSearchResults() {
        return mNumberOfSearchResults;
    }

    public void restoreOriginalNodes(boolean notifyAdapter) {
        // Resets all search state to the not-searched values: -1, 0, false, null and no
        // temporary nodes.
        mNumberOfSearchedNodes = -1;
        mNumberOfSearchResults = 0;
        mSearchEnded = false;
        mSearchQuery = null;
        mTempNodes = null;
        if (mEditModeActive) {
            setSortModeActive(true, false);//The search might have called the setSortModeActive(false,...), so if we want to keep the sort mode active we must set it back here before.
        }
        // Runs after the sort mode has been restored, so the adapter receives the original nodes
        // with the final sort state.
        displayedNodesUpdated(mNodes, TypeOfShownNodes.ORIGINAL, notifyAdapter);
        getRootFragment().syncSearch(this);
    }

    public MN getCurrentNode() {
        return mCurrentNode;
    }

    public MR getMenuRoot() {
        return mMenuRoot;
    }

    public void setMenuRoot(MR menuRoot) {
        mMenuRoot = menuRoot;
    }

    @NonNull
    public List<MN> getUnmodifiableListOfOriginalNodes() {
        return Collections.unmodifiableList(mNodes);
    }

    @Nullable
    public List<MN> getUnmodifiableListOfTemporaryNodes() {
        return mTempNodes == null ? null : Collections.unmodifiableList(mTempNodes);
    }

    public void updateNodes(List<MN> nodes) {
        // Interrupts first, so that a running search cannot publish results computed from the list
        // being replaced; the new nodes are filtered and then shown as originals.
        getRootFragment().interruptSearching(this); //Kill all search activity
        mNodes = filterNodes(nodes);
        restoreOriginalNodes(true);
    }

    /**
     * Builds a new list in the input order, keeping only nodes the root fragment accepts; the
     * input list is not changed.
     */
    protected final List<MN> filterNodes(List<MN> nodes) {
        ArrayList<MN> filtered = new ArrayList<>();

        CUIMenuRootFragment<MR,MN,?> rootFragment = getRootFragment();
        for (MN node : nodes) {
            if (rootFragment.acceptNode(node)) {
                filtered.add(node);
            }
        }
        return filtered;
    }

    protected void displayedNodesUpdated(List<MN> nodes, TypeOfShownNodes typeOfShownNodes,
            boolean notifyAdapterOfDataSetChanged) {
        // The adapter receives the current node along with the list; full notification is left to
        // the caller through the flag.
        updateEmptyTextVisibility(nodes, typeOfShownNodes);

        CUIMenuAdapterBase<MN, MR, VH, CBNVH> adapter = getAdapter();
        adapter.updateData(nodes, mCurrentNode, typeOfShownNodes);
        if (notifyAdapterOfDataSetChanged) {
            adapter.notifyDataSetChanged();
        }
    }

    private void updateEmptyTextVisibility(List<MN> nodes, TypeOfShownNodes typeOfShownNodes){
        if (mEmptyTextView != null) {
            // For example, ORIGINAL with 0 nodes shows the empty text, ORIGINAL with 3 hides it,
            // and SEARCHED with 0 hides it.
            mEmptyTextView.setVisibility((typeOfShownNodes == TypeOfShownNodes.SEARCHED || (nodes != null && nodes.size() > 0)) ? View.GONE : View.VISIBLE);
        }
    }

    protected void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isDarkTheme() {
        // Needs onCreateView to have run with a container, since the inflater is only created
        // there.
        return CUIUtils.INSTANCE.isDarkTheme(mLocalInflater.getContext());
    }

    @NonNull
    public final LiveData<CUIAsynchronousData<List<MN>>> initData() {
        final LiveData<CUIAsynchronousData<List<MN>>> source = initDataInternal();
        final MutableLiveData<CUIAsynchronousData<List<MN>>> wrapData = new MutableLiveData<>();
        source.observeForever(new Observer<CUIAsynchronousData<List<MN>>>() {
            @Override
            public void onChanged(CUIAsynchronousData<List<MN>> asyncData) {
                if ((asyncData != null) && (asyncData.getData() != null)) {
                    final List<MN> result = asyncData.getData().getResult();

                    if (result != null) {
                        mNodes = result;
                    }
                    source.removeObserver(this);
                }
                wrapData.setValue(asyncData);
            }
        });
        return wrapData;
    }

    public CUIMenuRootFragment<MR, MN, ?> getRootFragment() {
        // The parent fragment must be a CUIMenuRootFragment, or this cast throws.
        return (CUIMenuRootFragment<MR, MN, ?>) getParentFragment();
    }

    /**
     * Needs an edit mode controller. Sort mode follows edit mode only while no search count is
     * set, and the controller is told last, after the rows have been asked to redraw.
     */
    void onEditModeStateChangedInternal(boolean active) {
        if (mEditModeController == null) {
            throw new IllegalStateException("Edit mode controller must not be null.");
        }
        mEditModeActive = active;
        setSortModeActive(active && mNumberOfSearchedNodes == -1/*Do not apply the sort mode if there is an ongoing search/search results exist*/, false);
        final CUIMenuAdapterBase<MN, MR, VH, CBNVH> adapter = getAdapter();
        // The whole range is marked changed with only the edit payload; no item is inserted or
        // removed.
        adapter.notifyItemRangeChanged(0, adapter.getItemCount(), CUIMenuFragmentBase.PAYLOAD_EDIT_MODE);//Here we do not hide or show any one item but only this(use payloads to reduce flicker..)
        mEditModeController.onEditModeStateChanged(active);
    }

    /**
     * Sort mode is forced off when the controller does not support it, and nothing happens unless
     * the state really changes. Swipe to refresh is disabled while sorting and re-enabled
     * afterwards only if a refresh listener exists.
     */
    private void setSortModeActive(boolean active, boolean updateNodesInAdapter) {
        if (mEditModeController == null) {
            throw new IllegalStateException("Edit mode controller must not be null.");
        }
        if (!mEditModeController.isSortModeSupported()) {
            active = false;
        }
        if (mSortModeActive != active) {
            mSortModeActive = active;
            if (active) {
                mSwipeContainer.setEnabled(false);
            } else {
                if (getRefreshListener() != null) {
                    mSwipeContainer.setEnabled(true);
                }
            }
            if (updateNodesInAdapter) {
                CUIMenuAdapterBase<MN, MR, VH, CBNVH> adapter = getAdapter();
                adapter.notifyItemRangeChanged(0, adapter.getItemCount());
            }
        }
    }

    public String getSearchQuery() {
        return mSearchQuery;
    }

    @Override
    public void allElementsChecked(boolean selectAll) {
        if (mSelectAllCheckBox != null) {
            mSelectAllListenerEnabled = false;
            mSelectAllCheckBox.setChecked(selectAll);
            mSelectAllListenerEnabled = true;
        }
    }

    @Override
    public void onSelectedElementsUpdated(@NotNull Collection<? extends MN> selectedItems) {
        // Throws if the fragment has no edit mode controller.
        Objects.requireNonNull(mEditModeController).onSelectedNodesUpdated();
    }

    /**
     * The checkbox starts checked only when every item is selected and there is at least one; for
     * example, 0 selected of 0 items leaves it unchecked.
     */
    protected void registerSelectAllCheckbox(@Nullable CheckBox checkbox) {
        mSelectAllCheckBox = checkbox;
        if (mSelectAllCheckBox != null) {
            final CUIMenuAdapterBase<MN, MR, VH, CBNVH> adapter = getAdapter();
            mSelectAllCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (mSelectAllListenerEnabled) {
                    if (isChecked) {
                        adapter.selectAllNodes();
                    } else {
                        adapter.clearSelectedNodes();
                    }
                }
            });
            mSelectAllListenerEnabled = false;

            final int numberOfAllNodes = adapter.getItemCount();
            mSelectAllCheckBox.setChecked(adapter.getNumberOfSelectedNodesInEditMode() == numberOfAllNodes && numberOfAllNodes > 0);

            mSelectAllListenerEnabled = true;
        }
    }

    /**
     * Both the enabled and checked states are applied with the listener muted, so no selection
     * change follows.
     */
    public void updateSelectAllIconsEnabledStateAccordingToNumberOfNodes(boolean selectAllEnabled, boolean areAllElementsSelected) {
        if (mSelectAllCheckBox != null) {
            mSelectAllCheckBox.setEnabled(selectAllEnabled);
            mSelectAllListenerEnabled = false;
            mSelectAllCheckBox.setChecked(areAllElementsSelected);
            mSelectAllListenerEnabled = true;
        }
    }

    public LayoutInflater getLocalInflater() {
        return mLocalInflater;
    }
}
