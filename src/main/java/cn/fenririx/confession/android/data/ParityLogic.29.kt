/*
 * Pure helper logic for a simulated social world and for per-friend mind state; nothing here keeps
 * state between calls, so each result comes only from its arguments and the clock value passed in.
 * Pair keys shaped "a|b" are parsed into two ids and then used to choose where a pair's event
 * surfaces, which friend can witness it, and whether cooldowns allow a new candidate. Feedback
 * text is sorted into an event type by keyword matching and then scored for salience. The
 * mind-state functions build a baseline from relationship numbers and nudge it once per user turn,
 * clamping every percentage to 0..100.
 */
package cn.fenririx.confession.android.data

import java.util.Locale

/**
 * Places a pair's event in a group chat only when a group holds both ids, and the witness too if
 * one is given; otherwise it falls back to the moment feed with no chat id.
 */
private fun socialWorldSurfacePlacement(
    pairKey: String,
    witnessId: String?,
    groupChats: List<GroupChat>
): SocialWorldPlacement {
    // A malformed pair key does not fail; it gets the same moment-feed placement as the
    // no-shared-group case.
    val pair = socialWorldPairIds(pairKey) ?: return SocialWorldPlacement(
        SocialWorldSurface.Moment,
        null,
        RelationshipVisibility.MomentAudience
    )
    // When several groups qualify, the one whose lowercased name sorts first wins; sortedBy is
    // stable, so equal names keep the order of groupChats.
    val sharedGroup = groupChats
        .filter { chat ->
            chat.memberIds.contains(pair.first) &&
                chat.memberIds.contains(pair.second) &&
                (witnessId == null || chat.memberIds.contains(witnessId))
        }
        .sortedBy { it.name.lowercase(Locale.ROOT) }
        .firstOrNull()
    return if (sharedGroup != null) {
        SocialWorldPlacement(
            SocialWorldSurface.GroupChat,
            sharedGroup.id,
            RelationshipVisibility.GroupRoom
        )
    } else {
        SocialWorldPlacement(
            SocialWorldSurface.Moment,
            null,
            RelationshipVisibility.MomentAudience
        )
    }
}

/**
 * Picks a third friend who shares at least one group with both sides of the pair; returns null for
 * a bad key or when no such friend exists.
 */
private fun socialWorldWitnessId(
    pairKey: String,
    friends: List<Friend>,
    groupChats: List<GroupChat>
): String? {
    val pair = socialWorldPairIds(pairKey) ?: return null
    // Members of every group that contains both sides of the pair.
    val eligibleMemberIds = groupChats
        .filter { it.memberIds.contains(pair.first) && it.memberIds.contains(pair.second) }
        .flatMap { it.memberIds }
        .toSet()
    // Sorting by lowercased name and then by id makes the choice independent of list order, so the
    // same inputs always yield the same witness.
    return friends
        .filter { it.id != pair.first && it.id != pair.second && eligibleMemberIds.contains(it.id) }
        .sortedWith(compareBy<Friend> { it.name.lowercase(Locale.ROOT) }.thenBy { it.id })
        .firstOrNull()
        ?.id
}

/**
 * With a witness w, actor a and target t, this gives the keys for (a,w) and (t,w), in that order;
 * with no witness, there are no related pairs.
 */
private fun socialWorldRelatedPairKeys(actorId: String, targetId: String, witnessId: String?): List<String> {
    if (witnessId == null) return emptyList()
    return listOf(socialPairKey(actorId, witnessId), socialPairKey(targetId, witnessId))
}

/**
 * True when no candidate for this pair falls inside the cooldown window; with a window W, a
 * candidate created W-1 ms ago blocks and one created exactly W ms ago does not.
 */
private fun socialWorldPairCooldownSatisfied(
    pairKey: String,
    candidates: List<SocialWorldCandidate>,
    nowMillis: Long,
    tuningProfile: SocialCadenceTuningProfile
): Boolean {
    return candidates.none {
        it.pairKey == pairKey &&
            nowMillis - it.createdAtMillis < pairCandidateCooldownMillis(tuningProfile)
    }
}

/**
 * Cooldowns are keyed by pair key and reason joined with "|"; a missing entry or a null end time
 * counts as inactive.
 */
private fun socialWorldMisunderstandingCooldownActive(
    pairKey: String,
    reason: String,
    cooldowns: Map<String, SocialMisunderstandingCooldown>,
    nowMillis: Long
): Boolean {
    // Strict comparison, so a cooldown ending exactly at nowMillis is already over.
    return cooldowns["$pairKey|$reason"]?.cooldownUntilMillis?.let { it > nowMillis } == true
}

