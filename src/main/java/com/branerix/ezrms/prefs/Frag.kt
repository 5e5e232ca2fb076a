/*
 * Five plain constants, distinguished only by name and ordinal.
 */
package com.branerix.ezrms.prefs

enum class Frag {
    KPIS,
    CALENDAR,
    OPP_CAL,
    OPP_LIST,
    RECOS
}
