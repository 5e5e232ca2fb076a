/*
 * Seven hotel states deserialized into Hotel.status, later reduced by toIconStatus.
 */
package com.branerix.ezrms.data

enum class HotelStatus {
    NO_STATUS,
    UPTODATE,
    BUSY,
    FORECASTING,
    BLOCKED_STATUS,
    BLOCKEDFORECAST_STATUS,
    NOTUPTODATE
}
