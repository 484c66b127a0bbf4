/*
 * Turns a friend's personal agenda into one timed LifeBeat per requested slot of a day. For each
 * slot, makeDailyPlan picks the dominant project, the routine anchor, the open loop with the most
 * pressure and the goal with the least progress. From these it derives the place, subject, next
 * action and pressure. diarySummary renders those picks as tagged Chinese and English key=value
 * source lines through DiaryTextPolicy, and the two fragment cleaners filter out blank,
 * non-English or stock text.
 */
package cn.fenririx.confession.android.data

import java.util.concurrent.TimeUnit
import kotlin.math.max

object PersonalAgendaEngine {
    fun makeDailyPlan(
        friend: Friend,
        dayMillis: Long,
        agenda: PersonalAgenda,
        workBlocks: List<LifeTimeSlot> = listOf(LifeTimeSlot.Day),
        publicShareDrive: Int = 35
    ): List<LifeBeat> {
        // An agenda without concrete content yields no beats at all, not placeholder beats.
        if (!agenda.hasConcreteContent) return emptyList()
        // An empty slot list falls back to Day, sorting by ordinal puts beats in enum order, and
        // duplicate slots give duplicate beats.
        val slots = workBlocks.ifEmpty { listOf(LifeTimeSlot.Day) }.sortedBy { it.ordinal }
        // For non-negative input this floors to the UTC day start: 90,000,000 (25 h) minus
        // 3,600,000 gives 86,400,000.
        val dayStart = dayMillis - (dayMillis % TimeUnit.DAYS.toMillis(1))
        return slots.map { slot ->
            val activeProject = agenda.dominantProject(slot)
            val routine = agenda.routineAnchor(slot)
            // Ties in pressure go to the earliest created loop; the goal below is the one with the
            // least progress.
            val loop = agenda.openLoops.sortedWith(compareByDescending<OpenLifeLoop> { it.pressure }.thenBy { it.createdAtMillis }).firstOrNull()
            val goal = agenda.goals.sortedBy { it.progress }.firstOrNull()
            // Takes the first non-blank of routine, project and first frequent location; if none,
            // a generic corner, in Chinese when any friend text has CJK ideographs.
            val location = (listOfNotNull(routine?.location, activeProject?.location, agenda.frequentLocations.firstOrNull())
                .firstOrNull { it.trim().isNotBlank() }?.trim())
                ?: if (containsCjk(listOfNotNull(friend.name, friend.profession, friend.personality, friend.relationship, friend.prototype, friend.customPrompt).joinToString(" "))) "安静的角落" else "a quiet corner"
            val executionTitle = activeProject?.title?.takeIf { it.isNotBlank() } ?: goal?.title
            val plannedStep = activeProject?.nextStep?.takeIf { it.isNotBlank() } ?: loop?.summary
            // Prefers the project step or loop summary, then the goal's motivation, then a fixed
            // English default.
            val nextAction = listOfNotNull(plannedStep, goal?.motivation).firstOrNull { it.trim().isNotBlank() }?.trim()
                ?: "move the day forward"
            // A missing project or loop counts as pressure 0.
            val pressure = max(activeProject?.pressure ?: 0, loop?.pressure ?: 0)
            // Slots start at 9, 14, 19 and 23 hours after the day start, so LateNight ends exactly
            // at the next midnight.
            val base = when (slot) {
                LifeTimeSlot.Morning -> TimeUnit.HOURS.toMillis(9)
                LifeTimeSlot.Day -> TimeUnit.HOURS.toMillis(14)
                LifeTimeSlot.Evening -> TimeUnit.HOURS.toMillis(19)
                LifeTimeSlot.LateNight -> TimeUnit.HOURS.toMillis(23)
            }
            val duration = when (slot) {
                LifeTimeSlot.Morning, LifeTimeSlot.Day -> TimeUnit.HOURS.toMillis(2)
                LifeTimeSlot.Evening -> TimeUnit.MINUTES.toMillis(90)
                LifeTimeSlot.LateNight -> TimeUnit.HOURS.toMillis(1)
            }
            val (summaryText, diaryText, locationText) = diarySummary(
                friend = friend,
                dayMillis = dayStart,
                slot = slot,
                projectTitle = executionTitle ?: goal?.title,
                location = location,
                nextStep = plannedStep,
                loopText = loop?.summary,
                pressure = pressure
            )
            // With pressure 80 and drive 35, shareability is 35 + 16 = 51 and intensity is 42 + 40
            // = 82; emotion switches at 70.
            LifeBeat(
                friendId = friend.id,
                dayMillis = dayStart,
                slot = slot,
                startAtMillis = dayStart + base,
                endAtMillis = dayStart + base + duration,
                summary = summaryText,
                summaryEn = diaryText,
                scene = location,
                sceneEn = locationText,
                emotion = if (pressure >= 70) "pressured but specific" else "steady",
                continuityTag = normalizeAgendaTag(executionTitle ?: goal?.title ?: "personal agenda"),
                shareability = (publicShareDrive + pressure / 5).coerceIn(18, 90),
                intensity = (42 + pressure / 2).coerceIn(24, 94),
                project = executionTitle,
                intention = nextAction
            )
        }
    }

