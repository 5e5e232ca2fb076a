package com.branerix.android.commonui.menu.interfaces;

import androidx.annotation.UiThread;

import com.branerix.android.commonui.menu.content.CUIMenuFragmentBase;
import com.branerix.android.commonui.menu.model.CUIMenuNode;

import java.util.List;

/**
 * <p>
 * This is a base listener for search.
 * CUISearchController objects require different logic depending on the context and data reading purpose.
 * This object is used to provide specific callbacks:
 * <ul>
 * <li>when a single data fetch iteration ends a portion of data is returned (onSearchUpdate)</li>
 * <li>when there is no more data to process (onSearchEnd)</li>
 * <li>when amount of data matching given query is read (onSearchProgress)</li>
 * <li>when given query is empty</li>
 * </ul>
 *
 * @param <MN> CUIMenuNode
 */
public interface CUIISearchMenuListener<MN extends CUIMenuNode> {

    /**
     * Call this method when search process finished.
     *
     * @param results        list of results
     * @param query          search query
     * @param menuFragmentBase base fragment
     */
    @UiThread
    void onSearchEnd(List<MN> results, String query, CUIMenuFragmentBase<MN, ?, ?, ?> menuFragmentBase);

    /**
     * Call this method when search progress changes.
     *
     * @param numberOfSearchedNodes number of nodes searched so far
     * @param query          search query
     * @param menuFragmentBase base fragment
     */
    @UiThread
    void onSearchProgress(int numberOfSearchedNodes, String query, CUIMenuFragmentBase<MN, ?, ?, ?> menuFragmentBase);

    /**
     * Call this method when search results update.
     *
     * @param partialResults partial list of results
     * @param query          search query
     * @param menuFragmentBase base fragment
     */
    @UiThread
    void onSearchUpdate(List<MN> partialResults, String query, CUIMenuFragmentBase<MN, ?, ?, ?> menuFragmentBase);

    /**
     * Call this method when empty query is passed.
     */
    @UiThread
    void onSearchEmptyQuery();
}
