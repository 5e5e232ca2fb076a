/*
 * Shows menu nodes as list rows, creating CUIMenuListViewHolder views and passing their clicks to
 * the fragment with the node found at the holder's adapter position. On each fragment recreation
 * it rebuilds the primary text color list from the current theme flag, and holders created
 * afterwards receive it along with the root's color. The static builder takes the disabled,
 * pressed and default colors from dark or light resources, and the selected color from the menu
 * root.
 */
package com.branerix.android.commonui.menu.content;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Point;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.branerix.android.commonui.menu.R;
import com.branerix.android.commonui.menu.interfaces.CUIMenuHolderListener;
import com.branerix.android.commonui.menu.model.CUIMenuNode;
import com.branerix.android.commonui.menu.model.CUIMenuNodeType;
import com.branerix.android.commonui.menu.model.CUIMenuRoot;

import java.util.List;

public class CUIMenuListAdapter<MN extends CUIMenuNode, MR extends CUIMenuRoot> extends CUIMenuAdapterBase<MN, MR, CUIMenuListViewHolder, CUIMenuListViewHolder> implements CUIMenuHolderListener<CUIMenuListViewHolder> {

    /**
     * Optional; handed to every holder so rows can start a drag.
     */
    @Nullable
    private final CUIMenuListViewHolder.DragStartListener mDragStartListener;

    /**
     * Set by onFragmentRecreated; null until that first runs.
     */
    protected ColorStateList mPrimaryTextColorStateList;

    public CUIMenuListAdapter(CUIMenuFragmentBase<MN, MR, CUIMenuListViewHolder, CUIMenuListViewHolder> fragment, List<MN> nodes, @Nullable CUIMenuListViewHolder.DragStartListener dragStartListener) {
        super(fragment, nodes);
        this.mDragStartListener = dragStartListener;
    }

    @Override
    public void onFragmentRecreated() {
        // The base refresh runs first, and the list is then built from mDarkTheme as it stands
        // after it.
        super.onFragmentRecreated();
        mPrimaryTextColorStateList = generatePrimaryTextColorStateList(mFragment, mDarkTheme);
    }

    @NonNull
    public static ColorStateList generatePrimaryTextColorStateList(@NonNull CUIMenuFragmentBase fragment, boolean darkTheme) {
        Resources res = fragment.getResources();
        // ColorStateList uses the first state set that matches, so disabled beats selected and
        // selected beats pressed; a disabled, selected row gets the disabled color. The negative
        // attribute matches when the row is not enabled, and the empty set is the fallback.
        if (darkTheme) {
            return new ColorStateList(new int[][]{
                    new int[]{-android.R.attr.state_enabled},
                    new int[]{android.R.attr.state_selected},
                    new int[]{android.R.attr.state_pressed},
                    new int[]{}},
                    new int[]{
                            res.getColor(R.color.primaryTextColorDisabledDark),
                            fragment.getMenuRoot().getColor(true, true),
                            res.getColor(R.color.primaryTextColorPressedDark),
                            res.getColor(R.color.primaryTextColorDefaultDark)
                    }
            );
        } else {
            return new ColorStateList(new int[][]{
                    new int[]{-android.R.attr.state_enabled},
                    new int[]{android.R.attr.state_selected},
                    new int[]{android.R.attr.state_pressed},
                    new int[]{}},
                    new int[]{
                            res.getColor(R.color.primaryTextColorDisabledLight),
                            fragment.getMenuRoot().getColor(false, true),
                            res.getColor(R.color.primaryTextColorPressedLight),
                            res.getColor(R.color.primaryTextColorDefaultLight)
                    }
            );
        }
    }

    @Override
    public Point getIconSizePx() {
        // The dimension is rounded to whole pixels, e.g. 40.4 px gives 40, and used for both width
        // and height.
        int dimen = Math.round(mFragment.getResources().getDimension(R.dimen.icon_size));
        return new Point(dimen, dimen);
    }

    @Override
    public CUIMenuNodeType getMenuNodeType() {
        return CUIMenuNodeType.LIST;
    }

    @NonNull
    @Override
    public CUIMenuListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each holder gets the root's circle-icon flag, this adapter as its click listener, the
        // optional drag listener and the adapter's mColor.
        CUIMenuListViewHolder holder = new CUIMenuListViewHolder(mInflater.inflate(R.layout.cui_menu_list_node, parent, false), mFragment.getMenuRoot().hasCircleIcons(), this, mDragStartListener, mColor);
        // The second color is the root's color with the second flag false, while the selected
        // state in the list uses it with true.
        holder.setPrimaryColor(mPrimaryTextColorStateList, mFragment.getMenuRoot().getColor(mDarkTheme, false));
        return holder;
    }

    @Override
    public void onItemClick(@NonNull CUIMenuListViewHolder holder) {
        // The position is read when the click happens, so moves made since binding are taken into
        // account.
        mFragment.onItemClick(holder, findMenuNode(holder.getAdapterPosition()));
    }

    @Override
    public boolean onItemLongClick(@NonNull CUIMenuListViewHolder holder) {
        return mFragment.onItemLongClick(holder, findMenuNode(holder.getAdapterPosition()));
    }
}
