/*
 * Bundles app settings into one immutable value, with a default for every field.
 */
package cn.fenririx.confession.android.data

import java.util.Locale

data class AppPreferencesSnapshot(
    val authToken: String? = null,
    val privacyAccepted: Boolean = false,
    val appLanguage: String = defaultAppLanguageForSystem(Locale.getDefault()),
    val appAppearance: String = "light",
    val userProfile: UserProfile = UserProfile(),
    val runtime: RuntimeMetadata = RuntimeMetadata(),
)
