/*
 * Gson fills one speed-band record for each array element, and every field defaults to null. The
 * minimum and maximum speeds stay as strings, while only the speed band is parsed as an integer.
 */
package com.mivalix.trafmon.singapore.model.webdata.trafficspeedbands

import com.google.gson.annotations.SerializedName

data class TrafficSpeedBandsValueItem(

	@SerializedName("RoadCategory")
	val roadCategory: String? = null,

	@SerializedName("MinimumSpeed")
	val minimumSpeed: String? = null,

	@SerializedName("MaximumSpeed")
	val maximumSpeed: String? = null,

	@SerializedName("RoadName")
	val roadName: String? = null,

	@SerializedName("LinkID")
	val linkID: String? = null,

	@SerializedName("SpeedBand")
	val speedBand: Int? = null,

	@SerializedName("Location")
	val location: String? = null
)
