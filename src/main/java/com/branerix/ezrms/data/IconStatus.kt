package com.branerix.ezrms.data

/**
 * Class representing a valid possible state for a hotel icon
 */
enum class IconStatus {
    /**
     * Every entry needs a colour branch in Hotel.getColour.
     */
    NONE,
    WARN,
    ERROR
}
