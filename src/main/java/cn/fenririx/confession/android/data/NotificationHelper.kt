package cn.fenririx.confession.android.data

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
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

    private companion object {
        const val CHANNEL_ID = "confession_messages"
    }
}
