package org.renrotro.nav.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

// ---------------------------------------------------------------------------
//  Weather API models
// ---------------------------------------------------------------------------

@JsonClass(generateAdapter = true)
data class WeatherResponse(
    @Json(name = "latitude")  val latitude:  Double,
    @Json(name = "longitude") val longitude: Double,
    @Json(name = "hourly")    val hourly:    WeatherHourly,
)
