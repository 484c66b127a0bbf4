/*
 * Checks the persona background attributes' JSON decoding and encoding and the prompt built from
 * them. Decoding keeps stored entries in stored order, cleans their keys and titles, drops
 * duplicates and unusable entries, then appends every fallback attribute whose key is still
 * missing. Unreadable input yields the fallback whole. The prompt lists each filled attribute on
 * one compact line, in catalogue order and capped in count and length.
 */
package cn.fenririx.confession.android.data

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class PersonaBackgroundTest {
    private val friend = Friend(id = "f1", name = "Ada", profession = "nurse", personality = "wry")
    /**
     * The default attributes for this friend in English, used to fill gaps and as the whole result
     * on bad input.
     */
    private val fallback = defaultPersonaBackgroundAttributes(friend, "en")

    @Test
    fun decodeKeepsStoredEntriesFirstAndFillsMissingKeysFromTheFallback() {
        // Entries by case: " fears " is trimmed to "fears" with its blank title replaced by the
        // catalogue title, the second "fears" is a duplicate, "selfEvaluation" and the blank key
        // are dropped, and the unknown "hobby" is kept.
        val raw = """{"backgroundAttributes":[
            {"id":"a","key":" fears ","title":"","value":"heights","lastUpdatedAt":5},
            {"key":"fears","value":"duplicate"},
            {"key":"selfEvaluation","value":"deprecated"},
            {"key":"  ","value":"no key"},
            {"key":"hobby","value":"chess"}]}"""
        val decoded = decodePersonaBackgroundAttributes(raw, fallback, "en")
        assertEquals(PersonaBackgroundAttribute("a", "fears", "Fears", "heights", 5L), decoded[0])
        // A key without a catalogue entry uses the key itself as its title.
        assertEquals("hobby" to "chess", decoded[1].title to decoded[1].value)
        // Fallback entries follow in fallback order, minus the one key already stored.
        assertEquals(fallback.filter { it.key != "fears" }, decoded.drop(2))
        // The older field name is still read, with the catalogue title for the language.
        val legacy = decodePersonaBackgroundAttributes("""{"personaAttributes":[{"key":"dreams","value":"sea"}]}""", fallback, "zh-CN")
        assertEquals("梦想" to "sea", legacy[0].title to legacy[0].value)
    }

    @Test
    fun unreadableJsonFallsBackWholeAndEncodedAttributesReadBackUnchanged() {
        // Null, blank, broken JSON, a non-object entry and a non-string value each give back the
        // fallback unchanged, not a partial list.
        listOf(null, " ", "{not json", """{"backgroundAttributes":[1]}""", """{"backgroundAttributes":[{"key":"fears","value":{}}]}""")
            .forEach { assertEquals(it, fallback, decodePersonaBackgroundAttributes(it, fallback, "en")) }
        val stored = blankPersonaBackgroundAttributes("en").mapIndexed { index, attribute ->
            if (index == 0) attribute.copy(value = "says \"<no>\" & means it", lastUpdatedAt = 9L) else attribute
        }
        // Quotes, angle brackets and ampersands survive an encode-then-decode round trip, as does
        // lastUpdatedAt.
        assertEquals(stored, decodePersonaBackgroundAttributes(encodePersonaBackgroundAttributes(stored), fallback, "en"))
    }

    @Test
    fun promptRendersEachFilledAttributeAsOneCompactLineInCatalogueOrder() {
        // Encodes the blank catalogue with the given values, plus any extra attributes, into the
        // friend's profile, then returns the prompt as trimmed lines.
        fun prompt(values: Map<String, String>, extra: List<PersonaBackgroundAttribute> = emptyList(), language: String = "en") =
            buildPersonaBackgroundPrompt(
                friend.copy(personaProfileJson = encodePersonaBackgroundAttributes(
                    blankPersonaBackgroundAttributes(language).map { it.copy(value = values[it.key].orEmpty()) } + extra
                )),
                language
            ).lines().map { it.trim() }
        fun attributeLines(lines: List<String>) = lines.filter { it.startsWith("- ") }

        val lines = prompt(mapOf("fears" to "heights,\n  and   crowds", "dreams" to "x".repeat(300)))
        assertTrue(lines.first().startsWith("Latent background attributes"))
        // Whitespace collapses to single spaces, a long value is cut to 180 characters plus "...",
        // and Dreams precedes Fears in catalogue order.
        assertEquals(listOf("- Dreams: " + "x".repeat(180) + "...", "- Fears: heights, and crowds"), attributeLines(lines))
        assertEquals(listOf("- 恐惧的事: heights"), attributeLines(prompt(mapOf("fears" to "heights"), language = "zh")))
        assertTrue(prompt(mapOf("fears" to "heights"), language = "zh").first().startsWith("潜台词人格背景属性"))
        // With nothing filled the prompt is empty, which lines() returns as one blank line.
        assertEquals(listOf(""), prompt(emptyMap()))
        val extra = (1..25).map { PersonaBackgroundAttribute(key = "extra$it", title = "E$it", value = "v") }
        // Twenty-five filled extras still give only 20 attribute lines.
        assertEquals(20, attributeLines(prompt(emptyMap(), extra)).size)
        // Without a stored profile every default attribute of a friend with a profession is filled.
        assertEquals(17, attributeLines(buildPersonaBackgroundPrompt(friend, "en").lines().map { it.trim() }).size)
    }
}
