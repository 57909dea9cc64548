/*
 * Holds six hourly weather lists under the JSON names in each @Json annotation. All of them are
 * non-null, so any absent or null list makes decoding fail.
 */
package org.renrotro.nav.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class WeatherHourly(
    @Json(name = "time") val time: List<String>,
    @Json(name = "windspeed_10m") val windspeed10m: List<Double>,
    @Json(name = "winddirection_10m") val winddirection10m: List<Double>,
    @Json(name = "temperature_2m") val temperature2m: List<Double>,
    @Json(name = "precipitation_probability") val precipitationProbability: List<Int>,
    @Json(name = "weathercode") val weathercode: List<Int>,
)
