/*
 * Stores entries in memory and replaces each saved entry's id with the next number from 1; getAll
 * returns a copy.
 */
package org.renrotro.nav.logbook

class InMemoryLogbookRepository {
    private val entries = mutableListOf<LogEntry>()
    private var nextId = 1L
    fun save(entry: LogEntry): LogEntry {
        val saved = entry.copy(id = nextId++)
        entries.add(saved)
        return saved
    }

    fun getAll(): List<LogEntry> = entries.toList()
}
