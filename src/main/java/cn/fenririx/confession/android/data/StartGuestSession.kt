package cn.fenririx.confession.android.data

import android.provider.Settings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The device id is ANDROID_ID, which stays the same for this app on this device, so the service
 * hands back the same guest account each time. Where no ANDROID_ID is set (Robolectric), the
 * package name stands in.
 */
internal suspend fun ConfessionRepository.startGuestSession(): SessionSnapshot {
    val deviceId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: context.packageName
    val session = withContext(Dispatchers.IO) { api.startGuest(deviceId) }
    preferences.setAuthToken(session.token)
    _sessionState.value = session
    return session
}
