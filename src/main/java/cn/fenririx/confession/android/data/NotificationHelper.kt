package cn.fenririx.confession.android.data

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import cn.fenririx.confession.android.R

/**
 * Notification channels exist only from Android 8.0 (API 26); on older versions ensureChannel does
 * nothing.
 */
class NotificationHelper(
    private val context: Context
) {
    /**
     * Creating a channel that already exists leaves it as the user set it, so this is safe to call
     * on every start.
     */
    fun ensureChannel() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val manager = context.getSystemService(NotificationManager::class.java) ?: return
        manager.createNotificationChannel(
            NotificationChannel(
                CHANNEL_ID,
                context.getString(R.string.app_name),
                NotificationManager.IMPORTANCE_DEFAULT
            )
        )
    }

    /**
     * Shows what arrived in the background (a friend's message, a group message, a moment); a tap
     * opens the app. One notification per key, so a newer one replaces the older.
     */
    fun notifyIncoming(key: String, title: String, text: String) {
        val manager = context.getSystemService(NotificationManager::class.java) ?: return
        val launchIntent = context.packageManager.getLaunchIntentForPackage(context.packageName)
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_notify_chat)
            .setContentTitle(title)
            .setContentText(text)
            .setAutoCancel(true)
            .setContentIntent(
                launchIntent?.let {
                    PendingIntent.getActivity(context, 0, it, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
                }
            )
            .build()
        manager.notify(key.hashCode(), notification)
    }

    private companion object {
        const val CHANNEL_ID = "confession_messages"
    }
}
