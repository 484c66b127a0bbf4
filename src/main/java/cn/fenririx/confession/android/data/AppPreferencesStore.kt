/*
 * Persists app settings in a Preferences DataStore and exposes them as a decoded
 * AppPreferencesSnapshot. Reads pass from the DataStore data stream through decodeSnapshot, which
 * fills in defaults for absent or invalid values. A read error is replaced with empty preferences,
 * so observers see only defaults. Each write runs in its own edit transaction. The user profile
 * and runtime metadata are stored as Gson JSON strings, and their update methods read, transform
 * and rewrite that JSON inside the same transaction.
 */
package cn.fenririx.confession.android.data

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import com.google.gson.Gson
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * One DataStore per process for the file "confession_preferences"; every AppPreferencesStore reads
 * and writes through it.
 */
private val Context.preferencesStore by preferencesDataStore(name = "confession_preferences")

class AppPreferencesStore(
    private val context: Context,
    private val gson: Gson,
) {
    // Any upstream exception is turned into one emission of empty preferences, so the decoded
    // snapshot then carries every default.
    val snapshotFlow: Flow<AppPreferencesSnapshot> = context.preferencesStore.data
        .catch { emit(emptyPreferences()) }
        .map(::decodeSnapshot)

    // Takes the first value of the flow, which is the state stored at the time of the call.
    suspend fun snapshot(): AppPreferencesSnapshot = snapshotFlow.first()

    suspend fun setAuthToken(token: String?) {
        context.preferencesStore.edit { prefs ->
            if (token.isNullOrBlank()) {
                prefs.remove(Keys.authToken)
            } else {
                prefs[Keys.authToken] = token
            }
        }
    }

    suspend fun setPrivacyAccepted(value: Boolean) {
        context.preferencesStore.edit { prefs ->
            prefs[Keys.privacyAccepted] = value
        }
    }

    suspend fun setLanguage(language: String) {
        context.preferencesStore.edit { prefs ->
            prefs[Keys.appLanguage] = language
        }
    }

    suspend fun setAppearance(appearance: String) {
        // Only the exact string "dark" is kept, so "Dark" or "" is stored as "light". This matches
        // the two values decodeSnapshot accepts.
        val normalized = if (appearance == "dark") "dark" else "light"
        context.preferencesStore.edit { prefs ->
            prefs[Keys.appAppearance] = normalized
        }
    }

    // The transform receives the default profile when nothing is stored or the JSON fails to
    // parse. The read and the write share one edit, so no other edit can land between them.
    suspend fun updateUserProfile(transform: (UserProfile) -> UserProfile) {
        context.preferencesStore.edit { prefs ->
            val current = decodeUserProfile(prefs[Keys.userProfileJson])
            prefs[Keys.userProfileJson] = gson.toJson(transform(current))
        }
    }

    suspend fun updateRuntime(transform: (RuntimeMetadata) -> RuntimeMetadata) {
        context.preferencesStore.edit { prefs ->
            val current = decodeRuntime(prefs[Keys.runtimeJson])
            prefs[Keys.runtimeJson] = gson.toJson(transform(current))
        }
    }

    // Overwrites the stored JSON without reading or decoding the current value.
    suspend fun replaceRuntime(runtime: RuntimeMetadata) {
        context.preferencesStore.edit { prefs ->
            prefs[Keys.runtimeJson] = gson.toJson(runtime)
        }
    }

    private fun decodeSnapshot(prefs: Preferences): AppPreferencesSnapshot {
        // Missing keys fall back to null, false, the system-derived language, "light", and the
        // default profile and runtime. An unknown stored appearance also becomes "light".
        return AppPreferencesSnapshot(
            authToken = prefs[Keys.authToken],
            privacyAccepted = prefs[Keys.privacyAccepted] ?: false,
            appLanguage = prefs[Keys.appLanguage] ?: defaultAppLanguageForSystem(),
            appAppearance = prefs[Keys.appAppearance]?.takeIf { it == "dark" || it == "light" } ?: "light",
            userProfile = decodeUserProfile(prefs[Keys.userProfileJson]),
            runtime = decodeRuntime(prefs[Keys.runtimeJson]),
        )
    }

    // Blank or unparseable JSON yields a default UserProfile with a fixed name instead of an
    // exception.
    private fun decodeUserProfile(raw: String?): UserProfile {
        if (raw.isNullOrBlank()) return UserProfile("我")
        return runCatching { gson.fromJson(raw, UserProfile::class.java) }
            .getOrDefault(UserProfile("我"))
    }

    private fun decodeRuntime(raw: String?): RuntimeMetadata {
        if (raw.isNullOrBlank()) return RuntimeMetadata()
        return runCatching { gson.fromJson(raw, RuntimeMetadata::class.java) }
            .getOrDefault(RuntimeMetadata())
    }

    // These strings are the names stored on disk, so renaming one orphans the values already saved
    // under it.
    private object Keys {
        val authToken = stringPreferencesKey("auth_token")
        val privacyAccepted = booleanPreferencesKey("privacy_accepted")
        val appLanguage = stringPreferencesKey("app_language")
        val appAppearance = stringPreferencesKey("app_appearance")
        val userProfileJson = stringPreferencesKey("user_profile_json")
        val runtimeJson = stringPreferencesKey("runtime_json")
    }
}
