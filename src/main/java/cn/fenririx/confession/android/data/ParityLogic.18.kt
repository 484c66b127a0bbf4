/*
 * Builds repair actions for active misunderstandings, scores how healthy recent social activity
 * is, and adjusts cadence settings from measured pressures. advanceSocialActions keeps at most ten
 * live actions and puts new private or offscreen repair candidates at the front, choosing each
 * from the target's style profile and logging a norm decision and a debug entry for each one.
 * evaluateSocialSimulation turns counts from the last 48 hours into pressures capped at 100, then
 * into a health score with bilingual reasons. socialCadenceTuningProfile shifts the Balanced
 * settings by spam, repetition and repair-lag pressure.
 */
package cn.fenririx.confession.android.data

import java.util.Locale
import java.util.concurrent.TimeUnit

private fun advanceSocialActions(
    friends: List<Friend>,
    misunderstandings: Map<String, SocialWorldMisunderstanding>,
    existingActions: List<SocialActionCandidate>,
    socialStyleProfiles: Map<String, SocialStyleProfile>,
    nowMillis: Long,
    tuningProfile: SocialCadenceTuningProfile,
): SocialActionAdvanceResult {
    // Every generated candidate expires 48 hours after nowMillis, whatever its start delay.
    val expiryBufferMillis = TimeUnit.HOURS.toMillis(48L)
    val friendsById = friends.associateBy { friend -> friend.id }
    // Expired and consumed actions are dropped, and the rest are sorted so the earliest to become
    // due come first. The list is capped at ten before any generation, so a full list means no new
    // candidates this call.
    val actions = existingActions
        .filter { action -> action.expiresAtMillis > nowMillis && action.consumedAtMillis == null }
        .sortedBy { action -> action.notBeforeMillis }
        .take(10)
        .toMutableList()
    val generated = mutableListOf<SocialActionCandidate>()
    val normDecisions = mutableListOf<SocialNormDecision>()
    val debugEntries = mutableListOf<SocialDebugTimelineEntry>()

    // Misunderstandings are handled oldest first, so older ones claim the remaining slots before
    // newer ones.
    misunderstandings.values
        .sortedBy { misunderstanding -> misunderstanding.openedAtMillis }
        .forEach { misunderstanding ->
            if (actions.size >= 10) return@forEach
            if (misunderstanding.status != SocialWorldMisunderstandingStatus.Active) return@forEach
            // A misunderstanding gets no candidate until at least the profile's repair cooldown
            // has passed since it was opened.
            if (nowMillis - misunderstanding.openedAtMillis < repairCooldownMillis(tuningProfile)) return@forEach
            // Only one kept action per misunderstanding key is allowed. A key with no match here
            // can be considered again on a later call.
            if (actions.any { action -> action.sourceMisunderstandingKey == misunderstanding.key }) return@forEach
            // An unknown actor or target skips the misunderstanding without any record.
            val actor = friendsById[misunderstanding.actorId] ?: return@forEach
            val target = friendsById[misunderstanding.targetId] ?: return@forEach
            // A target with no stored profile falls back to a baseline profile built at nowMillis.
            val targetStyle = socialStyleProfiles[target.id] ?: baselineSocialStyleProfile(target, nowMillis)
            // A profile with no evidence produces nothing, so repair is never shaped by an
            // unsupported style.
            if (targetStyle.evidenceCount <= 0) return@forEach
            val candidate = when {
                // Example: GiveSpace with spaceNeed 90 and tolerance 20 gives priority 90/3+58 =
                // 88, due 90 minutes from now.
                targetStyle.repairPreference == SocialRepairPreference.GiveSpace &&
                    targetStyle.spaceNeed >= 82 &&
                    targetStyle.publicPressureTolerance <= 28 -> SocialActionCandidate(
                    kind = SocialActionKind.PrivateRepair,
                    surface = SocialActionSurface.PrivateChat,
                    pairKey = misunderstanding.pairKey,
                    actorId = actor.id,
                    targetId = target.id,
                    sourceMisunderstandingKey = misunderstanding.key,
                    priority = (targetStyle.spaceNeed / 3 + 58).coerceAtMost(96),
                    notBeforeMillis = nowMillis + TimeUnit.MINUTES.toMillis(90L),
                    expiresAtMillis = nowMillis + expiryBufferMillis,
                    createdAtMillis = nowMillis,
                    summaryZh = "${actor.name} 先用低压私聊给 ${target.name} 留一个修复入口。",
                    summaryEn = "${actor.name} should use a low-pressure private repair opening for ${target.name}.",
                    evidenceZh = "私下、轻一点，不追问对方是否原谅。",
                    evidenceEn = "Keep it private and light; do not press for forgiveness.",
                )
                // Example: ActionProof with actionProofNeed 84 gives priority 84/3+56 = 84, due
                // two hours from now. Other preferences, or scores below the thresholds, fall to
                // null and create nothing.
                targetStyle.repairPreference == SocialRepairPreference.ActionProof &&
                    targetStyle.actionProofNeed >= 78 -> SocialActionCandidate(
                    kind = SocialActionKind.OffscreenFollowThrough,
                    surface = SocialActionSurface.Offscreen,
                    pairKey = misunderstanding.pairKey,
                    actorId = actor.id,
                    targetId = target.id,
                    sourceMisunderstandingKey = misunderstanding.key,
                    priority = (targetStyle.actionProofNeed / 3 + 56).coerceAtMost(98),
                    notBeforeMillis = nowMillis + TimeUnit.HOURS.toMillis(2L),
                    expiresAtMillis = nowMillis + expiryBufferMillis,
                    createdAtMillis = nowMillis,
                    summaryZh = "${actor.name} 更适合用一件具体小事向 ${target.name} 兑现。",
                    summaryEn = "${actor.name} should repair with one concrete follow-through for ${target.name}.",
                    evidenceZh = "安排一个不解释关系的小行动，比如帮忙、兑现承诺、守边界。",
                    evidenceEn = "Use a concrete action without explaining the relationship: help, keep a promise, or respect a boundary.",
                )
                else -> null
            }
            if (candidate != null) {
                // The new candidate goes to the front of the list. The size check before each step
                // keeps the list at ten or fewer.
                actions.add(0, candidate)
                generated.add(candidate)
                // Every generated candidate also yields a delayed-public-repair norm decision for
                // the same pair and actors.
                val delayedPublicRepairDecision = socialNormDelayedPublicRepairDecision(
                    pairKey = candidate.pairKey,
                    actorId = candidate.actorId,
                    targetId = candidate.targetId,
                    actionKind = candidate.kind,
                    nowMillis = nowMillis,
                )
                normDecisions += delayedPublicRepairDecision
                // The debug entry is keyed by the candidate's id, linking the timeline back to the
                // action.
                debugEntries += SocialDebugTimelineEntry(
                    kind = SocialDebugTimelineKind.ActionCandidateCreated,
                    pairKey = candidate.pairKey,
                    actorId = candidate.actorId,
                    targetId = candidate.targetId,
                    sourceKey = candidate.id,
                    summaryZh = candidate.summaryZh,
                    summaryEn = candidate.summaryEn,
                    createdAtMillis = nowMillis,
                )
            }
        }

    return SocialActionAdvanceResult(
        actions = actions.take(10),
        generatedActions = generated,
        normDecisions = normDecisions,
        debugEntries = debugEntries,
    )
}

