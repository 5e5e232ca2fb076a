/*
 * Gson-mapped user; the JSON key kind fills userType.
 */
package com.branerix.ezrms.data.ez

import com.google.gson.annotations.SerializedName

data class EzUser(
        @SerializedName("email") val email: String,
        @SerializedName("name") val name: String,
        @SerializedName("kind") val userType: String){
    /**
     * Joins name, email and userType with colons, in that order.
     */
    override fun toString(): String {
        return "$name:$email:$userType"
    }
}
