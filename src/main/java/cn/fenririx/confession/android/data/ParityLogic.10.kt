/*
 * Tracks repair obligations between friends. Feedback events become repair intentions, and harmful
 * or supportive events adjust a repair debt stored per actor and target. Every entry point passes
 * its result through normalizeRepairIntentions or normalizeRepairDebts before returning, so
 * callers always get normalized state. Debt rises on harm and falls only after delays and
 * cooldowns scaled by the target's attachment profile. repairDebtContext then turns the largest
 * debts into Chinese or English prompt text, and each function takes nowMillis (defaulting to the
 * system clock) so a caller can fix the time.
 */
package cn.fenririx.confession.android.data

import java.util.concurrent.TimeUnit
import kotlin.math.max
import kotlin.math.min

/**
 * Harm with the same trigger as the stored lastTrigger counts as repeated only if it falls within
 * these seven days of lastHarmAtMillis.
 */
private val repairDebtRepeatWindowMillis = TimeUnit.DAYS.toMillis(7)

/**
 * Base wait after the last harm or repair before support or agreement can lower debt. It is
 * multiplied by the target's recoveryDelayMultiplier, so a multiplier of 1.5 gives 36 hours.
 */
private val repairDebtRecoveryMinimumDelayMillis = TimeUnit.DAYS.toMillis(1)

/**
 * Base minimum gap between two trust recoveries for the same debt, scaled by the target's
 * recoveryEvidenceCooldownMultiplier.
 */
private val repairDebtRecoveryEvidenceCooldownMillis = TimeUnit.HOURS.toMillis(18)

/**
 * Returns a (Chinese, English) pair describing how the recipient handled the source's boundary.
 * Both names are resolved through friendName against the given friends list.
 */
private fun disclosureConsequenceSummary(
    boundary: TrustDisclosureBoundary,
    kind: DisclosureConsequenceKind,
    friends: List<Friend>
): Pair<String, String> {
    val sourceName = friendName(boundary.sourceId, friends)
    val recipientName = friendName(boundary.recipientId, friends)
    return when (kind) {
        DisclosureConsequenceKind.SoftHint ->
            "$recipientName 只轻轻带过 $sourceName 的态度，没有说破私聊来源。" to
                "$recipientName only gave a soft hint about $sourceName's stance without exposing the private source."
        DisclosureConsequenceKind.OverDisclosure ->
            "$recipientName 当众说穿了来自 $sourceName 的私下边界，后续需要更谨慎。" to
                "$recipientName over-shared $sourceName's private context in public, so future disclosure should tighten."
        DisclosureConsequenceKind.RespectedBoundary ->
            "$recipientName 谨慎转述了 $sourceName 的意图，没有越过当前披露边界。" to
                "$recipientName carefully relayed $sourceName's intent without crossing the current disclosure boundary."
    }
}

/**
 * Order matters here. Intentions are first advanced, then entries matching this responder, target,
 * event and text are resolved. After that, at most one new intention is merged in, either for
 * over-disclosure or for visible friction, and the list is normalized once more.
 */
fun applyRepairIntentionsFromFeedback(
    existing: List<RepairIntention>,
    candidate: SocialWorldCandidate,
    responderId: String,
    targetId: String,
    eventType: SocialGraphEventType,
    salience: Int,
    visibleText: String,
    disclosureConsequence: DisclosureConsequenceEvaluation?,
    friends: List<Friend>,
    nowMillis: Long = System.currentTimeMillis()
): List<RepairIntention> {
    // Advancing first means the matching step sees intentions already normalized at nowMillis.
    val advanced = advanceRepairIntentions(existing, friends, nowMillis)
    val resolved = resolveMatchingRepairIntentions(
        intentions = advanced,
        responderId = responderId,
        targetId = targetId,
        eventType = eventType,
        visibleText = visibleText,
        nowMillis = nowMillis
    )
    // Inside this branch the equality check proves disclosureConsequence is non-null, so it can be
    // passed directly.
    val withOverDisclosure = if (disclosureConsequence?.kind == DisclosureConsequenceKind.OverDisclosure) {
        mergeRepairIntention(
            intention = repairIntentionForOverDisclosure(
                consequence = disclosureConsequence,
                sourceCandidateId = candidate.id,
                friends = friends,
                nowMillis = nowMillis
            ),
            intentions = resolved
        )
    } else {
        resolved
    }
    // Visible friction only produces an intention when no over-disclosure was recorded.
    val withVisibleFriction = if (
        disclosureConsequence?.kind != DisclosureConsequenceKind.OverDisclosure &&
        isNegativeSocialEvent(eventType) && salience >= 76
    ) {
        // Requires a negative event with salience of at least 76. A negative event at salience 75
        // adds nothing and leaves withOverDisclosure unchanged.
        mergeRepairIntention(
            intention = repairIntentionForVisibleFriction(
                actorId = responderId,
                targetId = targetId,
                pairKey = candidate.pairKey,
                sourceCandidateId = candidate.id,
                salience = salience,
                friends = friends,
                nowMillis = nowMillis
            ),
            intentions = withOverDisclosure
        )
    } else {
        withOverDisclosure
    }
    // Normalizes again because a newly merged intention has not yet gone through normalization.
    return normalizeRepairIntentions(
        intentions = withVisibleFriction,
        friends = friends,
        nowMillis = nowMillis
    )
}