/**
 * With the defaults, there are no existing actions, every target uses its baseline profile, the
 * time is the current clock and the tuning is Balanced.
 */
fun advanceSocialActionsForTest(
    friends: List<Friend>,
    misunderstandings: Map<String, SocialWorldMisunderstanding>,
    existingActions: List<SocialActionCandidate> = emptyList(),
    socialStyleProfiles: Map<String, SocialStyleProfile> = emptyMap(),
    nowMillis: Long = System.currentTimeMillis(),
    tuningProfile: SocialCadenceTuningProfile = SocialCadenceTuningProfile.Balanced,
): SocialActionAdvanceResult = advanceSocialActions(
    friends = friends,
    misunderstandings = misunderstandings,
    existingActions = existingActions,
    socialStyleProfiles = socialStyleProfiles,
    nowMillis = nowMillis,
    tuningProfile = tuningProfile,
)

fun evaluateSocialSimulation(
    candidates: List<SocialWorldCandidate>,
    actionCandidates: List<SocialActionCandidate>,
    normDecisions: List<SocialNormDecision>,
    debugTimeline: List<SocialDebugTimelineEntry>,
    nowMillis: Long = System.currentTimeMillis(),
): SocialSimulationEvaluation {
    val recentWindowMillis = TimeUnit.HOURS.toMillis(48L)
    // The window is inclusive. A candidate stamped after nowMillis gives a negative difference and
    // is also counted.
    val recentCandidates = candidates.filter { candidate -> nowMillis - candidate.createdAtMillis <= recentWindowMillis }
    val misunderstandingCount = recentCandidates.count { candidate -> candidate.kind == SocialWorldCandidateKind.Misunderstanding }
    val repairAttemptCount = recentCandidates.count { candidate -> candidate.kind == SocialWorldCandidateKind.RepairAttempt }
    val suppressedCount = normDecisions.count { decision ->
        decision.decision == SocialNormDecisionKind.Suppressed && nowMillis - decision.createdAtMillis <= recentWindowMillis
    }
    // Leakage is counted over the whole timeline, not only the 48-hour window, by matching
    // rejected scenes whose summary mentions internal state.
    val leakageCount = debugTimeline.count { entry ->
        entry.kind == SocialDebugTimelineKind.SceneRejected &&
            (entry.summaryEn.lowercase(Locale.ROOT).contains("internal state") || entry.summaryZh.contains("内部状态"))
    }
    // Counts the extra candidates of each kind. Example: three misunderstandings and one repair
    // attempt give 2 + 0 = 2.
    val repeated = recentCandidates.groupBy { candidate -> candidate.kind }.values.sumOf { group -> (group.size - 1).coerceAtLeast(0) }
    // Example: three recent candidates and two actions give 54 + 16 = 70.
    val spamPressure = (recentCandidates.size * 18 + actionCandidates.size * 8).coerceAtMost(100)
    val repetitionPressure = (repeated * 24 + suppressedCount * 18).coerceAtMost(100)
    // Each repair attempt beyond the number of action candidates adds 24, and each recent
    // misunderstanding adds 10.
    val repairLagRisk = (maxOf(0, repairAttemptCount - actionCandidates.size) * 24 + misunderstandingCount * 10).coerceAtMost(100)
    val leakageRisk = (leakageCount * 45).coerceAtMost(100)
    // Integer division applies throughout. Example: spam 70, repetition 66 (2 repeats, 1
    // suppression), lag 30, leakage 0 gives 100 − 35 − 10 − 0 = 55.
    val score = (100 - maxOf(spamPressure, repetitionPressure) / 2 - repairLagRisk / 3 - leakageRisk / 2).coerceAtLeast(0)
    val reasonsZh = mutableListOf<String>()
    val reasonsEn = mutableListOf<String>()
    // Repair lag never adds a reason. The healthy message appears only when no other reason was
    // added.
    if (spamPressure >= 40) {
        reasonsZh += "候选事件偏密，需要降频。"
        reasonsEn += "Candidate cadence is dense and should be slowed."
    }
    if (repetitionPressure >= 40) {
        reasonsZh += "重复剧情风险偏高。"
        reasonsEn += "Repeated beat risk is elevated."
    }
    if (leakageRisk > 0) {
        reasonsZh += "检测到内部状态泄漏风险。"
        reasonsEn += "Internal state leakage risk was detected."
    }
    if (reasonsZh.isEmpty()) {
        reasonsZh += "社交节奏健康。"
        reasonsEn += "Social cadence is healthy."
    }
    return SocialSimulationEvaluation(
        healthScore = score,
        spamPressure = spamPressure,
        repetitionPressure = repetitionPressure,
        repairLagRisk = repairLagRisk,
        leakageRisk = leakageRisk,
        reasonZh = reasonsZh,
        reasonEn = reasonsEn,
        createdAtMillis = nowMillis,
    )
}

