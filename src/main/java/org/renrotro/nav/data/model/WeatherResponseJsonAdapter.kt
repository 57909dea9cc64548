/*
 * Converts the weather payload between JSON and WeatherResponse with Moshi's streaming reader and
 * writer. Each double and the nested hourly object is handled by an adapter obtained from the
 * Moshi instance at construction. Reading gathers fields into nullable locals in whatever key
 * order they arrive, and builds the object only after the closing brace.
 */
package org.renrotro.nav.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Parses the top-level weather payload; latitude, longitude and hourly are all required and none
 * may be null.
 */
class WeatherResponseJsonAdapter(moshi: Moshi) : JsonAdapter<WeatherResponse>() {

    /**
     * selectName returns an index into this list, so the when branches 0, 1 and 2 must stay
     * aligned with latitude, longitude and hourly.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("latitude", "longitude", "hourly")

    /**
     * A single Double adapter serves both latitude and longitude.
     */
    private val doubleAdapter: JsonAdapter<Double> =
        moshi.adapter(Double::class.java, emptySet(), "latitude")

    private val weatherHourlyAdapter: JsonAdapter<WeatherHourly> =
        moshi.adapter(WeatherHourly::class.java, emptySet(), "hourly")

    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(").append("WeatherResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): WeatherResponse {
        // Nulls mark keys not yet seen; a repeated key simply overwrites the earlier value.
        var latitude: Double? = null
        var longitude: Double? = null
        var hourly: WeatherHourly? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // Names outside the options list yield -1.
            when (reader.selectName(options)) {
                0 -> latitude = doubleAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("latitude", "latitude", reader)

                1 -> longitude = doubleAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("longitude", "longitude", reader)

                // The nested object goes to the adapter Moshi supplies for WeatherHourly, so its
                // rules about required lists apply here too.
                2 -> hourly = weatherHourlyAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("hourly", "hourly", reader)

                -1 -> {
                    // Any other top-level key (elevation, units, ...) is dropped without error.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Missing keys are checked in argument order, so {"latitude":1,"hourly":{…}} throws for
        // longitude.
        return WeatherResponse(
            latitude = latitude ?: throw Util.missingProperty("latitude", "latitude", reader),
            longitude = longitude ?: throw Util.missingProperty("longitude", "longitude", reader),
            hourly = hourly ?: throw Util.missingProperty("hourly", "hourly", reader),
        )
    }

    /**
     * A null value is rejected here rather than written as JSON null.
     */
    override fun toJson(writer: JsonWriter, value_: WeatherResponse?) {
        if (value_ == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values.",
            )
        }
        // Fields are always written in this fixed order, whatever order they were read in.
        writer.beginObject()
        writer.name("latitude")
        doubleAdapter.toJson(writer, value_.latitude)
        writer.name("longitude")
        doubleAdapter.toJson(writer, value_.longitude)
        writer.name("hourly")
        weatherHourlyAdapter.toJson(writer, value_.hourly)
        writer.endObject()
    }
}