/**
 * Has no logic of its own; advancing means normalizing the list at nowMillis.
 */
fun advanceRepairIntentions(
    intentions: List<RepairIntention>,
    friends: List<Friend>,
    nowMillis: Long = System.currentTimeMillis()
): List<RepairIntention> {
    return normalizeRepairIntentions(
        intentions = intentions,
        friends = friends,
        nowMillis = nowMillis
    )
}

/**
 * Adds harm to the debt between actorId and targetId and returns a new map; the input map is not
 * modified. Repeated harm raises debt and fatigue more, and the target's attachment profile
 * adjusts every delta.
 */
fun recordRepairDebtHarm(
    debts: Map<String, RepairDebtState>,
    actorId: String,
    targetId: String,
    pairKey: String,
    trigger: RepairIntentionTrigger,
    severity: Int,
    friends: List<Friend>,
    nowMillis: Long = System.currentTimeMillis()
): Map<String, RepairDebtState> {
    val key = RepairDebtState.storageKey(actorId, targetId)
    val previous = debts[key]
    val actorAttachment = attachmentProfile(actorId, friends)
    val targetAttachment = attachmentProfile(targetId, friends)
    // The same trigger within the repeat window counts as repeated harm.
    val repeated = previous?.lastTrigger == trigger &&
        previous.lastHarmAtMillis != null &&
        nowMillis - previous.lastHarmAtMillis <= repairDebtRepeatWindowMillis
    // A harm that is not repeated resets the count to 1 rather than keeping the old count.
    val repeatCount = if (repeated) (previous?.repeatedHarmCount ?: 0) + 1 else 1
    val safeSeverity = severity.coerceIn(0, 100)
    // Example: severity 80 gives 80/2 = 40, and max(18, min(42, 40)) = 40. If repeated, adding 12
    // gives 52, which stays inside 12..54. Severity 10 gives 5, which is lifted to 18 before the
    // bonus.
    val debtDelta = (
        max(18, min(42, safeSeverity / 2)) +
            (if (repeated) 12 else targetAttachment.harmDebtAdjustment)
        ).coerceIn(12, 54)
    // Example: a repeated harm at severity 85 gives 26 + 12 + 15/3 = 43 fatigue, plus the
    // attachment adjustment, never below 0.
    val fatigueDelta = (
        26 +
            (if (repeated) 12 else 0) +
            max(0, safeSeverity - 70) / 3 +
            targetAttachment.fatigueAdjustment
        ).coerceAtLeast(0)
    // Example: severity 85 with repeatCount 2 gives 18 + min(14, 7) + 8 = 33 plus the adjustment.
    // A pair seen for the first time starts from readiness 70.
    val readinessLoss = (
        18 +
            min(14, safeSeverity / 12) +
            repeatCount * 4 +
            targetAttachment.readinessLossAdjustment
        ).coerceAtLeast(6)
    // Repair counts, last outcome, cooldown and recovery history carry over from the previous
    // entry. Only the harm fields, the time stamps and the texts are refreshed.
    val updated = RepairDebtState(
        actorId = actorId,
        targetId = targetId,
        pairKey = pairKey,
        debtScore = ((previous?.debtScore ?: 0) + debtDelta).coerceIn(0, 100),
        forgivenessReadiness = ((previous?.forgivenessReadiness ?: 70) - readinessLoss).coerceIn(0, 100),
        apologyFatigue = ((previous?.apologyFatigue ?: 0) + fatigueDelta).coerceIn(0, 100),
        repeatedHarmCount = repeatCount.coerceAtLeast(0),
        acceptedRepairCount = previous?.acceptedRepairCount ?: 0,
        failedRepairCount = previous?.failedRepairCount ?: 0,
        actorAttachmentStyle = actorAttachment.style,
        targetAttachmentStyle = targetAttachment.style,
        lastTrigger = trigger,
        lastOutcome = previous?.lastOutcome,
        lastHarmAtMillis = nowMillis,
        lastRepairAtMillis = previous?.lastRepairAtMillis,
        cooldownUntilMillis = previous?.cooldownUntilMillis,
        lastTrustRecoveryAtMillis = previous?.lastTrustRecoveryAtMillis,
        trustRecoveryCount = previous?.trustRecoveryCount ?: 0,
        updatedAtMillis = nowMillis,
        summaryZh = "${friendName(actorId, friends)} 对 ${friendName(targetId, friends)} 的同类伤害正在累积，不能再把修复当成一句话就结束。",
        summaryEn = "${friendName(actorId, friends)}'s repeated harm toward ${friendName(targetId, friends)} is accumulating; repair should not be treated as one line that resets everything.",
        promptCueZh = "对 ${friendName(targetId, friends)} 有修复债务和道歉疲劳；${targetAttachment.promptCueZh} 不要重复同类越界。",
        promptCueEn = "There is repair debt and apology fatigue toward ${friendName(targetId, friends)}. ${targetAttachment.promptCueEn} Do not repeat the same harm."
    )
    // The map plus operation replaces any existing entry under key before normalization.
    return normalizeRepairDebts(
        debts = debts + (key to updated),
        friends = friends,
        nowMillis = nowMillis
    )
}

