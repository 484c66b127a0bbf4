/*
 * Pins DiaryTextPolicy's pure text rules with literal inputs and outputs: how raw diary events are
 * compacted or hidden, how agenda subjects and details are trimmed and capped, how narrative
 * events are assembled per language, and which genre wins when keywords overlap. No Android or
 * repository state is involved; each call depends only on its arguments.
 */
package cn.fenririx.confession.android.data

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class DiaryTextPolicyTest {
    /**
     * The English fallback phrase, used wherever text cannot be shown in the target language.
     */
    private val fallbackEn = "an unfinished moment from the day"

    @Test
    fun displayEventsAreCompactedAndHideForeignScriptLeaksAndSourceLines() {
        // Runs of spaces and line breaks collapse to one space and the ends are trimmed.
        assertEquals("went to the market", DiaryTextPolicy.rawDisplayEvent("  went\n to   the market ", "en"))
        // Chinese text is hidden for English but kept for Japanese; a line with the source marker
        // is hidden in any case.
        assertNull(DiaryTextPolicy.rawDisplayEvent("去了市场", "en"))
        assertEquals("去了市场", DiaryTextPolicy.rawDisplayEvent("去了市场", "ja"))
        assertNull(DiaryTextPolicy.rawDisplayEvent("She worked on the model", "en"))
        assertNull(DiaryTextPolicy.rawDisplayEvent("__AI_DIARY_SOURCE__ day=1; friend=Ava", "en"))
        assertNull(DiaryTextPolicy.rawDisplayEvent("把纸条夹进书里", "zh"))
    }

    @Test
    fun agendaSubjectsAndDetailsLoseMechanicalPhrasing() {
        // A subject made only of mechanical phrasing is replaced whole by the fallback.
        assertEquals(fallbackEn, DiaryTextPolicy.cleanAgendaSubject("She worked on the current work thread, because it mattered", "en"))
        // The ", because" clause is cut, leaving the subject itself; the Chinese case cuts at the
        // full-width comma.
        assertEquals("Repair the storm-damaged model", DiaryTextPolicy.cleanAgendaSubject("Repair the storm-damaged model, because the client called", "en"))
        assertEquals("修复台风后损坏的模型", DiaryTextPolicy.cleanAgendaSubject("修复台风后损坏的模型，先把断掉的栏杆补起来", "zh"))
        // Subjects are capped by length per language: 56 characters for English, 18 for Chinese.
        assertEquals(56, DiaryTextPolicy.cleanAgendaSubject("a".repeat(80), "en").length)
        assertEquals(18, DiaryTextPolicy.cleanAgendaSubject("慢".repeat(30), "zh").length)
        // Only the cause between "because" and the next comma is kept.
        assertEquals("the plan was unclear", DiaryTextPolicy.cleanAgendaDetail("She stayed late, because the plan was unclear, does the most concrete work here", "en"))
        // Nothing left after "Because", or a generic cause such as "the next step", yields null
        // rather than an empty detail.
        assertNull(DiaryTextPolicy.cleanAgendaDetail("Because it rained", "en"))
        assertNull(DiaryTextPolicy.cleanAgendaDetail("Stayed in, because of the next step", "en"))
    }

    @Test
    fun englishNarrativeEventsNeverCarryChineseText() {
        // Chinese output uses full-width brackets and colon, and a null detail drops its segment.
        assertEquals("Ava（晚上）：修模型", DiaryTextPolicy.narrativeEvent("Ava", "修模型", null, "晚上", 0, "zh", "k"))
        // Chinese name, subject and detail all come out in English, with the time placed after
        // "during".
        assertEquals(
            "Li Bai during evening: the storm-damaged model: rebuild the snapped railing first",
            DiaryTextPolicy.narrativeEvent("李白", "台风后损坏的模型", "先把断掉的栏杆补起来", "evening", 0, "en", "k")
        )
        // An unknown Chinese name becomes "They", untranslatable parts become the fallback, and a
        // null time leaves out the "during" part.
        assertEquals("They: $fallbackEn: $fallbackEn", DiaryTextPolicy.narrativeEvent("王小明", "某件没有译文的事", "某个细节", null, 0, "en", "k"))
        // The Chinese time word has no English form here, so only it falls back while the subject
        // is translated.
        assertEquals(
            "Ava during an unfinished moment from the day: finish the unfinished half-line on the tavern wall",
            DiaryTextPolicy.narrativeEvent("Ava", "补完酒楼墙上没写完的半句诗", null, "晚上", 0, "en", "k")
        )
    }

    @Test
    fun narrativeGenreFollowsItsPriorityOrder() {
        // Romance wins over Creative and Food, and is found in the second argument too; Creative
        // wins over Food.
        assertEquals(NarrativeGenre.Romance, DiaryTextPolicy.narrativeGenre("a chef with a crush", ""))
        assertEquals(NarrativeGenre.Romance, DiaryTextPolicy.narrativeGenre("a chef", "they planned a date"))
        assertEquals(NarrativeGenre.Creative, DiaryTextPolicy.narrativeGenre("a chef and poet", ""))
        assertEquals(NarrativeGenre.Food, DiaryTextPolicy.narrativeGenre("a nurse who can cook", ""))
    }
}
