package com.branerix.android.commonui.menu.content;

import android.graphics.Point;
import android.view.LayoutInflater;
import android.widget.CompoundButton;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.branerix.android.commonui.core.utilities.CUISelectionMonitoringHashSet;
import com.branerix.android.commonui.menu.R;
import com.branerix.android.commonui.menu.interfaces.CUIIMenuViewHolderBase;
import com.branerix.android.commonui.menu.model.CUIMenuNode;
import com.branerix.android.commonui.menu.model.CUIMenuNodeType;
import com.branerix.android.commonui.menu.model.CUIMenuRoot;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Adapter base class for the the Recyclerview of the menu.
 * This class has everything that should always be in the adapters for all different styles of the menu.
 */
public abstract class CUIMenuAdapterBase<MN extends CUIMenuNode, MR extends CUIMenuRoot, VH extends RecyclerView.ViewHolder, CBNVH extends CUIIMenuViewHolderBase> extends RecyclerView.Adapter<VH> {

    @NonNull
    protected final CUIMenuFragmentBase<MN, MR, VH, CBNVH> mFragment;
    @NonNull
    protected LayoutInflater mInflater;
    @ColorInt
    protected int mColor;
    @NonNull
    protected List<MN> mNodes;

    protected CUIMenuFragmentBase.TypeOfShownNodes mType;
    protected MN mParent;
    protected Set<MN> mSelectedNodesInEditMode;

