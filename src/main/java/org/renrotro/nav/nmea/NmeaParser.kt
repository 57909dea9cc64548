package org.renrotro.nav.nmea

import java.util.Calendar
import java.util.TimeZone
import org.renrotro.nav.gps.GpsPosition
import org.renrotro.nav.sensors.DepthData
import org.renrotro.nav.sensors.HeadingData
import org.renrotro.nav.sensors.WindData

/**
 * Parses NMEA 0183 sentences (RMC, MWV, DBT, HDG/HDM) into data objects.
 *
 * RMC sentences contain position, speed, course, and time data.
 * Format: $--RMC,hhmmss.ss,V/A,ddmm.mmmm,N/S,dddmm.mmmm,E/W,SOG,COG,ddmmyy,VAR,E/W*CS
 *
 * Field breakdown:
 * - UTC Time (hhmmss.ss)
 * - Status (A = data valid, V = data not valid)
 * - Latitude (ddmm.mmmm)
 * - N/S
 * - Longitude (dddmm.mmmm)
 * - E/W
 * - Speed Over Ground (knots)
 * - Course Over Ground (degrees)
 * - Date (ddmmyy)
 * - Magnetic Variation (degrees)
 * - E/W (of variation)
 * - Checksum (*CS)
 */
class NmeaParser {

    /**
     * Parses an NMEA RMC sentence into a GpsPosition.
     *
     * @param sentence The RMC sentence to parse (with or without checksum)
     * @return GpsPosition if parsing succeeds, null if invalid or missing required fields
     */
    fun parseRmc(sentence: String): GpsPosition? {
        if (sentence.isBlank()) return null

        // Remove checksum if present
        val cleanSentence = if (sentence.contains('*')) {
            // Everything from the first "*" onward is discarded without verifying the checksum.
            sentence.substringBefore('*')
        } else {
            sentence
        }

        // split keeps empty fields, so ",," gives empty strings. That keeps the positions of later
        // fields stable.
        val fields = cleanSentence.split(',')

        // Minimum required fields for position data
        if (fields.size < 10) return null

        // Validate sentence type (RMC at index 0, may have different talker ID prefix)
        if (!fields[0].endsWith("RMC")) return null

        // Check status - must be 'A' (active/valid)
        val status = fields[2]
        // Status is read before the size check can prove that index 2 exists, which works only
        // because fewer than 10 fields already returned.
        if (status != "A") return null

        // Parse latitude (index 3: ddmm.mmmm, index 4: N/S)
        val latStr = fields.getOrNull(3) ?: return null
        val latDir = fields.getOrNull(4) ?: return null
        // Any direction other than "S", including an empty field, is treated as north.
        val latitude = parseNmeaDegrees(latStr) * (if (latDir == "S") -1.0 else 1.0)

        // Parse longitude (index 5: dddmm.mmmm, index 6: E/W)
        val lonStr = fields.getOrNull(5) ?: return null
        val lonDir = fields.getOrNull(6) ?: return null
        // Any direction other than "W", including an empty field, is treated as east.
        val longitude = parseNmeaDegrees(lonStr) * (if (lonDir == "W") -1.0 else 1.0)

        // Parse Speed Over Ground (index 7, in knots)
        val sog = fields.getOrNull(7)?.toDoubleOrNull() ?: 0.0

        // Parse Course Over Ground (index 8, in degrees)
        val cog = fields.getOrNull(8)?.toDoubleOrNull() ?: 0.0

        // Parse time (index 1, hhmmss.ss format) and date (index 9, ddmmyy format)
        val timeStr = fields.getOrNull(1) ?: ""
        val dateStr = fields.getOrNull(9) ?: ""
        val timestampMs = parseTimestamp(timeStr, dateStr)

        // A zero timestamp means the time/date could not be parsed
        if (timestampMs == 0L) return null

        return GpsPosition(
            latitude = latitude,
            longitude = longitude,
            sog = sog,
            cog = cog,
            timestampMs = timestampMs
        )
    }

