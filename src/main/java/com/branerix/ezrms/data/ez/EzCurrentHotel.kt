/*
 * Holds a hotel record that Gson parses from the JSON keys named in @SerializedName, keeps
 * nullable fields for data the JSON may lack, and maps its raw status text to a HotelStatus.
 */
package com.branerix.ezrms.data.ez

import com.google.gson.annotations.SerializedName
import com.branerix.ezrms.data.HotelStatus

data class EzCurrentHotel (
    @SerializedName("id") val id: Int,
    @SerializedName("name") val name: String,
    @SerializedName("status") val status: String?,
    @SerializedName("snapshotDate") val snapshot: Int?,
    @SerializedName("today") val today: Int?,
    @SerializedName("modules") val modules: List<String>?
)
{
    fun labelToStatus(): HotelStatus
    {
        // Matching is exact and case-sensitive, so null, empty or unlisted text such as "busy"
        // gives NO_STATUS.
        return when (status)
        {
            "Forecasting" -> HotelStatus.FORECASTING
            "" -> HotelStatus.NO_STATUS
            "Busy" -> HotelStatus.BUSY
            "Up To Date" -> HotelStatus.UPTODATE
            "Up To Date But Forecast Blocked" -> HotelStatus.BLOCKEDFORECAST_STATUS
            "Blocked" -> HotelStatus.BLOCKED_STATUS
            "Not Up To Date" -> HotelStatus.NOTUPTODATE
            else -> HotelStatus.NO_STATUS
        }
    }
}