/**
 * Splits on "|" and needs exactly two non-blank parts: "a|b" gives ("a","b"), while "a|b|c", "a|"
 * and "ab" give null; parts are not trimmed.
 */
private fun socialWorldPairIds(pairKey: String): Pair<String, String>? {
    val parts = pairKey.split("|")
    if (parts.size != 2 || parts[0].isBlank() || parts[1].isBlank()) return null
    return parts[0] to parts[1]
}

/**
 * Deterministic offset in [0, rangeMillis) taken from the seed's hash, so the same seed always
 * gets the same delay; a zero or negative range gives 0.
 */
private fun socialWorldJitter(seed: String, rangeMillis: Long): Long {
    if (rangeMillis <= 0L) return 0L
    return socialWorldStableHash(seed) % rangeMillis
}

// Polynomial rolling hash, masked to stay non-negative.
private fun socialWorldStableHash(text: String): Long {
    // The start value and the multiplier 31 fold each character into a Long that wraps on
    // overflow, so long strings still hash without error.
    var value = 1_125_899_906_842_597L
    for (character in text) {
        value = value * 31L + character.code.toLong()
    }
    return value and Long.MAX_VALUE
}

/**
 * Friction keywords take priority over the candidate kind; only when none appear does the kind
 * choose the type.
 */
private fun socialWorldFeedbackEventType(
    candidate: SocialWorldCandidate,
    visibleText: String,
    responderId: String
): SocialGraphEventType {
    if (socialWorldTextSuggestsFriction(visibleText)) return SocialGraphEventType.Friction
    // The when has no else branch, so adding a candidate kind fails to compile until it is handled
    // here.
    return when (candidate.kind) {
        SocialWorldCandidateKind.RepairAttempt -> if (socialWorldTextSuggestsRepairAcceptance(visibleText)) {
            SocialGraphEventType.Support
        } else {
            SocialGraphEventType.Agreement
        }
        SocialWorldCandidateKind.Misunderstanding -> {
            // A reply from the misunderstanding's target reads as Banter; a reply from anyone else
            // reads as Ambiguity.
            if (responderId == candidate.targetId) SocialGraphEventType.Banter else SocialGraphEventType.Ambiguity
        }
        SocialWorldCandidateKind.SharedMemory,
        SocialWorldCandidateKind.TriadicRipple -> SocialGraphEventType.Support
        SocialWorldCandidateKind.OffscreenBeat -> SocialGraphEventType.Agreement
    }
}

/**
 * Salience is a base per event type plus the candidate score divided by 12, clamped to 45..92; a
 * rejected review gives 0.
 */
private fun socialWorldFeedbackSalience(
    candidate: SocialWorldCandidate,
    eventType: SocialGraphEventType,
    review: SocialWorldTextReview
): Int {
    if (review.shouldReject) return 0
    val base = when (eventType) {
        SocialGraphEventType.Support -> 78
        SocialGraphEventType.Friction -> 72
        SocialGraphEventType.Rivalry -> 72
        SocialGraphEventType.Banter -> 64
        SocialGraphEventType.Ambiguity -> 64
        SocialGraphEventType.Agreement -> 58
    }
    // Integer division truncates: Support with score 240 gives 78+20=98, clamped to 92; Agreement
    // with score -300 gives 58-25=33, raised to 45.
    return (base + candidate.score / 12).coerceIn(45, 92)
}

/**
 * Any one term found anywhere in the text is enough; matching is by substring, not by whole word.
 */
private fun socialWorldTextSuggestsRepairAcceptance(text: String): Boolean {
    return text.containsAny(
        "no worries",
        "it's okay",
        "its okay",
        "i get it",
        "got what you meant",
        "sorry",
        "my bad",
        "\u6ca1\u4e8b",
        "\u6ca1\u5173\u7cfb",
        "\u6211\u61c2",
        "\u6211\u660e\u767d",
        "\u7406\u89e3",
        "\u521a\u624d\u6211\u4e5f",
        "\u62b1\u6b49",
        "\u5bf9\u4e0d\u8d77",
        "\u4e0d\u597d\u610f\u601d"
    )
}