    /**
     * Parses an NMEA MWV (Wind Speed and Angle) sentence into a WindData.
     *
     * MWV sentences contain wind angle and speed.
     * Format: $--MWV,x.x,a,x.x,a,A*CS
     *
     * Field breakdown:
     * - Wind Angle (degrees, 0-360)
     * - Reference (R=Relative, T=True)
     * - Wind Speed (value)
     * - Speed Units (N=knots, K=km/h, M=m/s)
     * - Status (A=valid, V=invalid)
     * - Checksum (*CS)
     *
     * @param sentence The MWV sentence to parse (with or without checksum)
     * @return WindData if parsing succeeds, null if invalid or missing required fields
     */
    fun parseMwv(sentence: String): WindData? {
        if (sentence.isBlank()) return null

        // Remove checksum if present
        val cleanSentence = if (sentence.contains('*')) {
            sentence.substringBefore('*')
        } else {
            sentence
        }

        val fields = cleanSentence.split(',')

        // Minimum required fields: ID, angle, ref, speed, units, status
        if (fields.size < 6) return null

        // Validate sentence type
        if (!fields[0].endsWith("MWV")) return null

        // Check status - must be 'A' (active/valid)
        val status = fields[5]
        if (status != "A") return null

        // Parse wind angle (index 1)
        val windAngle = fields.getOrNull(1)?.toDoubleOrNull() ?: return null

        // Parse reference (index 2: R=Relative, T=True)
        val reference = fields.getOrNull(2) ?: return null
        // Any reference other than "T" is treated as relative wind.
        val isTrueWind = reference == "T"

        // Parse wind speed (index 3) and units (index 4)
        val speedValue = fields.getOrNull(3)?.toDoubleOrNull() ?: return null
        val speedUnits = fields.getOrNull(4) ?: return null

        // Convert speed to knots based on units
        val windSpeed = when (speedUnits) {
            "N" -> speedValue // Already in knots
            "K" -> speedValue * 0.539957 // km/h to knots
            "M" -> speedValue * 1.94384 // m/s to knots
            else -> return null
        }

        return WindData(
            windAngle = windAngle,
            windSpeed = windSpeed,
            isTrueWind = isTrueWind,
            timestampMs = System.currentTimeMillis()
        )
    }

    /**
     * Converts NMEA coordinate format (ddmm.mmmm or dddmm.mmmm) to decimal degrees.
     *
     * @param nmeaCoord Coordinate in NMEA format
     * @return Decimal degrees (always positive, caller applies N/S or E/W sign), or 0.0 if not a number
     */
    private fun parseNmeaDegrees(nmeaCoord: String): Double {
        // An empty or non-numeric coordinate yields 0.0 instead of null, so parseRmc can still
        // return a position at 0 latitude or 0 longitude.
        val value = nmeaCoord.toDoubleOrNull() ?: return 0.0

        // NMEA format: ddmm.mmmm or dddmm.mmmm
        // Extract degrees (first 2-3 digits) and minutes (remaining digits)
        val degrees = (value / 100.0).toInt()
        // Worked example: "4807.038" gives degrees = 48 and minutes = 7.038, so the result is 48 +
        // 7.038/60 ≈ 48.1173. The same split handles 3-digit longitudes, since integer division by
        // 100 removes the minutes either way.
        val minutes = value - (degrees * 100.0)

        // Convert to decimal degrees
        return degrees + (minutes / 60.0)
    }

