/*
 * Converts the hourly marine JSON object to and from MarineHourly. fromJson reads each key once
 * and matches it to a position in options. Time goes to a string-list adapter, and the four
 * numeric series go to one nullable-double list adapter, both taken from Moshi at construction.
 * toJson writes the same five keys back in a fixed order. All five keys are required, and they may
 * arrive in any order.
 */
package org.renrotro.nav.data.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class MarineHourlyJsonAdapter(moshi: Moshi) : JsonAdapter<MarineHourly>() {

    /**
     * The index of each name here is its branch number in fromJson, so reordering this list
     * without renumbering the when branches would store values in the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "time", "wave_height", "wave_direction", "ocean_current_velocity", "ocean_current_direction",
    )

    private val listOfStringAdapter: JsonAdapter<List<String>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "time")

    /**
     * The element type is the boxed java.lang.Double, so JSON nulls inside a list become null
     * entries. This one adapter serves all four numeric fields, even though it is requested under
     * the first field's name.
     */
    private val listOfNullableDoubleAdapter: JsonAdapter<List<Double?>> =
        moshi.adapter(
            Types.newParameterizedType(List::class.java, Double::class.javaObjectType),
            emptySet(),
            "waveHeight",
        )

    /**
     * Capacity 34 is the exact result length: 21 characters for "GeneratedJsonAdapter(", 12 for
     * "MarineHourly" and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("MarineHourly").append(')')
    }

    /**
     * Each local starts as null, so a null after the loop means the key never appeared. If a key
     * is repeated, its last value wins.
     */
    override fun fromJson(reader: JsonReader): MarineHourly {
        var time: List<String>? = null
        var waveHeight: List<Double?>? = null
        var waveDirection: List<Double?>? = null
        var oceanCurrentVelocity: List<Double?>? = null
        var oceanCurrentDirection: List<Double?>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null for a list fails here with unexpectedNull. An absent key
                // is caught only after the loop, by missingProperty, so the two cases give
                // different errors.
                0 -> time = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("time", "time", reader)
                1 -> waveHeight = listOfNullableDoubleAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("waveHeight", "wave_height", reader)

                2 -> waveDirection = listOfNullableDoubleAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("waveDirection", "wave_direction", reader)

                3 -> oceanCurrentVelocity = listOfNullableDoubleAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("oceanCurrentVelocity", "ocean_current_velocity", reader)

                4 -> oceanCurrentDirection = listOfNullableDoubleAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("oceanCurrentDirection", "ocean_current_direction", reader)

                -1 -> {
                    // selectName returned -1 for a name not in options. The name and its whole
                    // value, even a nested array or object, are skipped so the reader lands on the
                    // next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The checks run in argument order. For example, {"time":[],"wave_height":[]} leaves three
        // locals null, and the first one checked, wave_direction, throws.
        return MarineHourly(
            time = time ?: throw Util.missingProperty("time", "time", reader),
            waveHeight = waveHeight ?: throw Util.missingProperty("waveHeight", "wave_height", reader),
            waveDirection = waveDirection ?: throw Util.missingProperty("waveDirection", "wave_direction", reader),
            oceanCurrentVelocity = oceanCurrentVelocity
                ?: throw Util.missingProperty("oceanCurrentVelocity", "ocean_current_velocity", reader),
            oceanCurrentDirection = oceanCurrentDirection
                ?: throw Util.missingProperty("oceanCurrentDirection", "ocean_current_direction", reader),
        )
    }

    /**
     * A null value is refused here rather than written as JSON null. Wrapping the adapter with
     * nullSafe() handles null before this method is reached.
     */
    override fun toJson(writer: JsonWriter, value_: MarineHourly?) {
        if (value_ == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values.",
            )
        }
        // Keys are always written in this order, whatever order they were read in.
        writer.beginObject()
        writer.name("time")
        listOfStringAdapter.toJson(writer, value_.time)
        writer.name("wave_height")
        listOfNullableDoubleAdapter.toJson(writer, value_.waveHeight)
        writer.name("wave_direction")
        listOfNullableDoubleAdapter.toJson(writer, value_.waveDirection)
        writer.name("ocean_current_velocity")
        listOfNullableDoubleAdapter.toJson(writer, value_.oceanCurrentVelocity)
        writer.name("ocean_current_direction")
        listOfNullableDoubleAdapter.toJson(writer, value_.oceanCurrentDirection)
        writer.endObject()
    }
}
