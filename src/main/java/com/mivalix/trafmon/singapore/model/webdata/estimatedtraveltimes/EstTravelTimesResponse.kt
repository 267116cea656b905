package com.mivalix.trafmon.singapore.model.webdata.estimatedtraveltimes

import com.google.gson.annotations.SerializedName

/**
 * Nothing reads the travel times, so only the metadata is kept; Gson skips the other keys.
 */
data class EstTravelTimesResponse(

	@SerializedName("odata.metadata")
	val odataMetadata: String? = null
)
