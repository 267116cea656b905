package com.mivalix.trafmon.singapore.model.webdata.incident

import com.google.gson.annotations.SerializedName

/**
 * Every field may be null. message starts with "(day/month)hour:minute " before the text.
 */
data class ValueItem(

	@SerializedName("Type")
	val type: String? = null,

	@SerializedName("Latitude")
	val latitude: Double? = null,

	@SerializedName("Longitude")
	val longitude: Double? = null,

	@SerializedName("Message")
	val message: String? = null
)
