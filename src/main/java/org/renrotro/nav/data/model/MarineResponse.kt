/*
 * Models a marine response as coordinates plus the hourly series. All three properties are
 * non-null, so none may be absent or null in the JSON.
 */
package org.renrotro.nav.data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MarineResponse(
    @Json(name = "latitude") val latitude: Double,
    @Json(name = "longitude") val longitude: Double,
    @Json(name = "hourly") val hourly: MarineHourly,
)
