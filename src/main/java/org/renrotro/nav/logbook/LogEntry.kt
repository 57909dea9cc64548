/*
 * One logbook record; id stays 0 until the repository assigns one, and lat/lon are optional.
 */
package org.renrotro.nav.logbook

data class LogEntry(
    val id: Long = 0L,
    val timestampMs: Long,
    val text: String,
    val entryType: EntryType,
    val lat: Double? = null,
    val lon: Double? = null,
)
