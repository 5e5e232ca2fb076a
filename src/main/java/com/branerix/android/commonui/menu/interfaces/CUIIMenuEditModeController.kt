package com.branerix.android.commonui.menu.interfaces

/**
 * Defines an interface to be implemented by the classes which will respond to changes of state related to the edit mode of
 * a CUIMenuFragment based View. It is most commonly implemented by listeners which are about to apply the edit related changes on
 * the View as a whole(dragging nodes, removing selected nodes, etc) or simply just respond to the mode change(like change the color of the button
 * doing these actions for example).
 */
interface CUIIMenuEditModeController {

    /**
     * States if the Sort Mode is (globally) supported or not.
     *
     * @return true if the Sort Mode is supported
     */
    fun isSortModeSupported(): Boolean

    /**
     * Triggered when the edit mode state is changed.
     * Possible Values are either true or false (either in edit mode or not)
     */
    fun onEditModeStateChanged(editModeActive: Boolean)

    /**
     * Triggered when the list of selected nodes is updated (either an empty list or a valid one of selected items)
     */
    fun onSelectedNodesUpdated()
}
