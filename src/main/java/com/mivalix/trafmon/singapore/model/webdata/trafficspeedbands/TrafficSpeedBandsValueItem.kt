package com.mivalix.trafmon.singapore.model.webdata.trafficspeedbands

import b3.c_2

/**
 * Every field may be null; the speeds arrive as strings, so parse them before comparing
 * numerically.
 */
data class TrafficSpeedBandsValueItem(

	@c_2("RoadCategory")
	val roadCategory: String? = null,

	@c_2("MinimumSpeed")
	val minimumSpeed: String? = null,

	@c_2("MaximumSpeed")
	val maximumSpeed: String? = null,

	@c_2("RoadName")
	val roadName: String? = null,

	@c_2("LinkID")
	val linkID: String? = null,

	@c_2("SpeedBand")
	val speedBand: Int? = null,

	@c_2("Location")
	val location: String? = null
)
