package com.branerix.android.commonui.core.utilities

/**
 * Callbacks fire on every mutation of CUISelectionMonitoringHashSet. allElementsChecked(false)
 * signals leaving the full state.
 */
interface CUIISelectionMonitor<E> {

    /**
     * Execute the provided function when all elements in the list of possible [E]s are checked or unchecked
     *
     * @param allChecked true if all the elements are checked, false otherwise
     */
    fun allElementsChecked(allChecked: Boolean)

    /**
     * Execute the provided function when the selected elements in a list of possible [E]s are updated
     *
     * @param selectedNodes the list of currently selected nodes of type [E]
     */
    fun onSelectedElementsUpdated(selectedNodes: Collection<E>)

}
