package com.mivalix.trafmon.singapore.model.webdata.cameraimage

import com.google.gson.annotations.SerializedName

/**
 * Every field may be null; the coordinates arrive as numbers.
 */
data class ImageValueItem(

	@SerializedName("CameraID")
	val cameraID: String? = null,

	@SerializedName("Latitude")
	val latitude: Double? = null,

	@SerializedName("Longitude")
	val longitude: Double? = null,

	@SerializedName("ImageLink")
	val imageLink: String? = null
)
