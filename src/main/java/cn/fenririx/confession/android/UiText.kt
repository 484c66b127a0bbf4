package cn.fenririx.confession.android

import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import cn.fenririx.confession.android.data.defaultAppLanguageForSystem
import cn.fenririx.confession.android.data.localizedUiText

/**
 * The app language code from the preferences; the app shell provides it. Without a provider, the
 * system language is used.
 */
internal val LocalAppLanguage = compositionLocalOf { defaultAppLanguageForSystem() }

@Composable
internal fun uiText(key: String, vararg args: Any?): String = localizedUiText(key, LocalAppLanguage.current, *args)