/**
 * Lowers existing debt when the actor shows support or agreement toward the target. Each gate that
 * rejects the event still returns the normalized map, so callers get consistent state either way.
 */
fun recordRepairDebtTrustRecovery(
    debts: Map<String, RepairDebtState>,
    actorId: String,
    targetId: String,
    pairKey: String,
    eventType: SocialGraphEventType,
    salience: Int,
    friends: List<Friend>,
    nowMillis: Long = System.currentTimeMillis()
): Map<String, RepairDebtState> {
    // Any other event type never reduces debt.
    if (eventType !in setOf(SocialGraphEventType.Support, SocialGraphEventType.Agreement)) {
        return normalizeRepairDebts(debts, friends, nowMillis)
    }
    val key = RepairDebtState.storageKey(actorId, targetId)
    // There must be a positive debt recorded under the same pairKey. A missing entry, a zero score
    // or a different pairKey leaves the debt as it is.
    val previous = debts[key] ?: return normalizeRepairDebts(debts, friends, nowMillis)
    if (previous.debtScore <= 0) return normalizeRepairDebts(debts, friends, nowMillis)
    if (previous.pairKey != pairKey) return normalizeRepairDebts(debts, friends, nowMillis)

    val actorAttachment = attachmentProfile(actorId, friends)
    val targetAttachment = attachmentProfile(targetId, friends)
    // Targets that require action proof accept only Support, never Agreement.
    if (targetAttachment.requiresActionProof && eventType != SocialGraphEventType.Support) {
        return normalizeRepairDebts(debts, friends, nowMillis)
    }
    // An active cooldown blocks recovery until cooldownUntilMillis has passed.
    if (previous.cooldownUntilMillis != null && previous.cooldownUntilMillis > nowMillis) {
        return normalizeRepairDebts(debts, friends, nowMillis)
    }
    // Recovery needs time since the last harm or repair, and spacing between pieces of evidence.
    val recoveryDelay = (repairDebtRecoveryMinimumDelayMillis * targetAttachment.recoveryDelayMultiplier).toLong()
    val recoveryCooldown =
        (repairDebtRecoveryEvidenceCooldownMillis * targetAttachment.recoveryEvidenceCooldownMultiplier).toLong()
    if (previous.lastHarmAtMillis != null && nowMillis - previous.lastHarmAtMillis < recoveryDelay) {
        return normalizeRepairDebts(debts, friends, nowMillis)
    }
    if (previous.lastRepairAtMillis != null && nowMillis - previous.lastRepairAtMillis < recoveryDelay) {
        return normalizeRepairDebts(debts, friends, nowMillis)
    }
    if (
        previous.lastTrustRecoveryAtMillis != null &&
        nowMillis - previous.lastTrustRecoveryAtMillis < recoveryCooldown
    ) {
        return normalizeRepairDebts(debts, friends, nowMillis)
    }
    val safeSalience = salience.coerceIn(0, 100)
    // Events with salience below 45 count as too weak to serve as evidence.
    if (safeSalience < 45) return normalizeRepairDebts(debts, friends, nowMillis)
    val eventBase = when (eventType) {
        SocialGraphEventType.Support -> 14 + targetAttachment.supportRecoveryAdjustment
        SocialGraphEventType.Agreement -> 9 + targetAttachment.agreementRecoveryAdjustment
        else -> 0
    }
    // Example: Support with adjustment 0 at salience 85 gives 14 + 30/6 = 19. Three repeated harms
    // subtract 6, leaving 13, which is inside 5..18. Readiness then rises by 15 and fatigue falls
    // by 12.
    val debtReduction = (
        eventBase +
            (safeSalience - 55).coerceAtLeast(0) / 6 -
            min(8, previous.repeatedHarmCount * 2)
        ).coerceIn(5, 18)
    // The copy keeps lastHarmAtMillis and the repair fields, so the next recovery is still
    // measured from them. Only the recovery time stamp and count move forward.
    val updated = previous.copy(
        debtScore = (previous.debtScore - debtReduction).coerceIn(0, 100),
        forgivenessReadiness = (previous.forgivenessReadiness + max(6, min(16, debtReduction + 2))).coerceIn(0, 100),
        apologyFatigue = (previous.apologyFatigue - max(5, min(14, debtReduction - 1))).coerceIn(0, 100),
        actorAttachmentStyle = actorAttachment.style,
        targetAttachmentStyle = targetAttachment.style,
        lastTrustRecoveryAtMillis = nowMillis,
        trustRecoveryCount = previous.trustRecoveryCount + 1,
        updatedAtMillis = nowMillis,
        summaryZh = "${friendName(actorId, friends)} 正在通过稳定行为慢慢重建 ${friendName(targetId, friends)} 的信任；旧伤没有消失，但开始有新的证据。",
        summaryEn = "${friendName(actorId, friends)} is slowly rebuilding ${friendName(targetId, friends)}'s trust through stable behavior; the old hurt is not gone, but there is new evidence.",
        promptCueZh = "继续用稳定行为还债，不要宣布自己已经弥补完了。${targetAttachment.promptCueZh}",
        promptCueEn = "Keep repaying this through stable behavior; do not announce that it is fixed. ${targetAttachment.promptCueEn}"
    )
    return normalizeRepairDebts(
        debts = debts + (key to updated),
        friends = friends,
        nowMillis = nowMillis
    )
}

