/*
 * Holds the selected elements and reports each change to a monitor: add, addAll, remove, clear and
 * retainAll each pass the set itself to onSelectedElementsUpdated after changing it. When the size
 * equals the total from the provider, allElementsChecked gets true after additions and false
 * before removals.
 */
package com.branerix.android.commonui.core.utilities

/**
 * Custom [HashSet] that monitors the number of checked elements and calls a function if all
 * elements are checked or unchecked or when the selected elements in the set are updated.
 */
class CUISelectionMonitoringHashSet<E>(
        private val selectionMonitor: CUIISelectionMonitor<E>,
        private val totalNumberOfElementsProvider: () -> Int
) : HashSet<E>() {


    /**
     * The total is read from the collection at each check, so later changes to its size are seen.
     */
    constructor(selectionMonitor: CUIISelectionMonitor<E>, allElements: Collection<E>)
            : this(selectionMonitor, { allElements.size })

    private fun checkAllElementsChecked(elementAdded: Boolean) {
        if (size == totalNumberOfElementsProvider()) {
            selectionMonitor.allElementsChecked(elementAdded)
        }
    }

    override fun add(element: E): Boolean {
        val ret = super.add(element)
        checkAllElementsChecked(true)
        selectionMonitor.onSelectedElementsUpdated(this)
        return ret
    }

    override fun clear() {
        checkAllElementsChecked(false)
        super.clear()
        selectionMonitor.onSelectedElementsUpdated(this)
    }

    override fun remove(element: E): Boolean {
        // Checking before the removal catches the full-to-not-full change; removing an absent
        // element from a full set still reports false.
        checkAllElementsChecked(false)
        val ret = super.remove(element)
        selectionMonitor.onSelectedElementsUpdated(this)
        return ret
    }

    override fun addAll(elements: Collection<E>): Boolean {
        val ret = super.addAll(elements)
        checkAllElementsChecked(true)
        selectionMonitor.onSelectedElementsUpdated(this)
        return ret
    }

    override fun retainAll(elements: Collection<E>): Boolean {
        val oldSize = size
        val ret = super.retainAll(elements)
        // With 5 of 5 checked, retaining 3 drops the size to 3, so false is reported once.
        if (size < oldSize && oldSize == totalNumberOfElementsProvider()) {
            selectionMonitor.allElementsChecked(false)
        }
        selectionMonitor.onSelectedElementsUpdated(this)
        return ret
    }

}
