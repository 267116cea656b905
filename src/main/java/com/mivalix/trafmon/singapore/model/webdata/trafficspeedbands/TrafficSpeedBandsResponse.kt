/*
 * Gson maps the top-level speed-band JSON into this holder, and each field stays null when its key
 * is missing.
 */
package com.mivalix.trafmon.singapore.model.webdata.trafficspeedbands

import com.google.gson.annotations.SerializedName

data class TrafficSpeedBandsResponse(

	@SerializedName("odata.metadata")
	val odataMetadata: String? = null,

	@SerializedName("value")
	val value: List<TrafficSpeedBandsValueItem?>? = null
)
