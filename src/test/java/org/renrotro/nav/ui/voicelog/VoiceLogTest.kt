/*
 * Drives MainActivity's voice-log panel under Robolectric with recording allowed, faking speech
 * through Robolectric's shadow SpeechRecognizer. say opens the mic and delivers a result bundle.
 * save presses save, checks that the confirmation replaces the button, and returns the number in
 * it. The test checks consecutive numbering, that retry clears the text, the no-match message, and
 * that numbering survives closing and reopening the panel.
 */
package org.renrotro.nav.ui.voicelog

import android.Manifest
import android.os.Bundle
import android.speech.SpeechRecognizer
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.renrotro.nav.MainActivity
import org.renrotro.nav.R
import org.renrotro.nav.start.Host
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSpeechRecognizer

@RunWith(RobolectricTestRunner::class)
class VoiceLogTest {
    private lateinit var activity: MainActivity

    private fun view(id: Int): View = activity.findViewById(id)
    private fun text(id: Int) = (view(id) as TextView).text.toString()
    /**
     * Idling after each click lets posted work run before the next assertion.
     */
    private fun click(id: Int) { view(id).performClick(); Host.idle() }
    private fun recognizer(): ShadowSpeechRecognizer = Shadow.extract(ShadowSpeechRecognizer.getLatestSpeechRecognizer())

    private fun say(phrase: String) {
        click(R.id.fab_mic)
        recognizer().triggerOnResults(Bundle().apply {
            // Two candidates are sent, and tv_recognized is expected to show only the first.
            putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf(phrase, "not this"))
        })
        Host.idle()
    }

    private fun save(): Long {
        click(R.id.btn_save)
        assertTrue(view(R.id.tv_saved_confirmation).isShown)
        assertFalse(view(R.id.btn_save).isShown)
        // Takes the first run of digits in the confirmation, so a text holding 12 gives 12. The !!
        // fails the test when there are no digits.
        return Regex("\\d+").find(text(R.id.tv_saved_confirmation))!!.value.toLong()
    }

    @Test
    fun voiceLogSavesRetriesAndShowsErrors() {
        shadowOf(Host.app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        click(R.id.fab_voice_log)
        assertEquals(View.VISIBLE, view(R.id.voice_log_container).visibility)
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.voice_log_container) is VoiceLogFragment)

        say("Reefed the main")
        assertEquals("Reefed the main", text(R.id.tv_recognized))
        assertTrue(view(R.id.btn_save).isShown && view(R.id.btn_retry).isShown)
        val first = save()
        say("Engine on")
        // Each save must be one above the last, so a first of 12 makes this expect 13.
        assertEquals(first + 1, save())

        say("Tacked")
        click(R.id.btn_retry)
        assertEquals("", text(R.id.tv_recognized))
        assertFalse(view(R.id.btn_save).isShown || view(R.id.btn_retry).isShown)

        click(R.id.fab_mic)
        recognizer().triggerOnError(SpeechRecognizer.ERROR_NO_MATCH)
        Host.idle()
        assertEquals("No speech recognized", text(R.id.tv_status))

        click(R.id.fab_voice_log)
        assertEquals(View.GONE, view(R.id.voice_log_container).visibility)
        // The fragment is removed, not just hidden, yet the save after reopening must still give
        // first + 2.
        assertNull(activity.supportFragmentManager.findFragmentById(R.id.voice_log_container))
        click(R.id.fab_voice_log)
        say("Anchored")
        assertEquals(first + 2, save())
    }
}
