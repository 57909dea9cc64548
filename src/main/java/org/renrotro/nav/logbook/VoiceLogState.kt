/*
 * Voice logging states: idle, listening, recognized text awaiting confirmation, error, or a saved
 * entry.
 */
package org.renrotro.nav.logbook

sealed class VoiceLogState {
    object Idle : VoiceLogState()
    object Listening : VoiceLogState()
    data class Result(val recognized: String) : VoiceLogState()
    data class Error(val message: String) : VoiceLogState()
    data class Saved(val entry: LogEntry) : VoiceLogState()
}
