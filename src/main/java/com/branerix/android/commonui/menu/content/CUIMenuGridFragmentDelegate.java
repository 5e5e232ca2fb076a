/*
 * Supplies the grid form of a menu fragment: it names the grid layout, builds a three-column
 * GridLayoutManager and lazily creates one CUIMenuGridAdapter over the fragment's node list. After
 * the view exists, onViewCreated installs a span lookup that asks the adapter whether each
 * position is a section. refreshAndGetAdapter reuses a surviving adapter instead of building a new
 * one.
 */
package com.branerix.android.commonui.menu.content;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.branerix.android.commonui.menu.R;
import com.branerix.android.commonui.menu.interfaces.CUIIMenuFragmentDelegate;
import com.branerix.android.commonui.menu.model.CUIMenuNode;
import com.branerix.android.commonui.menu.model.CUIMenuRoot;

import java.util.Objects;

public class CUIMenuGridFragmentDelegate<MN extends CUIMenuNode, MR extends CUIMenuRoot> implements CUIIMenuFragmentDelegate<CUIMenuGridAdapter<MN, MR>> {

    private final CUIMenuFragmentBase<MN, MR, RecyclerView.ViewHolder, CUIMenuGridViewHolder> mFragment;
    /**
     * Null until the first getAdapter call, then kept for this delegate's lifetime.
     */
    private CUIMenuGridAdapter<MN, MR> mAdapter;

    public CUIMenuGridFragmentDelegate(CUIMenuFragmentBase<MN, MR, RecyclerView.ViewHolder, CUIMenuGridViewHolder> menuGridFragment) {
        this.mFragment = menuGridFragment;
    }

    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        // The cast assumes the RecyclerView holds a GridLayoutManager, such as the one from
        // createLayoutManager; requireNonNull throws if none is set.
        GridLayoutManager layoutManager = (GridLayoutManager) mFragment.mRecyclerView.getLayoutManager();
        Objects.requireNonNull(layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Sections take the whole row: with 3 spans a section returns 3, while each node
                // returns 1, so three nodes share a row. mAdapter is read on every lookup, so it
                // must exist before layout.
                if (mAdapter.isSection(position)) {
                    return layoutManager.getSpanCount();
                }
                return 1;
            }
        });
    }

    @Override
    public int getLayout() {
        return R.layout.cui_menu_grid_fragment;
    }

    protected CUIMenuGridAdapter<MN, MR> createAdapter() {
        return new CUIMenuGridAdapter<>(mFragment, mFragment.mNodes);
    }

    @Override
    @NonNull
    public final CUIMenuGridAdapter<MN, MR> getAdapter() {
        if (mAdapter == null) {
            mAdapter = createAdapter();
        }
        return mAdapter;
    }

    @NonNull
    @Override
    public CUIMenuGridAdapter<MN, MR> refreshAndGetAdapter() {
        // A surviving adapter is told of the recreation and returned, keeping its data.
        if (mAdapter != null) {
            mAdapter.onFragmentRecreated();
            return mAdapter;
        }
        return getAdapter();
    }

    @NonNull
    @Override
    public GridLayoutManager createLayoutManager() {
        // Three columns, which is also the width a section row spans.
        return new GridLayoutManager(mFragment.getActivity(), 3);
    }
}
