/*
 * Raises and clears an anchor-drag alarm made of an alarm-stream ringtone, a repeating vibration
 * and an ongoing high-priority notification. The constructor registers the notification channel
 * that showNotification later posts to. startAlarm starts all three outputs and stopAlarm tears
 * them down. The isAlarming flag makes a repeated call to either method a no-op. The ringtone is
 * kept in a field so stopAlarm stops the same instance that startAlarm created.
 */
package org.renrotro.nav

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.media.AudioAttributes
import android.media.Ringtone
import android.media.RingtoneManager
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.os.VibratorManager
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

class AnchorAlarmManager(private val context: Context) {

    /**
     * Must match the id given to NotificationCompat.Builder in showNotification, or the
     * notification has no channel on API 26+.
     */
    private val CHANNEL_ID = "anchor_alarm_channel"
    /**
     * A fixed id means each alarm replaces the same notification and stopAlarm knows which one to
     * cancel.
     */
    private val NOTIFICATION_ID = 1001
    /**
     * Only startAlarm sets this and only stopAlarm clears it, so a second start cannot stack
     * another ringtone and a stop with nothing running does nothing.
     */
    private var isAlarming = false
    private var ringtone: Ringtone? = null

    init {
        createNotificationChannel()
    }

    private fun createNotificationChannel() {
        // Channels exist only from API 26. Below that, the builder's PRIORITY_HIGH governs instead
        // of this importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = "Anchor Alarm"
            val descriptionText = "Notifications for anchor drag events"
            val importance = NotificationManager.IMPORTANCE_HIGH
            val channel = NotificationChannel(CHANNEL_ID, name, importance).apply {
                description = descriptionText
            }
            val notificationManager: NotificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }

    /**
     * VibratorManager only exists from API 31, so older devices fall back to the deprecated
     * VIBRATOR_SERVICE lookup.
     */
    @Suppress("DEPRECATION")
    private fun getVibrator(): Vibrator? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val vibratorManager = context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as VibratorManager
            vibratorManager.defaultVibrator
        } else {
            context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        }
    }

    fun startAlarm() {
        if (isAlarming) return
        isAlarming = true

        // Any failure to get or play the ringtone is printed and swallowed, so vibration and the
        // notification still run.
        try {
            val alarmUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)
            ringtone = RingtoneManager.getRingtone(context, alarmUri)
            // USAGE_ALARM plays the sound on the alarm stream rather than the media or ringer
            // stream.
            ringtone?.audioAttributes = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ALARM)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build()
            ringtone?.play()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val vibrator = getVibrator()
        if (vibrator != null && vibrator.hasVibrator()) {
            val pattern = longArrayOf(0, 1000, 1000) // Wait 0, Vibrate 1000, Sleep 1000, repeat
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // A repeat index of 0 loops the waveform from its start until cancel() is called
                // in stopAlarm.
                vibrator.vibrate(VibrationEffect.createWaveform(pattern, 0))
            } else {
                // Deprecated in API 26
                vibrator.vibrate(pattern, 0)
            }
        }

        showNotification("Anchor Drag Detected!", "Your boat is outside the watch circle.")
    }

    fun stopAlarm() {
        if (!isAlarming) return
        isAlarming = false

        // The field is not cleared here; the next startAlarm overwrites it.
        ringtone?.stop()

        val vibrator = getVibrator()
        vibrator?.cancel()

        NotificationManagerCompat.from(context).cancel(NOTIFICATION_ID)
    }

    private fun showNotification(title: String, message: String) {
        // Ongoing with auto-cancel off means the user can neither swipe the notification away nor
        // dismiss it by tapping, so only stopAlarm removes it.
        val builder = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_dialog_alert)
            .setContentTitle(title)
            .setContentText(message)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setCategory(NotificationCompat.CATEGORY_ALARM)
            .setOngoing(true)
            .setAutoCancel(false)
            .setDefaults(NotificationCompat.DEFAULT_ALL)

        with(NotificationManagerCompat.from(context)) {
            notify(NOTIFICATION_ID, builder.build())
        }
    }
}
