/*
 * Pairs an attribute key with Chinese and English titles; title() returns titleZh only when the
 * code normalizes to "zh", else titleEn.
 */
package cn.fenririx.confession.android.data

data class PersonaBackgroundAttributeDefinition(
    val key: String,
    val titleZh: String,
    val titleEn: String
) {
    fun title(languageCode: String): String {
        return if (normalizeAppLanguageCode(languageCode) == "zh") titleZh else titleEn
    }
}
