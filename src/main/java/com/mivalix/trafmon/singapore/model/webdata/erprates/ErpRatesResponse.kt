package com.mivalix.trafmon.singapore.model.webdata.erprates

import com.google.gson.annotations.SerializedName

/**
 * Nothing reads the rates, so only the metadata is kept; Gson skips the other keys.
 */
data class ErpRatesResponse(

	@SerializedName("odata.metadata")
	val odataMetadata: String? = null
)
