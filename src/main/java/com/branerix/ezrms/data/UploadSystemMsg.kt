/*
 * A system name paired with a message, mapped by Gson.
 */
package com.branerix.ezrms.data

import com.google.gson.annotations.SerializedName

data class UploadSystemMsg(
        @SerializedName("name") val name: String,
        @SerializedName("message") val message: String)
