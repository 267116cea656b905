package com.mivalix.trafmon.singapore.model.webdata

/**
 * A camera image. createDate and imageStream (the base64-encoded bitmap) stay null until the
 * image has been downloaded, and are then set in place.
 */
data class TrafficImage(

	val imageId: Long = 0,

	val cameraId: String,

	val latitude: Double,

	val longitude: Double,

	val imageUrl: String,

	var createDate: String? = null,

	var imageStream: String? = null
)
