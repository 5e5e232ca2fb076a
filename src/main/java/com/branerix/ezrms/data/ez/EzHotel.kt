/*
 * Turns a hotel record that Gson parses from JSON keys such as "hotelID" into the app's Hotel
 * model. toHotel calls the private labelToStatus for the status and passes the other fields
 * through.
 */
package com.branerix.ezrms.data.ez

import com.google.gson.annotations.SerializedName
import com.branerix.ezrms.data.Hotel
import com.branerix.ezrms.data.HotelStatus

data class EzHotel(
    @SerializedName("hotelID") val id: Int,
    @SerializedName("hotelName") val name: String,
    @SerializedName("hotelCode") val pmsCode: String?,
    @SerializedName("statusLabel") val statusLabel: String?,
    @SerializedName("host") val host: String?,
    @SerializedName("snapshotDate") val snapshot: Int?,
    @SerializedName("yieldDate") val yieldD: Int?,
    @SerializedName("today") val today: Int?,
    @SerializedName("city") val city: String?,
    @SerializedName("country") val country: String?
) {

    private fun labelToStatus(): HotelStatus {
        // This is the same exact, case-sensitive table as in EzCurrentHotel, so null, empty or
        // unknown labels give NO_STATUS.
        return when (statusLabel) {
            "Forecasting" ->
                HotelStatus.FORECASTING
            "" ->
                HotelStatus.NO_STATUS
            "Busy" ->
                HotelStatus.BUSY
            "Up To Date" ->
                HotelStatus.UPTODATE
            "Up To Date But Forecast Blocked" ->
                HotelStatus.BLOCKEDFORECAST_STATUS
            "Blocked" ->
                HotelStatus.BLOCKED_STATUS
            "Not Up To Date" ->
                HotelStatus.NOTUPTODATE
            else ->
                HotelStatus.NO_STATUS
        }
    }

    fun toHotel(): Hotel {
        // The arguments are positional, so their order must match Hotel's constructor. The name is
        // trimmed ("  Grand " becomes "Grand"), and a null host becomes "undefinded".
        return Hotel(
            id,
            name.trim(),
            pmsCode,
            labelToStatus(),
            host ?: "undefinded",
            snapshot,
            yieldD,
            today,
            city,
            country
        )
    }

}
