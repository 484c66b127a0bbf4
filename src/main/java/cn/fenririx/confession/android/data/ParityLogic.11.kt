/*
 * Turns repair intentions between friends into prompt text, picks one ready intention to act on,
 * and folds the result of that attempt back into the intention list and the repair-debt map. Each
 * entry point first runs the list through advanceRepairIntentions with the same nowMillis, so
 * statuses and expiry are judged at one moment. Outcomes rewrite only the matching intention and
 * then pass the whole list through normalizeRepairIntentions. Nothing here keeps state between
 * calls, so callers must carry the returned lists into later calls.
 */
package cn.fenririx.confession.android.data

import java.util.concurrent.TimeUnit
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceAtMost

/**
 * Lifetime of an intention; half of it (36 hours) is added past the cooldown when an attempt is
 * ignored or misread.
 */
private val repairIntentionTtlMillis = TimeUnit.DAYS.toMillis(3)
/**
 * Ignored attempts wait 12 hours before the intention may act again.
 */
private val repairIntentionIgnoredCooldownMillis = TimeUnit.HOURS.toMillis(12)
/**
 * Misread attempts wait twice as long as ignored ones.
 */
private val repairIntentionMisunderstoodCooldownMillis = TimeUnit.HOURS.toMillis(24)

/**
 * Builds a bilingual prompt block for the actor's open intentions, one line each, or returns an
 * empty string when none apply.
 */
fun repairIntentionContext(
    actor: Friend,
    intentions: List<RepairIntention>,
    friends: List<Friend>,
    isEnglish: Boolean,
    nowMillis: Long = System.currentTimeMillis(),
    limit: Int = 2
): String {
    val advanced = advanceRepairIntentions(intentions, friends, nowMillis)
    // Sorted by status rank, then by higher urgency; limit is clamped to at least 1, so a limit of
    // 0 still yields one line.
    val active = advanced
        .filter {
            // Only intentions held by this actor, in an open status and not yet expired at
            // nowMillis, count; Resolved ones drop out here.
            it.actorId == actor.id &&
                it.status in setOf(
                    RepairIntentionStatus.Waiting,
                    RepairIntentionStatus.Ready,
                    RepairIntentionStatus.Postponed,
                    RepairIntentionStatus.Escalated
                ) &&
                it.expiresAtMillis > nowMillis
        }
        .sortedWith(compareByDescending<RepairIntention> { repairIntentionStatusRank(it.status) }.thenByDescending { it.urgency })
        .take(limit.coerceAtLeast(1))
    if (active.isEmpty()) return ""
    val lines = active.map { intention ->
        val target = friendName(intention.targetId, friends)
        // The prompt cue is preferred, and the summary is used only when the cue is blank.
        val summary = if (isEnglish) intention.promptCueEn.ifBlank { intention.summaryEn } else intention.promptCueZh.ifBlank { intention.summaryZh }
        // Waiting and any other open status fall to the else branch and get the "wait" hint.
        val strategy = when (intention.status) {
            RepairIntentionStatus.Ready -> if (isEnglish) "ready if the moment is quiet" else "如果时机安静，可以轻轻行动"
            RepairIntentionStatus.Postponed -> if (isEnglish) "do not chase it yet" else "暂时不要追着解释"
            RepairIntentionStatus.Escalated -> if (isEnglish) "give space and let the gesture stay small" else "先给空间，只留一个很轻的动作"
            else -> if (isEnglish) "wait for a quieter opening" else "先等更安静的时机"
        }
        if (isEnglish) "- Toward $target: $summary ($strategy)."
        else "- 对 $target：$summary（$strategy）。"
    }
    // The closing sentence limits the block to restraint, timing and small moves.
    return if (isEnglish) {
        "${actor.name}'s repair impulse:\n${lines.joinToString("\n")}\nLet this shape restraint, timing, and small repair moves only. Do not explain hidden reasoning."
    } else {
        "${actor.name} 的修复冲动：\n${lines.joinToString("\n")}\n只让它影响克制、时机和小幅修复动作。不要解释隐藏状态或分数。"
    }
}

/**
 * Returns at most one Ready intention whose strategy fits the surface and whose repair debt does
 * not call for delay.
 */
fun dueRepairRealization(
    intentions: List<RepairIntention>,
    repairDebts: Map<String, RepairDebtState> = emptyMap(),
    friends: List<Friend>,
    surface: RepairRealizationSurface,
    nowMillis: Long = System.currentTimeMillis()
): RepairRealizationCandidate? {
    val advanced = advanceRepairIntentions(intentions, friends, nowMillis)
    // Highest urgency wins; on equal urgency the older updatedAtMillis wins, so the
    // longest-waiting intention goes first.
    val ready = advanced
        .filter {
            it.status == RepairIntentionStatus.Ready &&
                it.expiresAtMillis > nowMillis &&
                repairRealizationSurfaceMatches(surface, it.strategy) &&
                !repairDebtShouldDelayRepair(it, repairDebts, nowMillis)
        }
        .sortedWith(compareByDescending<RepairIntention> { it.urgency }.thenBy { it.updatedAtMillis })
        .firstOrNull()
    // Null when no intention passes the filter.
    return ready?.let { repairRealizationCandidate(it, surface, friends, nowMillis) }
}