    /**
     * Parses an NMEA DBT (Depth Below Transducer) sentence into a DepthData.
     *
     * DBT sentences contain depth information from the depth sounder.
     * Format: $--DBT,x.x,f,x.x,M,x.x,F*CS
     *
     * Field breakdown:
     * - Depth (feet)
     * - Unit (f = feet)
     * - Depth (meters)
     * - Unit (M = meters)
     * - Depth (fathoms)
     * - Unit (F = fathoms)
     * - Checksum (*CS)
     *
     * @param sentence The DBT sentence to parse (with or without checksum)
     * @return DepthData if parsing succeeds, null if invalid or missing required fields
     */
    fun parseDbt(sentence: String): DepthData? {
        if (sentence.isBlank()) return null

        // Remove checksum if present
        val cleanSentence = if (sentence.contains('*')) {
            sentence.substringBefore('*')
        } else {
            sentence
        }

        val fields = cleanSentence.split(',')

        // Minimum required fields: up to the meters unit (index 4)
        if (fields.size < 5) return null

        // Validate sentence type
        if (!fields[0].endsWith("DBT")) return null

        // Parse depth in meters (index 3)
        val depthMeters = fields.getOrNull(3)?.toDoubleOrNull() ?: return null

        // Verify unit is 'M' (meters)
        val unit = fields.getOrNull(4)
        // This checks that index 4 really holds the meters unit, so a misaligned or truncated
        // sentence is not read as depth.
        if (unit != "M") return null

        return DepthData(
            depthMeters = depthMeters,
            timestampMs = System.currentTimeMillis()
        )
    }

    /**
     * Parses an NMEA HDG (Heading, Deviation and Variation) or HDM (Heading Magnetic) sentence into HeadingData.
     *
     * HDG sentences contain magnetic heading with optional variation for true north calculation.
     * Format: $--HDG,x.x,x.x,a,x.x,a*CS
     *
     * Field breakdown:
     * - Magnetic Heading (degrees, 0-360)
     * - Deviation (degrees)
     * - Deviation Sense (E=East, W=West)
     * - Variation (degrees)
     * - Variation Sense (E=East, W=West)
     * - Checksum (*CS)
     *
     * @param sentence The HDG or HDM sentence to parse (with or without checksum)
     * @return HeadingData if parsing succeeds, null if invalid or missing required fields
     */
    fun parseHdg(sentence: String): HeadingData? {
        if (sentence.isBlank()) return null

        // Remove checksum if present
        val cleanSentence = if (sentence.contains('*')) {
            sentence.substringBefore('*')
        } else {
            sentence
        }

        val fields = cleanSentence.split(',')

        // Minimum required fields
        if (fields.size < 2) return null

        // Extract sentence type (characters after the '$' and talker ID, e.g., HDG from $GPHDG); a
        // first field shorter than that gives "" and fails the check below.
        val sentenceType = fields[0].drop(3)

        // Validate sentence type (HDG or HDM)
        if (sentenceType != "HDG" && sentenceType != "HDM") return null

        // Parse magnetic heading (index 1)
        val magneticHeading = fields.getOrNull(1)?.toDoubleOrNull() ?: return null

        val timestampMs = System.currentTimeMillis()

        // HDM has only magnetic heading (2 fields)
        if (sentenceType == "HDM") {
            // This check always passes, because fewer than 2 fields already returned above.
            return if (fields.size >= 2) {
                HeadingData(
                    trueHeading = magneticHeading,
                    magneticHeading = magneticHeading,
                    variation = null,
                    timestampMs = timestampMs
                )
            } else {
                null
            }
        }

        // HDG has heading, deviation, variation (5 fields min)
        if (fields.size < 5) return null

        // Parse magnetic variation (index 4) and sense (index 5)
        val variation = fields.getOrNull(4)?.toDoubleOrNull()
        // The documented format has the variation at index 3 and its sense at index 4. These
        // indices are used as written, with index 5 possibly absent.
        val variationSense = fields.getOrNull(5)

        // Apply variation sign if present
        val finalVariation = if (variation != null && variationSense != null) {
            // Only "W" makes the variation negative. Any other present sense, such as "E", keeps
            // it positive.
            if (variationSense == "W") -variation else variation
        } else {
            null
        }

        // Calculate true heading if variation is available
        val trueHeading = if (finalVariation != null) {
            // True = Magnetic + Variation (with 360 normalization)
            (magneticHeading + finalVariation + 360.0) % 360.0
        } else {
            // If no variation, use magnetic as true heading
            magneticHeading
        }

        return HeadingData(
            trueHeading = trueHeading,
            magneticHeading = magneticHeading,
            variation = finalVariation,
            timestampMs = timestampMs
        )
    }

