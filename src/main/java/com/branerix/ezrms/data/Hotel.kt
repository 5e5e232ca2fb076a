/*
 * Gson-mapped hotel record. The HotelStatus is reduced to an IconStatus by toIconStatus, and
 * getColour maps that to one of three colour resources. The nullable snapshot becomes a DateTime
 * through fromEzDate. selected is the only var and defaults to false.
 */
package com.branerix.ezrms.data

import android.content.Context
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import com.google.gson.annotations.SerializedName
import com.branerix.ezrms.R
import com.branerix.ezrms.utils.fromEzDate
import com.branerix.ezrms.utils.toIconStatus
import org.joda.time.DateTime

@Suppress("PropertyName")
data class Hotel(
    @SerializedName("id")
    val id: Int,

    @SerializedName("name")
    val name: String,

    @SerializedName("pmsCode")
    val pmsCode: String?,

    @SerializedName("status")
    val status: HotelStatus,

    @SerializedName("host")
    val host: String,

    @SerializedName("snapshot")
    val snapshot: Int?,

    @SerializedName("yield")
    val yieldD: Int?,

    @SerializedName("today")
    val today: Int?,

    @SerializedName("city")
    val city: String?,

    @SerializedName("country")
    val country: String?,

    var selected: Boolean =  false

) {
    fun getIconStatus():IconStatus {
      return toIconStatus(status)
    }

    @ColorInt
    fun getColour(context: Context):Int {
      // The when is exhaustive over the three IconStatus constants, so adding a constant stops
      // this compiling until a colour is mapped.
      return  when(this.getIconStatus()) {
            IconStatus.NONE->ContextCompat.getColor(context, R.color.soho_xi_emerald_8)
            IconStatus.WARN->ContextCompat.getColor(context, R.color.soho_xi_amber_8)
            IconStatus.ERROR->ContextCompat.getColor(context,  R.color.soho_xi_ruby_8)
        }
    }
    /**
     * snapshot may be null, and that null is passed straight to fromEzDate.
     */
    fun getDate():DateTime  {
        return fromEzDate(snapshot)
    }

    override fun toString() = "$id:$name:$pmsCode:@$status:$country:$city selected: " + selected

}