private fun socialWorldTextSuggestsFriction(text: String): Boolean {
    return text.containsAny(
        "whatever",
        "forget it",
        "you always",
        "not funny",
        "stop",
        "\u7b97\u4e86",
        "\u522b\u8bf4\u4e86",
        "\u4f60\u603b\u662f",
        "\u4e0d\u597d\u7b11",
        "\u5c11\u6765",
        "\u61d2\u5f97"
    )
}

/**
 * Both the text and each term are lowercased with the root locale, so English terms match
 * regardless of case.
 */
private fun String.containsAny(vararg terms: String): Boolean {
    val normalized = lowercase(Locale.ROOT)
    return terms.any { normalized.contains(it.lowercase(Locale.ROOT)) }
}

/**
 * The bias flags come from substring checks on personality plus relationship text; each drive and
 * affect value is a fixed base shifted by the inputs, then clamped to 0..100.
 */
fun baselineMindState(
    friend: Friend,
    trust: Int,
    affection: Int,
    tension: Int,
    energy: Int,
    socialNeed: Int,
    nowMillis: Long = System.currentTimeMillis()
): MindStateV2 {
    val relationshipText = (friend.personality + " " + friend.relationship).lowercase(Locale.ROOT)
    val curiosityBias = if (relationshipText.contains("curious") || relationshipText.contains("好奇")) 12 else 0
    val safetyBias = if (
        relationshipText.contains("guarded") ||
        relationshipText.contains("reserved") ||
        relationshipText.contains("慢热") ||
        relationshipText.contains("高冷")
    ) 8 else 0
    // For example, affection 60 and socialNeed 40 make the first drive 30+20+10=60, and the last
    // drive is energy minus socialNeed/6.
    val drives = DriveState(
        clampedPercent(30 + affection / 3 + socialNeed / 4),
        clampedPercent(42 + safetyBias - socialNeed / 5),
        clampedPercent(42 + curiosityBias),
        clampedPercent(72 - tension / 3),
        clampedPercent(54 + safetyBias),
        clampedPercent(48 + trust / 8),
        clampedPercent(energy - socialNeed / 6)
    )
    val affect = AffectState(
        clampedPercent(38 + affection / 4 + trust / 6 - tension / 4),
        clampedPercent(28 + tension / 5),
        clampedPercent(42 + energy / 5),
        clampedPercent(tension / 4),
        clampedPercent(affection / 5),
        clampedPercent(safetyBias * 2),
        drives.curiosity,
        clampedPercent(socialNeed / 2)
    )
    // The narrative tone checks tension first: tension 60 with trust 80 gives "cautious", and only
    // tension below 55 lets trust 65 or more give "secure".
    return MindStateV2(
        drives = drives,
        affect = affect,
        attention = AttentionFrame(
            focus = MindAttentionFocus.Idle,
            targetId = friend.id,
            topic = "ordinary day",
            salience = (socialNeed / 2).coerceAtLeast(20),
            updatedAtMillis = nowMillis
        ),
        goals = GoalStack(
            longTerm = listOf("keep a coherent bond with the user")
        ),
        narrative = SelfNarrativeState(
            "baseline",
            if (tension >= 55) "cautious" else if (trust >= 65) "secure" else "open",
            clampedPercent(72 - trust / 3)
        ),
        updatedAtMillis = nowMillis
    )
}

/**
 * Each signal is a small integer multiplier added to the prior drives and affect, with every field
 * clamped to 0..100; the result is a copy, and the input state is never changed.
 */
