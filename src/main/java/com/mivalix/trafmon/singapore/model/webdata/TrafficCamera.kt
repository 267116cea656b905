package com.mivalix.trafmon.singapore.model.webdata

/**
 * A camera from the bundled camera table; cameraID is the 4-character id of the image feed.
 */
data class TrafficCamera(

	val cameraID: String,

	val latitude: Double,

	val longitude: Double,

	val label: String,

	val county: String
)
