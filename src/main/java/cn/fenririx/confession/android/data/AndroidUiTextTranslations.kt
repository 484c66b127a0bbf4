package cn.fenririx.confession.android.data

private data class AndroidUiTextTranslations(
    val key: String,
    val ja: String,
    val ko: String,
    val fr: String,
    val it: String,
    val ar: String,
) {
    /**
     * Codes that normalize to no listed language fall back to Japanese.
     */
    fun valueFor(languageCode: String): String = when (normalizeAppLanguageCode(languageCode)) {
        "ja" -> ja
        "ko" -> ko
        "fr" -> fr
        "it" -> it
        "ar" -> ar
        else -> ja
    }
}
