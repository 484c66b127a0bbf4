package cn.fenririx.confession.android.data

// Falls back from the requested language to English, then Chinese, then the key itself;
// "{n}" placeholders are replaced by the n-th argument.
fun localizedUiText(key: String, rawLanguage: String?, vararg arguments: Any?): String {
    val language = normalizeAppLanguageCode(rawLanguage)
    val table = androidUiTextByLanguage[language] ?: emptyMap()
    var text = table[key] ?: androidUiTextByLanguage["en"]?.get(key) ?: androidUiTextByLanguage["zh"]?.get(key) ?: key
    // A null argument is inserted as "null".
    arguments.forEachIndexed { index, value ->
        text = text.replace("{$index}", value.toString())
    }
    return text
}

fun localizedSocialRelationStatus(status: SocialRelationStatus, rawLanguage: String?): String {
    val language = normalizeAppLanguageCode(rawLanguage)
    return socialRelationStatusTextByLanguage[language]?.get(status)
        ?: socialRelationStatusTextByLanguage["en"]?.get(status)
        ?: status.labelZh
}

/**
 * Entries in preferred override supplemental translations with the same key, because the
 * right-hand map wins in Kotlin's map plus.
 */
private fun localizedNonEnglishUiText(languageCode: String, preferred: Map<String, String>): Map<String, String> =
    buildMap(androidSupplementalUiTextTranslations.size.coerceAtLeast(16)) {
        androidSupplementalUiTextTranslations.forEach { translations ->
            put(translations.key, translations.valueFor(languageCode))
        }
    } + preferred

fun localizedUiTextKeys(): Set<String> = androidUiTextByLanguage["en"]?.keys ?: emptySet()

/**
 * Checks only the requested language's own table, so it returns false when text would come from
 * the English or Chinese fallback.
 */
fun hasDirectLocalizedUiText(key: String, rawLanguage: String?): Boolean =
    androidUiTextByLanguage[normalizeAppLanguageCode(rawLanguage)]?.containsKey(key) == true
