package com.mivalix.trafmon.singapore.model.webdata

/**
 * One row of the incident list: a feed incident, a carpark or a speed band. Every field is text,
 * including the coordinates, which callers parse with toDouble. data1 holds the source item as
 * objectToJson output. id is the database row id and stays 0 until the row is read back.
 */
data class Incident(

	val id: Int = 0,

	val textId: String,

	val title: String,

	val category: String,

	val published: String,

	val description: String,

	val lat: String,

	val lng: String,

	val address: String,

	val data1: String
)
