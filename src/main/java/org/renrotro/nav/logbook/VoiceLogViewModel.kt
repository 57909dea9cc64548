/*
 * Drives voice logging through a StateFlow. Speech callbacks move the state to Listening, Result
 * or Error, confirmAndSave turns a Result into a saved GENERAL entry, and retry returns to Idle.
 */
package org.renrotro.nav.logbook

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class VoiceLogViewModel(private val repository: InMemoryLogbookRepository) {
    private val _state = MutableStateFlow<VoiceLogState>(VoiceLogState.Idle)
    val state: StateFlow<VoiceLogState> = _state
    fun onListeningStarted() {
        _state.value = VoiceLogState.Listening
    }

    fun onSpeechRecognized(text: String) {
        _state.value = VoiceLogState.Result(text)
    }

    fun onRecognitionError(message: String) {
        _state.value = VoiceLogState.Error(message)
    }

    fun confirmAndSave() {
        // Does nothing unless text awaits confirmation, so a second call after Saved cannot store
        // a duplicate.
        val current = _state.value as? VoiceLogState.Result ?: return
        val entry =
            LogEntry(
                timestampMs = System.currentTimeMillis(),
                text = current.recognized,
                entryType = EntryType.GENERAL,
            )
        val saved = repository.save(entry)
        _state.value = VoiceLogState.Saved(saved)
    }

    fun retry() {
        _state.value = VoiceLogState.Idle
    }
}
