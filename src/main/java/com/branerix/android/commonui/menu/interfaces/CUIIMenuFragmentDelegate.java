package com.branerix.android.commonui.menu.interfaces;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.branerix.android.commonui.menu.content.CUIMenuAdapterBase;

/**
 * Delegate containing important components of {@link CUIIMenuFragment}.
 * Fragment delegation allows to create a Composite from menu fragment and menu fragment delegate to
 * reuse code for adapter pattern.
 *
 * @param <A> adapter
 */
public interface CUIIMenuFragmentDelegate<A extends CUIMenuAdapterBase> {

    /**
     * Implement this to return your adapter.
     *
     * @return adapter - your RecyclerView.Adapter
     */
    @NonNull
    A getAdapter();

    /**
     * Update existing adapter or create new one and set data to it.
     *
     * @return Adapter.
     */
    @NonNull
    A refreshAndGetAdapter();

    /**
     * Implement this to return your layout (id) to inflate your fragment layout.
     *
     * @return your layout (id)
     */
    @LayoutRes
    int getLayout();

    /**
     * Implement this to return your layout manager.
     *
     * @return your layout manager
     */
    @NonNull
    RecyclerView.LayoutManager createLayoutManager();

    /**
     * Configures the created view.
     */
    void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState);
}
