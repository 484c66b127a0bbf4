/*
 * Checks with JUnit how classifySocialEventTier sorts a text into a SocialEventTier and how
 * applyPersonaEvent folds an event into a persona background. classify wraps the classifier with
 * English as the default language. base is a one-entry background under the relationships key, and
 * repair is an apology sentence reused as the event text. The tests pin the tier and flags each
 * sample text gets, the boundary at ninety trimmed characters, and when the merge returns base
 * itself rather than a new list.
 */
package cn.fenririx.confession.android.data

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class SocialEventTest {
    private fun classify(text: String, language: String = "en") = classifySocialEventTier(text, language)
    private val base = listOf(PersonaBackgroundAttribute(id = "r", key = "relationships", title = "Relationships", value = "Keeps a small circle."))
    private val repair = "She apologized in the group chat after the humiliating joke."

    @Test
    fun tiersAreTriedInOrderAndTheFirstMatchWins() {
        val trauma = classify("She apologized in the group chat and keeps saying she changed.")
        assertEquals(SocialEventTier.TraumaRepair, trauma.tier)
        assertEquals(listOf("relationships", "majorEvents", "fears"), trauma.preferredPersonaKeys)
        assertTrue(trauma.shouldUpdatePersonaBackground && trauma.shouldCreateDiaryEvent && trauma.shouldUpdateSocialWorld)
        // A repair word without a relationship context is only a routine signal.
        val chore = classify("I repaired the shelf this morning.")
        assertEquals(SocialEventTier.RelationshipSignal, chore.tier)
        assertEquals(listOf("dailyLife"), chore.preferredPersonaKeys)
        assertFalse(chore.shouldUpdateSocialWorld || chore.shouldCreateDiaryEvent)
        val habit = classify("He no longer goes out since he moved.")
        assertEquals(SocialEventTier.HabitShift, habit.tier)
        assertFalse(habit.shouldCreateDiaryEvent)
        val major = classify("She quit the band.")
        assertEquals(SocialEventTier.MajorEvent, major.tier)
        assertTrue(major.shouldCreateDiaryEvent)
        // The language picks the term lists.
        assertEquals(SocialEventTier.TraumaRepair, classify("她在群聊里向朋友道歉了。", "zh-CN").tier)
        // The same Chinese sentence read as English matches no term and falls to Casual.
        assertEquals(SocialEventTier.Casual, classify("她在群聊里向朋友道歉了。", "en").tier)
    }

    @Test
    fun textWithoutTermsBecomesASignalFromNinetyTrimmedCharacters() {
        // Trimming leaves 89 characters, one short of the threshold, so the padded text stays
        // Casual.
        assertEquals(SocialEventTier.Casual, classify(" " + "a".repeat(89) + " ").tier)
        val long = classify("a".repeat(90))
        assertEquals(SocialEventTier.RelationshipSignal, long.tier)
        assertFalse(long.shouldUpdateSocialWorld)
    }

    @Test
    fun eventMergesIntoTheChosenKeysAndAddsMissingOnesOnce() {
        val updated = base.applyPersonaEvent(repair, emptyList(), "en", nowMillis = 7L)
        assertEquals(listOf("Relationships", "Major events", "Fears"), updated.map { it.title })
        // The existing relationships value gets the event after a " / " separator, while the two
        // added keys hold the event text alone.
        assertEquals(listOf("Keeps a small circle. / $repair", repair, repair), updated.map { it.value })
        assertTrue(updated.all { it.lastUpdatedAt == 7L })
        // Applying the same event again at time 8 leaves every value as it was, so an event is not
        // appended twice.
        assertEquals(updated.map { it.value }, updated.applyPersonaEvent(repair, emptyList(), "en", 8L).map { it.value })
        // Caller keys replace the classifier's, and deprecated keys are dropped.
        val chosen = base.applyPersonaEvent(repair, listOf("selfEvaluation", "dreams"), "en", 9L)
        assertEquals(listOf("Keeps a small circle.", repair), chosen.map { it.value })
        assertEquals("Dreams", chosen[1].title)
    }

    @Test
    fun anUnchangedBackgroundIsTheSameList() {
        listOf("   ", "User: I apologized to my friend\n- Friend: it's fine", "ok")
            .forEach { assertSame(it, base, base.applyPersonaEvent(it, emptyList(), "en")) }
        // Given selfEvaluation alone, which the caller-keys case shows is dropped, no key is left
        // to update and base comes back as the same list.
        assertSame(base, base.applyPersonaEvent(repair, listOf("selfEvaluation"), "en"))
        // A single labelled line is a summary, not a transcript.
        assertNotSame(base, base.applyPersonaEvent("User: I apologized to my friend", emptyList(), "en"))
    }
}
