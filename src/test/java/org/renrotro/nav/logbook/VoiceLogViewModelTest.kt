/*
 * Steps VoiceLogViewModel through its states against InMemoryLogbookRepository. It checks that
 * only a recognised result can be saved, that a second confirm does nothing, that retry discards a
 * pending result, and that the repository numbers entries from 1.
 */
package org.renrotro.nav.logbook

import org.junit.Assert.assertEquals
import org.junit.Test

class VoiceLogViewModelTest {
    @Test
    fun savesOnlyFromResultWithIdsFromOne() {
        val repository = InMemoryLogbookRepository()
        val viewModel = VoiceLogViewModel(repository)
        // Confirming from Idle or Error saves nothing and leaves the state unchanged.
        viewModel.confirmAndSave()
        assertEquals(VoiceLogState.Idle, viewModel.state.value)
        viewModel.onRecognitionError("No speech recognized")
        viewModel.confirmAndSave()
        assertEquals(VoiceLogState.Error("No speech recognized"), viewModel.state.value)
        assertEquals(0, repository.getAll().size)

        viewModel.onListeningStarted()
        assertEquals(VoiceLogState.Listening, viewModel.state.value)
        viewModel.onSpeechRecognized("Reefed")
        viewModel.confirmAndSave()
        // The first confirm moves the state to Saved, so the second confirm stores no duplicate.
        viewModel.confirmAndSave()
        val saved = (viewModel.state.value as VoiceLogState.Saved).entry
        assertEquals(listOf(saved), repository.getAll())
        assertEquals(1L to "Reefed", saved.id to saved.text)
        assertEquals(EntryType.GENERAL, saved.entryType)

        viewModel.onSpeechRecognized("Tacked")
        // retry drops the recognised "Tacked" text and returns to Idle, so the confirm that
        // follows saves nothing.
        viewModel.retry()
        assertEquals(VoiceLogState.Idle, viewModel.state.value)
        viewModel.confirmAndSave()
        viewModel.onSpeechRecognized("Anchored")
        viewModel.confirmAndSave()
        assertEquals(listOf(1L to "Reefed", 2L to "Anchored"), repository.getAll().map { it.id to it.text })
        // The repository ignores the id passed in (99) and assigns the next one in sequence, 3.
        assertEquals(3L, repository.save(LogEntry(id = 99, timestampMs = 0, text = "x", entryType = EntryType.ENGINE)).id)
    }
}
