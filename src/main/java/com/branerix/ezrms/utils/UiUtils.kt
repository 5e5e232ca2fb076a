package com.branerix.ezrms.utils

class UiUtils {
    companion object {

        const val IS_MONTH = "isMonth"
        const val PREV_ACT_KEY = "prevAct"
        const val MIN_DATE = "minDate"

        /**
         * Date-format pattern strings: EEE is the short day name, MMM the short month and MMMM the
         * full month.
         */
        const val FULL_DATE_FORMAT = "EEE d MMM yyyy"
        const val MONTH_LONG_YEAR_FORMAT = "MMMM yyyy"
        const val MONTH_YEAR_FORMAT = "MMM yyyy"
        const val DAY_MONTH_FORMAT = "d MMM"
        const val DAY_MONTH_YEAR_FORMAT = "d MMM yyyy"

        const val ERROR = "error"
        const val EMPTY = ""
        const val SPACE = " "
        const val NO_NAME = "N/A"
        const val TDEV = "TDEV"
        const val TAWS = "TAWS"
        const val AWS = "AWS"
        const val AS1 = "AS1"
        const val AB1 = "AB1"
        const val BT = "BT"

        /**
         * Negative sentinel, outside any valid zero-based index.
         */
        const val NO_SELECTION = -1
        /**
         * Alpha of 0.15 out of 1.0.
         */
        const val ALPHA_DISABLED = 0.15F
    }
}
