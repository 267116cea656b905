package com.mivalix.trafmon.singapore.model.webdata.carpark

import com.google.gson.annotations.SerializedName

/**
 * Every field defaults to null; value and each of its items may be null.
 */
data class CarparkResponse(

	@SerializedName("odata.metadata")
	val odataMetadata: String? = null,

	@SerializedName("pubDate")
	val pubDate: String? = null,

	@SerializedName("value")
	val value: List<CarparkValueItem?>? = null
)
