package org.renrotro.nav.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Every list is required, but single readings may be null (gaps over land or ice).
 */
@JsonClass(generateAdapter = true)
data class MarineHourly(
    @Json(name = "time") val time: List<String>,
    @Json(name = "wave_height") val waveHeight: List<Double?>,
    @Json(name = "wave_direction") val waveDirection: List<Double?>,
    @Json(name = "ocean_current_velocity") val oceanCurrentVelocity: List<Double?>,
    @Json(name = "ocean_current_direction") val oceanCurrentDirection: List<Double?>,
)
