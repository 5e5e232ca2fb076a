/*
 * Enumerates ten recommendation type codes, one of which is NONE.
 */
package com.branerix.ezrms.data

enum class RecoType {
    BARC,
    BARH,
    BIDC,
    OVBC,
    CTSC,
    LOSB,
    LOS,
    RATEC,
    PRICEC,
    NONE
}
