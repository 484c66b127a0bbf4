/*
 * Turns social events into a bounded list of long-term memory items, one per kept event.
 * consolidate walks the events oldest first and classifies each with dispositionFor. It moves
 * forgettable ones into a separate id list. For each remaining event it builds or replaces one
 * item, with a fixed salience and a two-language summary from memorySummary. It also gathers the
 * persona fields the kept dispositions touch, and returns only the 120 most salient items.
 */
package cn.fenririx.confession.android.data

import java.util.UUID

object LongTermMemoryOrganizer {
    fun consolidate(
        events: List<SocialCausalEvent>,
        existingItems: List<AgentLongTermMemoryItem>,
        nowMillis: Long = System.currentTimeMillis(),
        languageCode: String
    ): LongTermMemoryOrganizerResult {
        val items = existingItems.toMutableList()
        val forgotten = mutableListOf<String>()
        val affectedPersonaKeys = linkedSetOf<String>()

        // Sorting by time means later events are handled after earlier ones; sortedBy is stable,
        // so events with equal timestamps keep their input order.
        events.sortedBy { it.occurredAtMillis }.forEach { event ->
            val disposition = dispositionFor(event)
            if (disposition == LongTermMemoryDisposition.Forget) {
                forgotten += event.id
                // A forgotten event adds no item and no persona key; only its id is reported.
                return@forEach
            }
            affectedPersonaKeys += personaKeysFor(disposition)
            // An existing item is reused only if its sources are exactly this one event, so
            // running the same event again replaces its own item in place rather than adding a
            // duplicate.
            val existingIndex = items.indexOfFirst { item ->
                item.sourceEventIds.toSet() == setOf(event.id)
            }
            val (localized, english) = memorySummary(event, disposition)
            // A replacement keeps the old id, but creation time comes from the event and
            // reinforcement time from nowMillis, so a re-run event moves ahead of older items with
            // the same salience.
            val item = AgentLongTermMemoryItem(
                id = existingIndex.takeIf { it >= 0 }?.let { items[it].id } ?: UUID.randomUUID().toString(),
                friendId = event.actorId,
                disposition = disposition,
                sourceEventIds = listOf(event.id),
                salience = salienceFor(disposition, event),
                summaryZh = localized,
                summaryEn = english,
                createdAtMillis = event.occurredAtMillis,
                lastReinforcedAtMillis = nowMillis
            )
            if (existingIndex >= 0) items[existingIndex] = item else items += item
        }

        // Sorting by salience, then recency, before take(120) means a 32-salience ordinary memory
        // is dropped before any item scoring 54 or more; persona keys come out deduplicated and
        // alphabetical.
        return LongTermMemoryOrganizerResult(
            items = items.sortedWith(compareByDescending<AgentLongTermMemoryItem> { it.salience }
                .thenByDescending { it.lastReinforcedAtMillis })
                .take(120),
            forgottenEventIds = forgotten,
            personaUpdateKeys = affectedPersonaKeys.sorted()
        )
    }

    /**
     * The first matching rule wins, in a fixed order: a MajorEvent whose lowercased summary
     * contains "routine" becomes LifeHabit (salience 66), not TurningPoint (86); keyword checks
     * are plain substring matches.
     */
    fun dispositionFor(event: SocialCausalEvent): LongTermMemoryDisposition {
        val source = event.summary.lowercase()
        // all() is true on an empty effect list, so a Casual event with no effects is also
        // forgotten.
        if (event.tier == SocialEventTier.Casual &&
            event.effects.all { it == SocialCausalEffect.RuntimeState || it == SocialCausalEffect.MindState }
        ) return LongTermMemoryDisposition.Forget
        return when {
            event.tier == SocialEventTier.HabitShift ||
                listOf("three weeks", "every morning", "routine", "每天", "三周").any(source::contains) ->
                LongTermMemoryDisposition.LifeHabit
            // Trauma repair, and the loss keywords below, become TurningPoint only when they also
            // touch the persona background, and PersonaBelief otherwise.
            event.tier == SocialEventTier.TraumaRepair ->
                if (event.effects.contains(SocialCausalEffect.PersonaBackground)) LongTermMemoryDisposition.TurningPoint else LongTermMemoryDisposition.PersonaBelief
            listOf("flood", "destroyed", "changed how", "再也").any(source::contains) ->
                if (event.effects.contains(SocialCausalEffect.PersonaBackground)) LongTermMemoryDisposition.TurningPoint else LongTermMemoryDisposition.PersonaBelief
            event.tier == SocialEventTier.MajorEvent -> LongTermMemoryDisposition.TurningPoint
            // A target, a Relationship effect or the RelationshipSignal tier is enough, but only
            // after every stronger rule above has failed.
            event.effects.contains(SocialCausalEffect.Relationship) ||
                event.targetId != null || event.tier == SocialEventTier.RelationshipSignal ->
                LongTermMemoryDisposition.RelationshipImpression
            else -> LongTermMemoryDisposition.OrdinaryMemory
        }
    }

    /**
     * OrdinaryMemory and Forget map to no persona fields.
     */
    private fun personaKeysFor(disposition: LongTermMemoryDisposition): List<String> = when (disposition) {
        LongTermMemoryDisposition.RelationshipImpression -> listOf("relationships")
        LongTermMemoryDisposition.LifeHabit -> listOf("dailyLife", "primarySpaces")
        LongTermMemoryDisposition.TurningPoint -> listOf("majorEvents")
        LongTermMemoryDisposition.PersonaBelief -> listOf("values", "fears")
        else -> emptyList()
    }

    /**
     * A relationship impression from a RelationshipSignal event scores 62, while one reached only
     * through a target or a Relationship effect scores 54.
     */
    private fun salienceFor(disposition: LongTermMemoryDisposition, event: SocialCausalEvent): Int = when (disposition) {
        LongTermMemoryDisposition.TurningPoint -> 86
        LongTermMemoryDisposition.PersonaBelief -> 78
        LongTermMemoryDisposition.LifeHabit -> 66
        LongTermMemoryDisposition.RelationshipImpression -> if (event.tier == SocialEventTier.RelationshipSignal) 62 else 54
        LongTermMemoryDisposition.OrdinaryMemory -> 32
        LongTermMemoryDisposition.Forget -> 0
    }

    /**
     * Returns the Chinese-labelled text first and the English second, which consolidate
     * destructures into summaryZh and summaryEn.
     */
    private fun memorySummary(event: SocialCausalEvent, disposition: LongTermMemoryDisposition): Pair<String, String> {
        val english = when (disposition) {
            LongTermMemoryDisposition.TurningPoint -> "Turning point"
            LongTermMemoryDisposition.PersonaBelief -> "Persona belief"
            LongTermMemoryDisposition.LifeHabit -> "Life habit"
            LongTermMemoryDisposition.RelationshipImpression -> "Relationship impression"
            LongTermMemoryDisposition.OrdinaryMemory -> "Ordinary memory"
            LongTermMemoryDisposition.Forget -> "Forgettable"
        }
        val chinese = when (disposition) {
            LongTermMemoryDisposition.TurningPoint -> "转折点"
            LongTermMemoryDisposition.PersonaBelief -> "人格信念"
            LongTermMemoryDisposition.LifeHabit -> "生活习惯"
            LongTermMemoryDisposition.RelationshipImpression -> "关系印象"
            LongTermMemoryDisposition.OrdinaryMemory -> "普通记忆"
            LongTermMemoryDisposition.Forget -> "可遗忘"
        }
        return "$chinese：${event.summary}" to "$english: ${event.summary}"
    }
}
