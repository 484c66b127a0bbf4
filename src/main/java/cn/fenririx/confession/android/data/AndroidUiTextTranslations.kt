/*
 * Holds one UI string's translations and picks one by normalized language code, falling back to
 * the Japanese text for any unmatched code.
 */
package cn.fenririx.confession.android.data

internal data class AndroidUiTextTranslations(
    val key: String,
    val ja: String,
    val ko: String,
    val frCa: String,
    val itCh: String,
    val ar: String,
) {
    fun valueFor(languageCode: String): String = when (normalizeAppLanguageCode(languageCode)) {
        "ja" -> ja
        "ko" -> ko
        "fr" -> frCa
        "it" -> itCh
        "ar" -> ar
        else -> ja
    }
}