/**
 * Builds the prompt block for one actor from their heaviest debts, or returns an empty string when
 * none qualify.
 */
fun repairDebtContext(
    actor: Friend,
    debts: Map<String, RepairDebtState>,
    friends: List<Friend>,
    isEnglish: Boolean,
    nowMillis: Long = System.currentTimeMillis(),
    limit: Int = 2
): String {
    // Keeps only this actor's debts scoring at least 20, ordered by score and then by most recent
    // update. A limit of zero or less still yields one line.
    val relevant = normalizeRepairDebts(debts, friends, nowMillis)
        .values
        .filter { it.actorId == actor.id && it.debtScore >= 20 }
        .sortedWith(compareByDescending<RepairDebtState> { it.debtScore }.thenByDescending { it.updatedAtMillis })
        .take(limit.coerceAtLeast(1))
    if (relevant.isEmpty()) return ""
    val lines = relevant.map { debt ->
        val targetName = friendName(debt.targetId, friends)
        // Uses the stored prompt cue and falls back to the summary when the cue is blank.
        if (isEnglish) {
            "- Toward $targetName: ${debt.promptCueEn.ifBlank { debt.summaryEn }} Apology fatigue is present; repair must show through future behavior."
        } else {
            "- 对 $targetName：${debt.promptCueZh.ifBlank { debt.summaryZh }} 已经有道歉疲劳；修复要靠后续行为慢慢体现。"
        }
    }
    // The closing sentence asks the prompt not to reveal scores or labels, and the same wording
    // appears in both languages.
    return if (isEnglish) {
        "${actor.name}'s repair debt:\n${lines.joinToString("\n")}\nKeep this as restraint and continuity. Do not mention hidden scores or internal labels."
    } else {
        "${actor.name} 的修复债务：\n${lines.joinToString("\n")}\n只把它当成克制和连续性。不要说出隐藏分数或内部标签。"
    }
}