fun applyMindStateTurn(
    state: MindStateV2,
    friendId: String,
    userIntent: String,
    careSignal: Int,
    validationSignal: Int,
    disrespectSignal: Int,
    boundaryPressure: Int,
    closenessBid: Int,
    noveltySignal: Int,
    topicTags: List<String>,
    suggestedGoals: List<String>,
    nowMillis: Long = System.currentTimeMillis()
): MindStateV2 {
    // Up to three trimmed, non-empty tags become the topic; if none remain, the user intent stands
    // in.
    val tags = topicTags.map { it.trim() }.filter { it.isNotEmpty() }.take(3).joinToString(", ").ifBlank { userIntent }
    val drives = state.drives.copy(
        affiliation = clampedPercent(state.drives.affiliation + careSignal * 4 + validationSignal * 3 + closenessBid * 4 - disrespectSignal * 5),
        safety = clampedPercent(state.drives.safety + validationSignal * 3 - boundaryPressure * 4 - disrespectSignal * 5),
        solitudeNeed = clampedPercent(state.drives.solitudeNeed + boundaryPressure * 2 - careSignal + disrespectSignal * 2),
        curiosity = clampedPercent(state.drives.curiosity + noveltySignal * 4),
        socialBattery = clampedPercent(state.drives.socialBattery - maxOf(2, disrespectSignal + boundaryPressure + closenessBid + noveltySignal + 1))
    )
    // Disrespect weighs most on valence (-6 per unit), and boundary pressure raises both arousal
    // and anger.
    val affect = state.affect.copy(
        valence = clampedPercent(state.affect.valence + careSignal * 4 + validationSignal * 3 - disrespectSignal * 6 - boundaryPressure * 4),
        arousal = clampedPercent(state.affect.arousal + noveltySignal * 3 + boundaryPressure * 4 + disrespectSignal * 3),
        anger = clampedPercent(state.affect.anger + disrespectSignal * 5 + boundaryPressure * 2),
        interest = clampedPercent(state.affect.interest + noveltySignal * 4),
        gratitude = clampedPercent(state.affect.gratitude + careSignal * 4 + validationSignal * 2),
        loneliness = clampedPercent(state.affect.loneliness - careSignal * 2 - closenessBid + boundaryPressure)
    )
    // An explicit suggested goal always wins; after that, boundary or disrespect signals take
    // precedence over care, and care over novelty.
    val focusedGoal = when {
        suggestedGoals.isNotEmpty() -> suggestedGoals.first()
        boundaryPressure > 0 || disrespectSignal > 0 -> "protect boundaries"
        careSignal > 0 || closenessBid > 0 -> "stay emotionally available"
        noveltySignal > 0 -> "explore the topic"
        else -> userIntent
    }
    // The attention salience counts disrespect twice (8 plus 6 per unit); for example, care 1 and
    // closenessBid 1 give 48+8+4=60 within the 35..96 clamp.
    return state.copy(
        drives = drives,
        affect = affect,
        attention = AttentionFrame(
            focus = MindAttentionFocus.UserConversation,
            targetId = friendId,
            topic = tags,
            salience = (48 + (disrespectSignal + boundaryPressure + closenessBid + noveltySignal) * 8 + careSignal * 4 + disrespectSignal * 6).coerceIn(35, 96),
            updatedAtMillis = nowMillis
        ),
        goals = GoalStack(
            longTerm = state.goals.longTerm.ifEmpty { listOf("keep a coherent bond with the user") },
            today = (suggestedGoals + state.goals.today).filter { it.isNotBlank() }.take(5),
            interactionGoal = focusedGoal,
            unresolvedCommitments = state.goals.unresolvedCommitments.take(6)
        ),
        narrative = SelfNarrativeState(
            "user_intent=$userIntent; topics=$tags",
            when {
                // Any boundary pressure or disrespect turns the tone protective for this turn,
                // whatever the earlier tone was.
                boundaryPressure > 0 || disrespectSignal > 0 -> "protective"
                else -> "attentive"
            },
            clampedPercent(state.narrative.uncertainty + boundaryPressure * 3 - validationSignal * 2 - careSignal),
            state.narrative.lastReflectedAt
        ),
        updatedAtMillis = nowMillis
    )
}

/**
 * Multiplies all nine delta fields by the same weight; a weight of 0 zeroes the delta.
 */
private fun SocialRelationDelta.scaled(weight: Int): SocialRelationDelta {
    return copy(
        familiarity = familiarity * weight,
        warmth = warmth * weight,
        trust = trust * weight,
        tension = tension * weight,
        rivalry = rivalry * weight,
        attraction = attraction * weight,
        reciprocity = reciprocity * weight,
        statusPressure = statusPressure * weight,
        disclosureDepth = disclosureDepth * weight
    )
}

/**
 * Adds the delta to the six listed axes and clamps each to 0..100; reciprocity, statusPressure and
 * disclosureDepth from the delta play no part here.
 */
private fun SocialRelationAxes.applying(delta: SocialRelationDelta): SocialRelationAxes {
    return copy(
        familiarity = clampedPercent(familiarity + delta.familiarity),
        warmth = clampedPercent(warmth + delta.warmth),
        trust = clampedPercent(trust + delta.trust),
        tension = clampedPercent(tension + delta.tension),
        rivalry = clampedPercent(rivalry + delta.rivalry),
        attraction = clampedPercent(attraction + delta.attraction)
    )
}

/**
 * Shared clamp for every percentage field, so overshooting signals saturate at 0 or 100 instead of
 * going out of range.
 */
private fun clampedPercent(value: Int): Int = value.coerceIn(0, 100)
