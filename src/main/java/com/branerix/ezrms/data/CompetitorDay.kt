/*
 * Gson-mapped record for one id: a list of bar strings, a nested list of channelValues strings,
 * and myHotel ValueColor entries.
 */
package com.branerix.ezrms.data

import com.google.gson.annotations.SerializedName

data class CompetitorDay(
    @SerializedName("id")
    val id: Int,
    @SerializedName("bars")
    val bars: List<String>,
    @SerializedName("channelValues")
    val channelValues: List<List<String>>,
    @SerializedName("myHotel")
    val myHotel: List<ValueColor>
)
