package com.mivalix.trafmon.singapore.model.webdata.trafficspeedbands

import b3.c_2

/**
 * Both fields default to null; value and each of its items may be null.
 */
data class TrafficSpeedBandsResponse(

	@c_2("odata.metadata")
	val odataMetadata: String? = null,

	@c_2("value")
	val value: List<TrafficSpeedBandsValueItem?>? = null
)
