/*
 * Names the screens logged as analytics screen views, where registerScreenView takes one of these
 * constants. Most constants override toString with a readable label that can differ from the
 * constant name, such as BEST_OPPORTUNITIES, which reads "Revenue Opportunities".
 */
package com.branerix.ezrms.utils

enum class ScreenNames {
    LOGIN {
        override fun toString(): String = "Login"
    },
    LOGIN_SETTINGS {
        override fun toString(): String = "Login Settings"
    },
    HOTELS {
        override fun toString(): String = "Hotel Selection"
    },
    KPI {
        override fun toString(): String = "KPI"
    },
    CALENDAR {
        override fun toString(): String = "Calendar View"
    },
    /**
     * ANALYTICS has no override, so its toString falls back to the constant name "ANALYTICS".
     */
    ANALYTICS,
    SETTINGS {
        override fun toString(): String = "Settings"
    },
    BEST_OPPORTUNITIES {
        override fun toString(): String = "Revenue Opportunities"
    },
    RECOMMENDATIONS {
        override fun toString(): String = "Recommendations"
    },
    COMPETITORS {
        override fun toString(): String = "Competitor Rates"
    },
    PREVIOUS_UPLOADS {
        override fun toString(): String = "Previous Uploads"
    },
    UPLOADS {
        override fun toString(): String = "Uploads"
    }
}
