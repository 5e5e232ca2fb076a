package com.branerix.android.commonui.menu.interfaces;

import com.branerix.android.commonui.menu.content.CUIMenuFragmentBase;
import com.branerix.android.commonui.menu.model.CUIMenuNode;

/**
 * This is a base interface for search functionality.
 * It defines basic functions that are used to search by menu fragment.
 *
 * @param <MN> CUIMenuNode
 */
public interface CUIISearchMenuController<MN extends CUIMenuNode> {

    /**
     * <p>Starts the search process based on entered query.</p>
     * <p>SearchController which implements this method is responsible for notifying
     * given FragmentListener by calling appropriate methods until search process ends.</p>
     *
     * @param query    String query
     * @param fragment CUIMenuFragmentBase instance
     */
    void search(String query, CUIMenuFragmentBase<MN, ?, ?, ?> fragment);

    /**
     * <p>Repeats search operation to get results matching query using state from an earlier search
     * e.g. result size limit.</p>
     *
     * @param query    String query
     * @param fragment CUIMenuFragmentBase instance
     */
    void repeatSearch(String query, CUIMenuFragmentBase<MN, ?, ?, ?> fragment);

    /**
     * <p>Interrupts running search operation.</p>
     * <p>The process of interruption should exit after the completion of current chunk
     * e.g. when 3 of 4 iterations are finished.<br/>
     * <p>It's workflow looks like this:</p>
     * <ul>
     * <li>exit when current iteration is finished</li>
     * <li>clear the results list and load only new items based to new query</li>
     * <li>notify listener by calling fragment's methods</li>
     * </ul>
     *
     * @param fragment CUIMenuFragmentBase instance
     */
    void interruptSearching(CUIMenuFragmentBase<MN, ?, ?, ?> fragment);

    /**
     * Sets the SearchController specific listener that is used to notify {@link CUIMenuFragmentBase}
     * when search results are ready.
     *
     * @param listener listener notified about search results
     */
    void setListener(CUIISearchMenuListener<MN> listener);
}