    /**
     * Parses an NMEA sentence and returns the appropriate data type.
     *
     * @param sentence The NMEA sentence to parse (with $ prefix and optional checksum)
     * @return Parsed data object (GpsPosition, WindData, DepthData, HeadingData) or null if invalid or unsupported
     */
    fun parse(sentence: String): Any? {
        // A length of at least 6 is needed so that substring(3, 6) cannot throw.
        if (sentence.isBlank() || sentence.length < 6) return null

        // Extract sentence type (3 characters after talker ID, e.g., RMC from $GPRMC)
        val sentenceType = sentence.substring(3, 6)

        return when (sentenceType) {
            "RMC" -> parseRmc(sentence)
            "MWV" -> parseMwv(sentence)
            "DBT" -> parseDbt(sentence)
            "HDG", "HDM" -> parseHdg(sentence)
            else -> null
        }
    }

    /**
     * Parses NMEA time and date fields into a Unix timestamp in milliseconds.
     *
     * Time format: hhmmss.ss (e.g., "120345.50" = 12:03:45.50)
     * Date format: ddmmyy (e.g., "230423" = 23 April 2023); years below 70 are 20xx, others 19xx
     *
     * @param timeStr Time in hhmmss.ss format
     * @param dateStr Date in ddmmyy format
     * @return Unix timestamp in milliseconds, or 0 if parsing fails
     */
    private fun parseTimestamp(timeStr: String, dateStr: String): Long {
        return try {
            val calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
            // Non-lenient mode makes out-of-range values throw when the time is computed instead
            // of rolling over, so "320123" fails rather than becoming 1 February.
            calendar.isLenient = false

            // Parse date (ddmmyy format)
            if (dateStr.length >= 6) {
                val day = dateStr.substring(0, 2).toInt()
                val month = dateStr.substring(2, 4).toInt() - 1 // Calendar uses 0-11
                val yy = dateStr.substring(4, 6).toInt()
                // Two-digit year pivot: "230423" gives yy = 23, so year 2023, while yy = 85 gives
                // 1985.
                val year = if (yy < 70) yy + 2000 else yy + 1900

                calendar.set(Calendar.YEAR, year)
                calendar.set(Calendar.MONTH, month)
                calendar.set(Calendar.DAY_OF_MONTH, day)
            }

            // Parse time (hhmmss.ss format)
            if (timeStr.length >= 6) {
                val hours = timeStr.substring(0, 2).toInt()
                val minutes = timeStr.substring(2, 4).toInt()
                val seconds = timeStr.substring(4, 6).toInt()

                // Handle fractional seconds if present (".ss" after hhmmss)
                val milliseconds = if (timeStr.length > 7) {
                    // The fraction keeps its leading dot, so ".50" parses as 0.5 and gives 500 ms.
                    // The length check above needs at least two characters after hhmmss, so a lone
                    // trailing "." is ignored.
                    val secondsFraction = timeStr.substring(6).toDoubleOrNull() ?: 0.0
                    (secondsFraction * 1000).toInt()
                } else {
                    0
                }

                calendar.set(Calendar.HOUR_OF_DAY, hours)
                calendar.set(Calendar.MINUTE, minutes)
                calendar.set(Calendar.SECOND, seconds)
                calendar.set(Calendar.MILLISECOND, milliseconds)
            }

            // If only one of the date or time fields is usable, the other part keeps the current
            // UTC clock values, so the result mixes parsed and current fields. With non-lenient
            // mode, an out-of-range field such as month 13 or hour 25 throws here and is caught
            // below.
            calendar.timeInMillis
        } catch (e: Exception) {
            // Every failure becomes 0, and parseRmc treats 0 as unparseable. That also rejects a
            // valid fix at exactly 1970-01-01T00:00:00Z.
            0L
        }
    }
}
