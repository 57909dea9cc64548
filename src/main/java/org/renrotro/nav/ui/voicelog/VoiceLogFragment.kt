/*
 * Turns speech into logbook entries: a mic tap checks RECORD_AUDIO, asks for it if needed, then
 * starts a SpeechRecognizer whose listener passes the best result or an error code to
 * VoiceLogViewModel. The save and retry buttons call the view model directly, and every state it
 * emits is drawn by render. The recognizer is created lazily, reused across taps and destroyed
 * with the view, while the logbook repository lives in the companion object and outlasts every
 * instance of this fragment.
 */
package org.renrotro.nav.ui.voicelog

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.google.android.material.floatingactionbutton.FloatingActionButton
import kotlinx.coroutines.launch
import org.renrotro.nav.R
import org.renrotro.nav.logbook.InMemoryLogbookRepository
import org.renrotro.nav.logbook.VoiceLogState
import org.renrotro.nav.logbook.VoiceLogViewModel

/**
 * Voice-log panel: the mic feeds Android's SpeechRecognizer into VoiceLogViewModel, and each
 * VoiceLogState is rendered into the status line, the recognized text and the confirm buttons.
 */
class VoiceLogFragment : Fragment(R.layout.fragment_voice_log) {

    companion object {
        /**
         * One repository for the app's run, so entry ids keep counting when the panel is closed
         * and opened again.
         */
        private val repository = InMemoryLogbookRepository()
    }

    /**
     * Built directly rather than through a ViewModelProvider, so each new fragment instance starts
     * from a fresh view model while still writing to the shared repository.
     */
    private val viewModel = VoiceLogViewModel(repository)
    /**
     * Null before the first tap and again after onDestroyView.
     */
    private var speechRecognizer: SpeechRecognizer? = null
    /**
     * These lateinit views are set in onViewCreated before the state collector starts, and render
     * is the only reader.
     */
    private lateinit var tvStatus: TextView
    private lateinit var tvRecognized: TextView
    private lateinit var llConfirmButtons: LinearLayout
    private lateinit var tvSavedConfirmation: TextView

    /**
     * Registered as a property initializer because registerForActivityResult must run before the
     * fragment is created.
     */
    private val requestAudioPermission =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            if (granted) startListening() else viewModel.onRecognitionError("Permission denied")
        }

    /**
     * Only onResults and onError affect state; the remaining callbacks are deliberately empty.
     */
    private val recognitionListener = object : RecognitionListener {
        override fun onResults(results: Bundle?) {
            // RESULTS_RECOGNITION lists candidates from most to least confident. A null bundle or
            // an empty list is reported as ERROR_NO_MATCH, which shows "No speech recognized".
            val best = results?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)?.firstOrNull()
            if (best != null) viewModel.onSpeechRecognized(best) else onError(SpeechRecognizer.ERROR_NO_MATCH)
        }

        override fun onError(error: Int) {
            viewModel.onRecognitionError(errorMessage(error))
        }

        override fun onReadyForSpeech(params: Bundle?) {}
        override fun onBeginningOfSpeech() {}
        override fun onRmsChanged(rmsdB: Float) {}
        override fun onBufferReceived(buffer: ByteArray?) {}
        override fun onEndOfSpeech() {}
        override fun onPartialResults(partialResults: Bundle?) {}
        override fun onEvent(eventType: Int, params: Bundle?) {}
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // requireViewById rather than findViewById, whose result android-all marks @Nullable.
        tvStatus = ViewCompat.requireViewById(view, R.id.tv_status)
        tvRecognized = ViewCompat.requireViewById(view, R.id.tv_recognized)
        llConfirmButtons = ViewCompat.requireViewById(view, R.id.ll_confirm_buttons)
        tvSavedConfirmation = ViewCompat.requireViewById(view, R.id.tv_saved_confirmation)

        ViewCompat.requireViewById<FloatingActionButton>(view, R.id.fab_mic).setOnClickListener {
            // Checked on every tap, because the permission can be revoked while the app runs; if
            // it is missing, the launcher result either starts listening or reports "Permission
            // denied".
            if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                startListening()
            } else {
                requestAudioPermission.launch(Manifest.permission.RECORD_AUDIO)
            }
        }
        ViewCompat.requireViewById<Button>(view, R.id.btn_save).setOnClickListener { viewModel.confirmAndSave() }
        ViewCompat.requireViewById<Button>(view, R.id.btn_retry).setOnClickListener { viewModel.retry() }

        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Each collection renders the current state first, so the screen is redrawn
                // whenever collection starts again.
                viewModel.state.collect { render(it) }
            }
        }
    }

    override fun onDestroyView() {
        // Nulling after destroy makes the next startListening build a new recognizer rather than
        // reuse a destroyed one.
        speechRecognizer?.destroy()
        speechRecognizer = null
        super.onDestroyView()
    }

    /**
     * Creates the recognizer on the first tap and reuses it for later ones.
     */
    private fun startListening() {
        // The listener is attached only when the recognizer is created, since a reused recognizer
        // already has it.
        val recognizer = speechRecognizer ?: SpeechRecognizer.createSpeechRecognizer(requireContext()).also {
            it.setRecognitionListener(recognitionListener)
            speechRecognizer = it
        }
        // The free-form model suits dictated log text instead of short search phrases.
        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
            .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
        recognizer.startListening(intent)
        // Reported right after startListening returns; the result or error arrives later through
        // recognitionListener.
        viewModel.onListeningStarted()
    }

    /**
     * The recognized text shows only while there is a result; Saved shows the entry's id instead.
     */
    private fun render(state: VoiceLogState) {
        tvStatus.text = when (state) {
            VoiceLogState.Idle -> "Tap the mic and speak"
            VoiceLogState.Listening -> "Listening…"
            is VoiceLogState.Result -> "Recognized"
            is VoiceLogState.Error -> state.message
            is VoiceLogState.Saved -> "Saved"
        }
        // Any non-Result state clears the text, so an earlier recognition does not stay on screen.
        tvRecognized.text = (state as? VoiceLogState.Result)?.recognized ?: ""
        llConfirmButtons.visibility = if (state is VoiceLogState.Result) View.VISIBLE else View.GONE
        tvSavedConfirmation.visibility = if (state is VoiceLogState.Saved) View.VISIBLE else View.GONE
        // The text is set only for Saved; in every other state the view is hidden, so old text
        // cannot show.
        if (state is VoiceLogState.Saved) tvSavedConfirmation.text = "Saved entry #${state.entry.id}"
    }

    /**
     * Both network errors share one message; any code not listed appears with its number, as in
     * "Recognition error" followed by the code.
     */
    private fun errorMessage(error: Int): String = when (error) {
        SpeechRecognizer.ERROR_NO_MATCH -> "No speech recognized"
        SpeechRecognizer.ERROR_NETWORK, SpeechRecognizer.ERROR_NETWORK_TIMEOUT -> "Network error"
        SpeechRecognizer.ERROR_AUDIO -> "Microphone error"
        SpeechRecognizer.ERROR_SPEECH_TIMEOUT -> "Speech timeout"
        SpeechRecognizer.ERROR_RECOGNIZER_BUSY -> "Recognizer busy"
        SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS -> "Permission denied"
        else -> "Recognition error $error"
    }
}