    /**
     * Returns the marked Chinese source line, the marked English source line and the English
     * place; each line carries the day index, dayMillis floorDiv one day.
     */
    private fun diarySummary(
        friend: Friend,
        dayMillis: Long,
        slot: LifeTimeSlot,
        projectTitle: String?,
        location: String,
        nextStep: String?,
        loopText: String?,
        pressure: Int
    ): Triple<String, String, String> {
        val rawSubject = projectTitle?.takeIf { it.isNotBlank() } ?: nextStep.orEmpty()
        val subject = DiaryTextPolicy.cleanAgendaSubject(rawSubject, "zh")
        val subjectEnglish = DiaryTextPolicy.cleanAgendaSubject(rawSubject, "en")
        val slotChinese = slot.displayName("zh")
        val slotEnglish = slot.displayName("en")
        // English material is taken from the loop text, else from the next step, and only if it
        // survives cleanEnglishFragment.
        val pressureMaterial = cleanEnglishFragment(loopText, null) ?: cleanEnglishFragment(nextStep, null)
        // A CJK place with no English mapping becomes a generic English corner.
        val locationEnglish = DiaryTextPolicy.localizedEnglishAgendaPhrase(location)
            ?: if (containsCjk(location)) "a quiet corner" else location
        val detailRaw = listOfNotNull(nextStep, loopText).joinToString(", because ")
        val detailZh = DiaryTextPolicy.cleanAgendaDetail(detailRaw, "zh")
            ?: cleanAgendaDetailFragment(nextStep ?: loopText, "zh")
        // The detail is dropped when it merely repeats the subject.
        val detail = detailZh?.takeIf { it != subject }
        val summaryZh = listOfNotNull(
            "日期=${Math.floorDiv(dayMillis, TimeUnit.DAYS.toMillis(1))}",
            "好友=${friend.name}",
            "时段=$slotChinese",
            "地点=$location",
            "主题=$subject",
            detail?.let { "素材=$it" }
        ).joinToString("；")
        val summaryEn = listOfNotNull(
            "day=${Math.floorDiv(dayMillis, TimeUnit.DAYS.toMillis(1))}",
            "friend=${DiaryTextPolicy.localizedEnglishActorName(friend.name)}",
            "time=$slotEnglish",
            "place=$locationEnglish",
            "focus=$subjectEnglish",
            pressureMaterial?.let { "material=$it" }
        ).joinToString("; ")
        return Triple("__AI_DIARY_SOURCE__ $summaryZh", "__AI_DIARY_SOURCE__ $summaryEn", locationEnglish)
    }

    /**
     * Collapses whitespace, then returns the mapped English phrase; CJK text or the stock work
     * phrase gets the fallback instead, and any other text is returned as compacted.
     */
    private fun cleanEnglishFragment(text: String?, fallback: String?): String? {
        val compact = text?.replace('\n', ' ')?.replace(Regex("\\s+"), " ")?.trim().orEmpty()
        if (compact.isBlank()) return fallback
        DiaryTextPolicy.localizedEnglishAgendaPhrase(compact)?.let { return it }
        if (containsCjk(compact)) return fallback
        if (compact.contains("finish one concrete piece of work", ignoreCase = true)) return fallback
        return compact
    }

    /**
     * Returns null for blank text, for text flagged as mechanical before or after cleaning, and
     * for the stock unfinished-moment placeholders.
     */
    private fun cleanAgendaDetailFragment(text: String?, languageCode: String): String? {
        val compact = text?.replace('\n', ' ')?.replace(Regex("\\s+"), " ")?.trim().orEmpty()
        if (compact.isBlank() || DiaryTextPolicy.containsMechanicalAgendaLeak(compact)) return null
        val cleaned = DiaryTextPolicy.cleanAgendaSubject(compact, languageCode)
        if (DiaryTextPolicy.containsMechanicalAgendaLeak(cleaned)) return null
        return when (cleaned) {
            "今天没说完的一段小插曲", "an unfinished moment from the day", "an unfinished thread from the day" -> null
            else -> cleaned
        }
    }

    /**
     * Checks only the CJK Unified Ideographs block, so kana or Hangul alone do not count.
     */
    private fun containsCjk(text: String): Boolean = text.any { it.code in 0x4E00..0x9FFF }

    /**
     * "Write Novel: Ch.2" becomes write_novel_ch_2; input made only of symbols gives
     * personal_agenda, and results are capped at 40 characters.
     */
    private fun normalizeAgendaTag(text: String): String {
        return text.lowercase()
            .map { if (it.isLetterOrDigit()) it else '_' }
            .joinToString("")
            .split("_")
            .filter { it.isNotBlank() }
            .joinToString("_")
            .ifBlank { "personal_agenda" }
            .take(40)
    }
}