    @Nullable
    private MN mLoadingMenuNode;
    /**
     * The listener assigned to all edit checkboxes, it adds or removes the node attached to the
     * checkbox
     */
    private CompoundButton.OnCheckedChangeListener mEditCheckboxListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // The tag must hold the bound node. setEditCheckbox passes the node together with this
            // listener.
            MN node = (MN) compoundButton.getTag();
            if(isChecked)
                mSelectedNodesInEditMode.add(node);
            else
                mSelectedNodesInEditMode.remove(node);
        }
    };

    protected boolean mDarkTheme;

    /**
     * Constructor of CUIMenuAdapterBase.
     *
     * Should call onFragmentRecreated i.e. setLocalInflater and setColor
     * @param fragment   The fragment using the adapter. This is used for context.
     * @param data       This is the full data set
     */
    public CUIMenuAdapterBase(@NonNull final CUIMenuFragmentBase<MN, MR, VH, CBNVH> fragment, @NonNull List<MN> data) {
        this.mFragment = fragment;

        // Created before updateData, because updateData reads this set and uses its size for the
        // select-all icons.
        mSelectedNodesInEditMode = new CUISelectionMonitoringHashSet<>(mFragment, data);

        updateData(data);
        onFragmentRecreated();

        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                // Only full refreshes and removals recount here. Inserts, moves and single-item
                // changes do not update the select-all icons.
                updateSelectAllIconsEnabledStateAccordingToNumberOfNodes();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);
                // Drops selected nodes that are no longer shown, by equals. This keeps the
                // selection size from exceeding the item count used in the all-selected check.
                mSelectedNodesInEditMode.retainAll(mNodes);
                updateSelectAllIconsEnabledStateAccordingToNumberOfNodes();
            }
        });
    }

    /**
     * Sets the fragment's UI variables: inflater, color, theme
     * This is needed since the fragment might have been recreated while the adapter was still held
     * on with references to old version of the fragment
     */
    public void onFragmentRecreated() {

        // Reads from the current fragment, so calling it again after recreation replaces the
        // cached values.
        mInflater = mFragment.getLocalInflater();
        mColor = mFragment.getColor();
        mDarkTheme = mFragment.isDarkTheme();
    }

    /**
     * Helper method to call updateSelectAllIconsEnabledStateAccordingToNumberOfNodes on mFragment
     */
    private void updateSelectAllIconsEnabledStateAccordingToNumberOfNodes(){

        int numberOfNodes = getItemCount();
        // "All selected" is a size comparison. For example, 3 nodes with 3 selected gives (true,
        // true). 0 nodes with an empty selection gives (false, true).
        mFragment.updateSelectAllIconsEnabledStateAccordingToNumberOfNodes(numberOfNodes > 0, numberOfNodes == mSelectedNodesInEditMode.size());
    }

    @Nullable
    public MN findMenuNode(int i) {
        // Out-of-range indexes return null instead of throwing.
        return (i < mNodes.size() && i >= 0) ? mNodes.get(i) : null;
    }

    @Override
    public long getItemId(int position) {
        //The id is the position of the item
        return position;
    }

    /**
     * This method updates mNodes. But, mNodes is now also updated as a direct reference to the data
     * changes in the fragment.
     * For not searched changes (i.e. most of them) it would be advantageous to a have a setData
     * method instead of an updateData method. It would mean one less iteration through the data set.
     * This method is used together with notifyDataSetChanged.
     * @param data The new menu structure
     */
    public void updateData(List<MN> data) {
        //TODO: Make it so that we don't reiterate through the entire data list each time updateData
        // is called

        updateData(data, null, CUIMenuFragmentBase.TypeOfShownNodes.ORIGINAL);
    }

    /**
     * Sets the data shown by the adapter and remaps the selected nodes to the nodes of the new data.
     * This method updates mNodes. mNodes is also referenced to the same as the data list in the
     * fragment.
     * This method is used together with notifyDataSetChanged.
     * @param nodes - The new menu structure
     * @param parent - The folder the shown nodes belong to
     * @param type - The type of the shown nodes
     */
    public void updateData(List<MN> nodes, MN parent, CUIMenuFragmentBase.TypeOfShownNodes type) {
        // Stored by reference, not copied. Changes the fragment makes to the list show up here,
        // and moveNode changes the fragment's list.
        mNodes = nodes;
        mType = type;
        mParent = parent;

        //Keep the selection, using the instances of the new data set
        if (mSelectedNodesInEditMode != null && mSelectedNodesInEditMode.size() > 0) {
            // Copies before clearing, since the loop refills the same set. Selected nodes are
            // mapped by equals to the instances in the new list, and nodes not found are dropped.
            Set<MN> previouslySelectedNodes = new HashSet<>(mSelectedNodesInEditMode);
            mSelectedNodesInEditMode.clear();

            for (MN selectedNode : previouslySelectedNodes) {
                int index = mNodes.indexOf(selectedNode);
                if (index != -1)
                    mSelectedNodesInEditMode.add(mNodes.get(index));
            }
        }

        updateSelectAllIconsEnabledStateAccordingToNumberOfNodes();
    }

    /**
     * Set texts on a view holder
     *
     * @param holder         Menu view holder to set texts in.
     * @param menuNode       Data object to read texts from.
     * @param withAnimation  True if we want to use animations when changing the loading state
     */
    protected void setLineData(@NonNull CBNVH holder, @NonNull MN menuNode, boolean withAnimation) {
        holder.setName(menuNode.getName());
        holder.setLeaf(menuNode.isLeaf());
        // Identity comparison, so only the exact instance set as loading shows the spinner.
        holder.setLoadingState(menuNode == mLoadingMenuNode, withAnimation);


        if (mType == CUIMenuFragmentBase.TypeOfShownNodes.SEARCHED)
            holder.setDescription(getPathRelativeTo(menuNode, mParent));
        else
            holder.setDescription(menuNode.getDescriptionForMenuFragment());

        //Also save the information about is this the last node in our data set or not
        holder.setIsLastNode(mNodes.indexOf(menuNode) == (mNodes.size()-1));
    }

    /**
     * Builds the path of the public folders between the given folder and the node.
     * If the path is empty, the text for the current folder is returned.
     */
    protected String getPathRelativeTo(MN node, MN directParentNode) {

        StringBuilder path = new StringBuilder();

        //Walk up the parents of the node until the given folder is reached
        for (CUIMenuNode parent = node.getParent(); parent != null && (directParentNode == null || parent != directParentNode); parent = parent.getParent()) {
            if (parent.isPublic()) {
                path.insert(0, parent.getName());
                path.insert(0, "/");
            }
        }

        String result = path.toString();
        // An empty path, such as a node directly inside the folder, shows the localized
        // current-folder text.
        return result.length() == 0 ? mFragment.getString(R.string.search_current_folder) : result;
    }

    protected void setImageData(@NonNull CBNVH holder, @NonNull MN node) {
        CUIMenuNodeType type = getMenuNodeType();

        // A bitmap is preferred over a drawable. requireContext throws if the fragment is not
        // attached.
        if (node.getIconBitmap(type) != null) {
            holder.setIcon(node.getIconBitmap(type), node.getId());

        } else {
            holder.setIcon(node.getIconDrawable(type, mFragment.requireContext()), node.getId());
        }
    }

    public abstract CUIMenuNodeType getMenuNodeType();


    public void notifyMenuNodeUpdated(MN menuNode) {
        notifyMenuNodeUpdated(menuNode, false);
    }

    /**
     * Notifies adapter that the data in a menu node is updated
     *
     * @param menuNode  Menu node that is updated.
     * @param isNew True if the update should be animated
     */
    public void notifyMenuNodeUpdated(MN menuNode, boolean isNew) {
        if (menuNode != null) {
            int index = mNodes.indexOf(menuNode);
            if (index != -1)
                notifyItemChanged(index, isNew ? CUIMenuFragmentBase.PAYLOAD_ANIMATE : null);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        bindViewHolderToNode((CBNVH)holder, mNodes.get(position), null);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position, @NonNull List<Object> payloads) {
        bindViewHolderToNode((CBNVH)holder, mNodes.get(position), payloads);
    }

    /**
     * Binds the view holder to a menu node, checking the payloads to know what should be updated.
     * <p>
     * The edit mode payload only updates the edit mode data and the edit mode checkbox, the animate
     * payload binds the whole holder with animations
     *
     * @param holder  The view holder to bind to a node
     * @param node  The menu node to bind to the view holder
     * @param payloads  The payloads of the update
     */
    protected void bindViewHolderToNode(@NonNull CBNVH holder, @NonNull MN node, @Nullable List<Object> payloads) {

        // Only the first payload is checked. The edit mode payload refreshes just the edit views
        // and checkbox, not the text or icon.
        if(payloads != null && !payloads.isEmpty() && Objects.equals(payloads.get(0), CUIMenuFragmentBase.PAYLOAD_EDIT_MODE)){

            setEditModeData(holder, node);
            setEditCheckbox(holder, node);

        } else {

            boolean withAnimation = (payloads != null && !payloads.isEmpty() && Objects.equals(payloads.get(0), CUIMenuFragmentBase.PAYLOAD_ANIMATE));
            bindViewHolderToNode(holder, node, withAnimation);
        }
    }

    /**
     * Binds the view holder to the menu node
     *
     * @param holder The view holder to bind
     * @param node The menu node
     * @param withAnimation True if the updating should be done with animations
     */
    protected void bindViewHolderToNode(@NonNull CBNVH holder, @NonNull MN node, boolean withAnimation) {

        holder.setId(node.getId());
        //The whole list item is disabled, that is also including the 3 dot button and expandable items
        setEnabledState(holder, node);
        //Set the line data that deals with the text
        setLineData(holder, node, withAnimation);
        setImageData(holder, node);
        setEditModeData(holder, node);
        setEditCheckbox(holder, node);
    }

    /**
     * Updates the edit mode / sort mode view and checkbox of the holder,
     * this should only be invoked if the holder has actually already been bound to a node
     *
     * @param holder The view holder to update for edit mode
     * @param node The node associated with the holder
     */
    protected void setEditModeData(CBNVH holder, MN node){

        holder.setEditModeEnabled(mFragment.mEditModeActive, mFragment.mSortModeActive);
    }

    /**
     * Updates the state of the edit checkbox of a view holder base on the entries in
     * {@link #mSelectedNodesInEditMode},
     * this should only be invoked if the holder has actually already been bound to a node
     * <p>
     *     {@link #setEditModeData(CUIIMenuViewHolderBase, CUIMenuNode)} should also be invoked for the
     *     changes to become visible in the holder UI
     * </p>
     *
     * @param holder The view holder to edit
     * @param node The node associated with the holder
     */
    protected void setEditCheckbox(CBNVH holder, MN node){

        //Add listener
        holder.setEditCheckBoxListener(mEditCheckboxListener, node);
        //Check node according to selected list
        holder.setEditCheckBoxChecked(mSelectedNodesInEditMode.contains(node));
    }

    protected void setEnabledState(CBNVH holder, MN node){

        holder.setEnabled(node.isEnabled());
    }


    /**
     * Returns the size of the recyclerView, which can also be seen as the number of nodes in it
     */
    @Override
    public int getItemCount() {
        return mNodes.size();
    }


    public int getColor() {
        return mColor;
    }

    @Nullable
    public MN getLoadingMenuNode() {
        return mLoadingMenuNode;
    }


    /**
     * Changes the node for which the loading spinner is shown.
     * This method does not allow to have multiple nodes for which it shows a loading spinner
     *
     * @param loadingMenuNode The node for which the loading spinner is shown, or null for none
     */
    public void setLoadingMenuNode(@Nullable MN loadingMenuNode) {

        // Identity comparison; passing the current node does nothing. Both the old row and the new
        // row are rebound with animation, so the spinner moves from one to the other.
        if(loadingMenuNode != mLoadingMenuNode) {

            MN previousLoadingMenuNode = mLoadingMenuNode;
            mLoadingMenuNode = loadingMenuNode;

            if (previousLoadingMenuNode != null)
                notifyMenuNodeUpdated(previousLoadingMenuNode, true);
            if (loadingMenuNode != null) {
                notifyMenuNodeUpdated(loadingMenuNode, true);
            }
        }
    }

    /**
     * Hides the loading spinner of the view holder for the node, only if it
     * was set to be the current node with the loading spinner
     * @param node the node for which to hide the spinner
     */
    public void hideProgressbarForNode(MN node) {

        // Identity comparison, so clearing is ignored for any node other than the current loading
        // one.
        if (node == mLoadingMenuNode)
            setLoadingMenuNode(null);
    }

    /**
     * Generate the dimensions of the icons.
     *
     * @return Dimensions of the icon.
     */
    public abstract Point getIconSizePx();

    public void clearSelectedNodes(){

        mSelectedNodesInEditMode.clear();
        // Rebinds every row so all checkboxes reflect the cleared set.
        notifyItemRangeChanged(0, getItemCount());
    }

    public void selectAllNodes(){

        // Adds only the nodes currently shown.
        mSelectedNodesInEditMode.addAll(mNodes);
        notifyItemRangeChanged(0, getItemCount());
    }

    /**
     * Returns the set of nodes which are currently selected
     */
    public Set<MN> getUnmodifiableSetOfSelectedNodesInEditMode(){

        // A read-only view backed by the live set, so it reflects later selection changes.
        return Collections.unmodifiableSet(mSelectedNodesInEditMode);
    }

    /**
     * Returns the list of nodes which are currently in the data of the fragment
     */
    public List<MN> getUnmodifiableListOfNodes(){

        return Collections.unmodifiableList(mNodes);
    }

    public MN getFirstSelectedNode() {

        // Throws NoSuchElementException when nothing is selected. "First" follows the set's
        // iteration order, not the list order.
        return mSelectedNodesInEditMode.iterator().next();
    }

    public void toggleSelection(MN node) {

        if(mSelectedNodesInEditMode.contains(node)) {
            deselectNode(node, true);
        } else {
            selectNode(node, true);
        }
    }

    public void selectNode(MN node, boolean notifyChange) {

        if(node != null) {
            mSelectedNodesInEditMode.add(node);

            if(notifyChange)
                notifyItemChanged(mNodes.indexOf(node));
        }
    }

    public void deselectNode(MN node, boolean notifyChange) {

        if(node != null) {
            mSelectedNodesInEditMode.remove(node);

            if(notifyChange)
                notifyItemChanged(mNodes.indexOf(node));
        }
    }

    public int getNumberOfSelectedNodesInEditMode(){

        return mSelectedNodesInEditMode.size();
    }

    public void moveNode(int fromIndex, int toIndex){

        if(fromIndex >= 0 && fromIndex < mNodes.size() && toIndex >= 0 && toIndex < mNodes.size()) {
            // Removes first and then inserts into the shortened list. For example, [A,B,C,D] moved
            // 0→2 becomes [B,C,A,D], which matches notifyItemMoved. Out-of-range indexes do
            // nothing.
            mNodes.add(toIndex, mNodes.remove(fromIndex));

            notifyItemMoved(fromIndex, toIndex);
        }
    }
}
