/*
 * Shows a notification for a simulation error when it receives a broadcast built by createIntent.
 * createIntent packs the message text and an optional PendingIntent into extras under private
 * keys. onReceive fetches the NotificationManager, registers a silent channel on Android O and
 * later, reads the text back and posts the result of buildNotification. Every notification uses
 * the same id, so a new error replaces one that is still shown rather than adding a second.
 */
package fr.weldavo.elverix.core.simulation

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build

import fr.weldavo.elverix.R

import app.logging.Logger

import androidx.core.app.NotificationCompat

/**
 * Receiver in charge of displaying a notification for a simulation error.
 */
class SimulationNotificationReceiver : BroadcastReceiver() {
    /**
     * Reassigned at the start of every onReceive before any use, so no state carries over between
     * broadcasts.
     */
    private lateinit var notificationManager: NotificationManager

    private fun buildNotification(context: Context, content: String, pendingIntent: PendingIntent?): Notification {
        val builder = NotificationCompat.Builder(context, CHANNEL_ID).apply {
            this.setPriority(NotificationCompat.PRIORITY_DEFAULT).setWhen(System.currentTimeMillis())
            setSmallIcon(R.drawable.notification_icon)
            this.setContentText(content)
            setStyle(NotificationCompat.BigTextStyle().bigText(content))
            this.setTicker(context.getString(R.string.simulation_error_ticker))
            this.setContentTitle(context.getString(R.string.simulation_error_title)).setAutoCancel(true)
            // When the sender passed no PendingIntent, no content intent is set on the
            // notification.
            pendingIntent?.let { this.setContentIntent(pendingIntent) }
        }
        return builder.build()
    }

    override fun onReceive(context: Context, intent: Intent) {
        Logger.info("Displaying error notification from intent %s", intent)

        notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Notification channels exist only from API 26. The channel is created here, before
        // notify, so its id is registered before the first notification that uses it is posted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // The default importance level. The sound is cleared so error notifications stay
            // silent.
            val channel = NotificationChannel(CHANNEL_ID, "Elverix simulation error", NotificationManager.IMPORTANCE_DEFAULT)
            channel.setSound(null, null)

            notificationManager.createNotificationChannel(channel)
        }

        val content = intent.getStringExtra(EXTRA_CONTENT)
        // A broadcast without text posts nothing, although the channel may already have been
        // created above.
        if (content == null) {
            Logger.debug("Intent was not properly forged (missing content)")
            return
        }

        notificationManager.notify(NOTIFICATION_ID, buildNotification(context, content, intent.getParcelableExtra<PendingIntent>(EXTRA_PENDING_INTENT)))
    }

    companion object {

        private const val ACTION = "SimulationNotificationReceiver.ACTION"
        private const val EXTRA_CONTENT = "SimulationNotificationReceiver.EXTRA_CONTENT"
        private const val EXTRA_PENDING_INTENT = "SimulationNotificationReceiver.EXTRA_PENDING_INTENT"

        private const val NOTIFICATION_ID = 2
        private const val CHANNEL_ID = "ElverixSimulation"

        /**
         * Returns an intent with content to display as a notification on error
         */
        fun createIntent(content: String, pendingIntent: PendingIntent?) : Intent {
            // content is required and pendingIntent may be null. onReceive reads both back under
            // the same private extra keys.
            return Intent(ACTION).putExtra(EXTRA_CONTENT, content).putExtra(EXTRA_PENDING_INTENT, pendingIntent)
        }
    }
}
