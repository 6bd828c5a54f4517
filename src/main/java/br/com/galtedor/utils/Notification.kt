/*
 * Posts and removes the app's one notification: newNotification first makes sure the channel
 * exists, then builds a high-priority notification that closes when tapped and posts it under a
 * fixed id, which clearNotification cancels.
 */
package br.com.galtedor.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import br.com.galtedor.R

/**
 * The app posts a single notification (a new list for the assembler); a new one replaces it.
 */
class Notification {

    /**
     * Channels exist from Android 8 on; creating an existing channel again changes nothing.
     */
    fun createNotificationChannel(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android 8 and later the channel's high importance sets how the notification
            // appears; below that, setPriority does.
            val channel = NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH)
            val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.createNotificationChannel(channel)
        }
    }

    fun newNotification(context: Context, title: String, text: String) {
        // On Android 8 and later a notification posted to a channel that does not exist is not
        // shown.
        createNotificationChannel(context)
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.placeholder)
            .setContentTitle(title)
            .setContentText(text)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .build()
        NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, notification)
    }

    fun clearNotification(context: Context) {
        NotificationManagerCompat.from(context).cancel(NOTIFICATION_ID)
    }

    companion object {
        private const val CHANNEL_ID = "galtedor_channel"
        private const val CHANNEL_NAME = "Galtedor"
        /**
         * Shared by notify and cancel, so clearNotification removes what newNotification posted.
         */
        private const val NOTIFICATION_ID = 1
    }
}
