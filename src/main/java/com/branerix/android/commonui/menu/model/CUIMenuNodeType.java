package com.branerix.android.commonui.menu.model;

/**
 * All available types of Menu nodes.
 */
public enum CUIMenuNodeType {
    /**
     * Passed to the icon getters to choose the icon for each layout.
     */
    LIST, LARGE_LIST, GRID
}