/**
 * Rewrites the candidate's intention for the given outcome and renormalizes the whole list;
 * intentions with other ids are unchanged.
 */
fun applyRepairRealizationOutcome(
    candidate: RepairRealizationCandidate,
    outcome: RepairRealizationOutcome,
    intentions: List<RepairIntention>,
    responseText: String,
    friends: List<Friend>,
    nowMillis: Long = System.currentTimeMillis()
): List<RepairIntention> {
    // Only an "ignored" outcome is refined from the response text.
    val resolvedOutcome = if (outcome == RepairRealizationOutcome.Ignored) {
        // The response text may turn an ignored outcome into another one or leave it as Ignored.
        inferredRepairRealizationOutcome(responseText, outcome)
    } else {
        outcome
    }
    return normalizeRepairIntentions(
        intentions
            .map { intention ->
                if (intention.id != candidate.intentionId) {
                    intention
                } else {
                    when (resolvedOutcome) {
                        // Accepted closes the intention: urgency 30 becomes 6 and hesitation 10 is
                        // clamped to 0.
                        RepairRealizationOutcome.Accepted -> intention.copy(
                            status = RepairIntentionStatus.Resolved,
                            urgency = (intention.urgency - 24).coerceAtLeast(0),
                            hesitation = (intention.hesitation - 18).coerceAtLeast(0),
                            updatedAtMillis = nowMillis,
                            summaryZh = "这次小修复被接住了，关系可以先安静下来。",
                            summaryEn = "The small repair was accepted, so the relationship can settle quietly.",
                            promptCueZh = "这次修复已被接住；后续不要重复道歉。",
                            promptCueEn = "The repair was accepted; do not repeat the apology."
                        )
                        // Misread moves to GiveSpace and Escalated; urgency 97 plus 6 is capped at
                        // 100, and expiry becomes at least now plus 24 hours plus 36 hours, that
                        // is 60 hours.
                        RepairRealizationOutcome.Misunderstood -> intention.copy(
                            status = RepairIntentionStatus.Escalated,
                            strategy = RepairIntentionStrategy.GiveSpace,
                            urgency = (intention.urgency + 6).coerceAtMost(100),
                            hesitation = (intention.hesitation + 18).coerceAtMost(100),
                            cooldownUntilMillis = nowMillis + repairIntentionMisunderstoodCooldownMillis,
                            expiresAtMillis = maxOf(intention.expiresAtMillis, nowMillis + repairIntentionMisunderstoodCooldownMillis + repairIntentionTtlMillis / 2),
                            updatedAtMillis = nowMillis,
                            summaryZh = "修复被误读了，先给对方空间，之后只做更小的降温动作。",
                            summaryEn = "The repair was misread, so give space and only make a smaller cooling move later.",
                            promptCueZh = "先给空间；不要继续解释，不要把场面推大。",
                            promptCueEn = "Give space first; do not keep explaining or make the moment bigger."
                        )
                        // Ignored postpones with a 12-hour cooldown; expiry is at least now plus
                        // 48 hours, and an older later expiry is kept by maxOf.
                        RepairRealizationOutcome.Ignored -> intention.copy(
                            status = RepairIntentionStatus.Postponed,
                            urgency = (intention.urgency - 5).coerceAtLeast(0),
                            hesitation = (intention.hesitation + 8).coerceAtMost(100),
                            cooldownUntilMillis = nowMillis + repairIntentionIgnoredCooldownMillis,
                            expiresAtMillis = maxOf(intention.expiresAtMillis, nowMillis + repairIntentionIgnoredCooldownMillis + repairIntentionTtlMillis / 2),
                            updatedAtMillis = nowMillis,
                            summaryZh = "修复没有被明显接住，先等一个更自然的时机。",
                            summaryEn = "The repair was not clearly taken up, so it should wait for a more natural opening.",
                            promptCueZh = "先不要追着解释；等更自然的时机再轻轻补一点。",
                            promptCueEn = "Do not chase the explanation; wait for a more natural opening."
                        )
                    }
                }
            },
        friends,
        nowMillis
    )
}

/**
 * Applies one outcome to both the intention list and the debt map and returns them together.
 */
fun applyRepairRealizationOutcomeWithDebt(
    candidate: RepairRealizationCandidate,
    outcome: RepairRealizationOutcome,
    intentions: List<RepairIntention>,
    repairDebts: Map<String, RepairDebtState>,
    responseText: String,
    friends: List<Friend>,
    nowMillis: Long = System.currentTimeMillis()
): RepairRealizationOutcomeResult {
    val updatedIntentions = applyRepairRealizationOutcome(
        candidate = candidate,
        outcome = outcome,
        intentions = intentions,
        responseText = responseText,
        friends = friends,
        nowMillis = nowMillis
    )
    // The debt update gets the same candidate, text and time but does not see the rewritten
    // intentions.
    val updatedDebts = recordRepairDebtOutcome(
        debts = repairDebts,
        candidate = candidate,
        outcome = outcome,
        responseText = responseText,
        friends = friends,
        nowMillis = nowMillis
    )
    return RepairRealizationOutcomeResult(
        intentions = updatedIntentions,
        repairDebts = updatedDebts
    )
}
