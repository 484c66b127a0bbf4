/*
 * Checks localizedUiText's lookup rules and its placeholder filling across the seven supported
 * languages. Unknown or null languages fall back to English, region and script tags reduce to the
 * base language, and an unknown key comes back as the key itself. Every key is then rendered with
 * marker arguments in each language to prove that no "{n}" placeholder is left unfilled and that
 * each translation uses the same arguments as English.
 */
package cn.fenririx.confession.android.data

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class LocalizedUiTextTest {
    /**
     * Every language other than English must have its own text for "friends".
     */
    private val languages = listOf("zh", "en", "ja", "ko", "fr", "it", "ar")

    @Test
    fun missingLanguagesFallBackToEnglishAndMissingKeysToTheKey() {
        val english = localizedUiText("friends", "en")
        assertEquals(english, localizedUiText("friends", "de"))
        assertEquals(english, localizedUiText("friends", null))
        // "zh-Hant-TW" reduces to "zh", so Traditional Chinese gets the plain Chinese text.
        assertEquals(localizedUiText("friends", "zh"), localizedUiText("friends", "zh-Hant-TW"))
        languages.filter { it != "en" }.forEach { assertNotEquals(it, english, localizedUiText("friends", it)) }
        assertEquals("noSuchUiKey", localizedUiText("noSuchUiKey", "ja"))
    }

    @Test
    fun placeholdersAreFilledByIndexInEveryLanguage() {
        assertEquals(
            "After deleting group \"Work\", 3 friends in this group will become ungrouped.",
            localizedUiText("deleteGroupWarning", "en", "Work", 3)
        )
        // Distinct markers show which argument index lands where; four cover every placeholder the
        // keys use.
        val markers = Array(4) { "<arg$it>" }
        localizedUiTextKeys().forEach { key ->
            val expected = Regex("<arg\\d>").findAll(localizedUiText(key, "en", *markers)).map { it.value }.toSet()
            languages.forEach { language ->
                val text = localizedUiText(key, language, *markers)
                // A leftover "{0}"-style token means a placeholder had no argument filled in.
                assertTrue("$key/$language", !Regex("\\{\\d+\\}").containsMatchIn(text))
                assertEquals("$key/$language", expected, Regex("<arg\\d>").findAll(text).map { it.value }.toSet())
            }
        }
    }
}
