/*
 * Wraps a context to build and post app notifications on a single channel. Constructing it
 * registers that channel on Android O and later, which also forces the lazy NotificationManager.
 * getNotificationBuilder returns a builder already tied to the channel, and both send overloads
 * end in NotificationManager.notify.
 */
package nl.talnotec.privateapp.notifications

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.ContextWrapper
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import nl.talnotec.privateapp.R

class NotificationUtils(context: Context): ContextWrapper(context) {

    private val manager: NotificationManager by lazy {
        getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }

    init {
        // create channels
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel(
                DEFAULT_CHANNEL,
                getString(R.string.notification_channel_default_name),
                NotificationManager.IMPORTANCE_DEFAULT
            ).apply {
                description = getString(R.string.notification_channel_default_description)
                manager.createNotificationChannel(this)
            }
        }
    }

    /**
     * Get default notification builder with default channel id, small icon and color.
     */
    fun getNotificationBuilder(): NotificationCompat.Builder = NotificationCompat.Builder(this, DEFAULT_CHANNEL)
        .setSmallIcon(R.drawable.ic_notification)
        .setColor(ContextCompat.getColor(this, R.color.colorPrimary))
        .setContentTitle(getString(R.string.app_name))


    /**
     * Send notification with an id based on the current time.
     */
    fun send(notification: Notification) {
        // The id is built from the day of month and the time. For example, the 31st at 23:59:59
        // gives 31235959, which fits an Int. Two sends in the same second share an id, so the
        // later one replaces the earlier.
        val id = SimpleDateFormat("ddHHmmss", Locale.US).format(Date()).toInt()

        send(notification, id)
    }


    /**
     * Send notification to status bar with given id.
     */
    fun send(notification: Notification, id: Int) {
        manager.notify(id, notification)
    }


    companion object {
        const val DEFAULT_CHANNEL = "DEFAULT_CHANNEL"
    }
}
