/*
 * Names the UI buttons whose presses are logged to analytics, where registerButtonPress takes one
 * of these constants. Each constant overrides toString with a readable label, so string conversion
 * produces the label, not the constant name.
 */
package com.branerix.ezrms.utils

/**
 * Only toString is overridden, so name, ordinal and valueOf still use the constant identifiers;
 * valueOf("KPI Occ %") would throw, while valueOf("KPI_PERC") works.
 */
enum class ButtonNames {
    KPI_PERC {
        override fun toString(): String = "KPI Occ %"
    },
    KPI_VAL {
        override fun toString(): String = "KPI Occ #"
    },
    CALENDAR_OCC_FCST_PERC {
        override fun toString(): String = "Calendar Occ FCST %"
    },
    CALENDAR_OCC_FCST_VAL {
        override fun toString(): String = "Calendar Occ FCST #"
    },
    CALENDAR_OCC_OTB_PERC {
        override fun toString(): String = "Calendar Occ OTB %"
    },
    CALENDAR_OCC_OTB_VAL {
        override fun toString(): String = "Calendar Occ OTB #"
    },
    BEST_OPP_30D {
        override fun toString(): String = "Best Opp 30D"
    },
    BEST_OPP_60D {
        override fun toString(): String = "Best Opp 60D"
    },
    BEST_OPP_90D {
        override fun toString(): String = "Best Opp 90D"
    },
    BEST_OPP_365D {
        override fun toString(): String = "Best Opp 365D"
    },
    /**
     * The four RECO entries and the two upload entries label dialogs and actions; the label text
     * is all that tells them apart in analytics output.
     */
    RECO_EZ_TOGGLE {
        override fun toString(): String = "Recommendations EzRMS toggle"
    },
    RECO_BAR {
        override fun toString(): String = "Recommendations BAR Dialog"
    },
    RECO_PRICE {
        override fun toString(): String = "Recommendations Price Dialog"
    },
    RECO_LOS {
        override fun toString(): String = "Recommendations LOS Dialog"
    },
    RECO_BID {
        override fun toString(): String = "Recommendations bid Dialog"
    },
    UPLOAD {
        override fun toString(): String = "Upload button"
    },
    PREV_UPLOAD_CANCEL {
        override fun toString(): String = "Previous Upload Cancel Upload"
    }
}
