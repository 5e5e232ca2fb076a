/*
 * Gson model of one day's recommendations: a required period plus one optional entry per
 * upper-case JSON key, left null when absent.
 */
package com.branerix.ezrms.data.ez

import com.google.gson.annotations.SerializedName

/**
 * Six keys share SysRecoDef, BARH uses SysRecoDefHotel, and LOSB and LOS use SysRecoDefLOS.
 */
data class RecosDay (

	@SerializedName("day"   ) val day   : EzPeriod         ,
	@SerializedName("BARC"  ) val barc  : SysRecoDef?      ,
	@SerializedName("BARH"  ) val barh  : SysRecoDefHotel? ,
	@SerializedName("BIDC"  ) val bidc  : SysRecoDef?      ,
	@SerializedName("OVBC"  ) val ovbc  : SysRecoDef?      ,
	@SerializedName("CTSC"  ) val ctsc  : SysRecoDef?      ,
	@SerializedName("LOSB"  ) val losb  : SysRecoDefLOS?   ,
	@SerializedName("LOS"   ) val los   : SysRecoDefLOS?   ,
	@SerializedName("RATEC" ) val ratec : SysRecoDef?      ,
	@SerializedName("PRICEC") val pricec: SysRecoDef?
)