fun socialCadenceTuningProfile(report: SocialSystemTuningReport): SocialCadenceTuningProfile =
    socialCadenceTuningProfile(
        spamPressure = report.spamPressure,
        repetitionPressure = report.repetitionPressure,
        repairLagRisk = report.repairLagRisk,
    )

/**
 * Example: spam 70, repetition 66, lag 30 gives steps 3, 2 and 1 and the dense-cadence reason.
 * Global cooldown rises by 5, pair cooldown by 12, repair cooldown falls by 1, and stored
 * candidates fall by 2 + 2 = 4.
 */
fun socialCadenceTuningProfile(
    spamPressure: Int,
    repetitionPressure: Int,
    repairLagRisk: Int,
): SocialCadenceTuningProfile {
    val base = SocialCadenceTuningProfile.Balanced
    val spamSteps = spamPressure / 20
    val repetitionSteps = repetitionPressure / 24
    val repairSteps = repairLagRisk / 22
    val (reasonZh, reasonEn) = when {
        // On a tie, the repair-lag reason wins over spam, and spam wins over repetition.
        repairLagRisk >= maxOf(spamPressure, repetitionPressure) -> "修复滞后偏高：提前行动消费，并允许每次 tick 多处理一个离屏行动。" to
            "Repair lag is elevated: realize actions earlier and allow one extra offscreen action per tick."
        spamPressure >= repetitionPressure -> "社交候选偏密：拉长全局冷却并收紧候选池。" to
            "Social cadence is dense: increase global cooldown and tighten the candidate pool."
        else -> "重复剧情偏高：拉长 pair 冷却并收紧候选池。" to
            "Repeated beats are elevated: increase pair cooldown and tighten the candidate pool."
    }
    return SocialCadenceTuningProfile(
        globalCandidateCooldownHours = base.globalCandidateCooldownHours + spamSteps + repetitionSteps,
        pairCandidateCooldownHours = base.pairCandidateCooldownHours + (spamSteps * 2) + (repetitionSteps * 3),
        repairCooldownHours = base.repairCooldownHours - repairSteps,
        maxStoredCandidates = base.maxStoredCandidates - (spamPressure / 28) - (repetitionPressure / 32),
        offscreenActionLimitPerTick = base.offscreenActionLimitPerTick + if (repairLagRisk >= 60) 1 else 0,
        reasonZh = reasonZh,
        reasonEn = reasonEn,
    )
}
