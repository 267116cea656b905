package com.mivalix.trafmon.singapore.model.webdata.carpark

import com.google.gson.annotations.SerializedName

/**
 * Every field may be null. location is one string holding latitude and longitude separated by
 * spaces, and may be empty.
 */
data class CarparkValueItem(

	@SerializedName("CarParkID")
	val carParkID: String? = null,

	@SerializedName("Area")
	val area: String? = null,

	@SerializedName("Development")
	val development: String? = null,

	@SerializedName("Location")
	val location: String? = null,

	@SerializedName("AvailableLots")
	val availableLots: Int? = null,

	@SerializedName("LotType")
	val lotType: String? = null,

	@SerializedName("Agency")
	val agency: String? = null
)
