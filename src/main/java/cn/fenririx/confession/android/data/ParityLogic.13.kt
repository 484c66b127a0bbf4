/*
 * Maintains per-pair social repair and disclosure state as plain values: new repair intentions are
 * folded into open ones, and stored intentions and debts are aged, filtered against the friend
 * list and trimmed. It also decides whether an actor's repair debt should hold a repair back.
 * After a private belief exchange, it works out how much the recipient may pass on by blending
 * relation-axis baselines with the previous boundary. It also builds the two-turn dialogue record
 * for that exchange. No function keeps state: callers pass lists, maps and nowMillis in and store
 * what comes back.
 */
package cn.fenririx.confession.android.data

import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Besides its own use, this TTL plus the resolved retention gives a five-day window, counted from
 * creation, in which expired intentions are still kept.
 */
private val repairIntentionTtlMillis = TimeUnit.DAYS.toMillis(3)
private val repairIntentionResolvedRetentionMillis = TimeUnit.DAYS.toMillis(2)
private val repairDebtAcceptedRetentionMillis = TimeUnit.DAYS.toMillis(14)

/**
 * Only one open intention (Waiting, Ready, Postponed or Escalated) exists per mergeKey. A match is
 * strengthened in place: it keeps the higher urgency and hesitation, the earlier notBefore and the
 * later expiry, and takes the incoming text and update time. Its status and createdAt are kept.
 * For example, existing urgency 40 with notBefore 100 merged with incoming urgency 60 with
 * notBefore 200 gives urgency 60 and notBefore 100.
 */
private fun mergeRepairIntention(
    intention: RepairIntention,
    intentions: List<RepairIntention>,
): List<RepairIntention> {
    // Works on a copy, so the caller's list is never modified.
    val active = intentions.toMutableList()
    val existingActiveIndex = active.indexOfFirst {
        it.mergeKey == intention.mergeKey &&
            (it.status == RepairIntentionStatus.Waiting ||
                it.status == RepairIntentionStatus.Ready ||
                it.status == RepairIntentionStatus.Postponed ||
                it.status == RepairIntentionStatus.Escalated)
    }
    if (existingActiveIndex < 0) {
        // A new intention goes to the front with no size cap here; normalizeRepairIntentions later
        // trims the list to twelve.
        return listOf(intention) + active
    }
    val existing = active[existingActiveIndex]
    active[existingActiveIndex] = existing.copy(
        urgency = maxOf(existing.urgency, intention.urgency),
        hesitation = maxOf(existing.hesitation, intention.hesitation),
        notBeforeMillis = minOf(existing.notBeforeMillis, intention.notBeforeMillis),
        expiresAtMillis = maxOf(existing.expiresAtMillis, intention.expiresAtMillis),
        updatedAtMillis = intention.updatedAtMillis,
        summaryZh = intention.summaryZh,
        summaryEn = intention.summaryEn,
        promptCueZh = intention.promptCueZh,
        promptCueEn = intention.promptCueEn,
    )
    return active
}

private fun normalizeRepairIntentions(
    intentions: List<RepairIntention>,
    friends: List<Friend>,
    nowMillis: Long,
): List<RepairIntention> {
    val friendIds = friends.map { it.id }.toSet()
    return intentions
        .mapNotNull { item ->
            if (friendIds.isNotEmpty()) {
                if (item.actorId !in friendIds || item.targetId !in friendIds) return@mapNotNull null
                // The pair may name two other friends; an unparsable pairKey (null) skips this
                // check rather than dropping the item.
                val pairIds = socialWorldPairIds(item.pairKey)
                if (pairIds != null && (pairIds.first !in friendIds || pairIds.second !in friendIds)) return@mapNotNull null
            }
            when {
                // Resolved is tested before expiry, so a resolved item never becomes Expired; it
                // lingers for two days after its last update, then is dropped.
                item.status == RepairIntentionStatus.Resolved ->
                    if (nowMillis - item.updatedAtMillis > repairIntentionResolvedRetentionMillis) null else item
                // Expiry outranks the Waiting-to-Ready promotion below, so a late item turns
                // Expired, never Ready. Already-expired items pass through here again and get a
                // fresh updatedAtMillis each run. Retention counts from creation: with creation at
                // day 0 and expiry at day 3, the item is kept as Expired on day 4 and dropped
                // after day 5.
                item.expiresAtMillis <= nowMillis -> {
                    val expired = item.copy(status = RepairIntentionStatus.Expired, updatedAtMillis = nowMillis)
                    if (nowMillis - item.createdAtMillis <= repairIntentionTtlMillis + repairIntentionResolvedRetentionMillis) {
                        expired
                    } else {
                        null
                    }
                }
                // Waiting and Postponed items become Ready as soon as notBefore has passed;
                // Escalated and Ready pass through unchanged.
                item.status == RepairIntentionStatus.Waiting || item.status == RepairIntentionStatus.Postponed -> {
                    if (item.notBeforeMillis <= nowMillis) {
                        item.copy(status = RepairIntentionStatus.Ready, updatedAtMillis = nowMillis)
                    } else {
                        item
                    }
                }
                else -> item
            }
        }
        .sortedWith(
            compareByDescending<RepairIntention> { repairIntentionStatusRank(it.status) }
                .thenByDescending { it.updatedAtMillis }
        )
        .take(12)
}

/**
 * A repair is delayed while the debt for this actor-target direction is cooling down, or when
 * fatigue is high and readiness is low. For example, fatigue 75 with readiness 40 delays the
 * repair, but readiness 45 does not. A missing debt or a null cooldown never delays anything.
 */
private fun repairDebtShouldDelayRepair(
    intention: RepairIntention,
    debts: Map<String, RepairDebtState>,
    nowMillis: Long,
): Boolean {
    val debt = debts[RepairDebtState.storageKey(intention.actorId, intention.targetId)] ?: return false
    val debtCooldown = debt.cooldownUntilMillis?.let { it > nowMillis } == true
    val fatigued = debt.apologyFatigue >= 70 && debt.forgivenessReadiness < 45
    return debtCooldown || fatigued
}

/**
 * Keeps a debt unless a known friend list excludes either party, or the debt is settled (score at
 * most zero) and its last repair is more than 14 days old. A debt with no recorded repair time is
 * never aged out.
 */
private fun normalizeRepairDebts(
    debts: Map<String, RepairDebtState>,
    friends: List<Friend>,
    nowMillis: Long,
): Map<String, RepairDebtState> {
    val friendIds = friends.map { it.id }.toSet()
    return debts
        .mapNotNull { (key, debt) ->
            if (friendIds.isNotEmpty() && (debt.actorId !in friendIds || debt.targetId !in friendIds)) return@mapNotNull null
            val lastRepairAt = debt.lastRepairAtMillis
            if (debt.debtScore <= 0 && lastRepairAt != null && nowMillis - lastRepairAt > repairDebtAcceptedRetentionMillis) {
                null
            } else {
                key to debt
            }
        }
        .toMap()
}

private fun isNegativeSocialEvent(eventType: SocialGraphEventType): Boolean {
    return eventType == SocialGraphEventType.Friction ||
        eventType == SocialGraphEventType.Rivalry
}

/**
 * Plain substring matching on lowercased text, so a marker also fires inside longer words;
 * Locale.ROOT keeps case folding independent of the device locale.
 */
private fun textSuggestsRepairMove(text: String): Boolean {
    val lower = text.lowercase(Locale.ROOT)
    val markers = listOf(
        "sorry",
        "my bad",
        "i was sharp",
        "i made that awkward",
        "didn't mean",
        "let me rephrase",
        "抱歉",
        "不好意思",
        "我刚才",
        "说重了",
        "缓一下",
    )
    return markers.any { lower.contains(it) }
}

/**
 * Higher rank sorts first in normalizeRepairIntentions, putting actionable Ready items ahead of
 * finished ones.
 */
private fun repairIntentionStatusRank(status: RepairIntentionStatus): Int {
    return when (status) {
        RepairIntentionStatus.Ready -> 5
        RepairIntentionStatus.Escalated -> 4
        RepairIntentionStatus.Postponed -> 3
        RepairIntentionStatus.Waiting -> 2
        RepairIntentionStatus.Resolved -> 1
        RepairIntentionStatus.Expired -> 0
    }
}

/**
 * The boundary is keyed by the counterpart as source and the observer as recipient, and a
 * self-exchange yields null. Scores move two thirds from the stored value and one third toward the
 * current baseline, and then the outcome delta is applied. For example, previous trust 80 and
 * baseline 50 give (160+50)/3 = 70, and RepairRelayed adds 6 to reach 76. With no stored boundary,
 * the blend equals the baseline.
 */
private fun updatedTrustDisclosureBoundary(
    exchange: PrivateBeliefExchange,
    dialogue: PrivateBeliefDialogue,
    boundaries: Map<String, TrustDisclosureBoundary>,
    axes: SocialRelationAxes?,
    friends: List<Friend>,
    nowMillis: Long,
): TrustDisclosureBoundary? {
    if (exchange.counterpartId == exchange.observerId) return null

    val existing = boundaries[TrustDisclosureBoundary.storageKey(exchange.counterpartId, exchange.observerId)]
    val baseline = trustDisclosureBaseline(axes)
    val previousTrust = existing?.trustScore ?: baseline.trustScore
    val previousLeak = existing?.leakRisk ?: baseline.leakRisk
    val trustScore = (previousTrust * 2 + baseline.trustScore) / 3
    val leakRisk = (previousLeak * 2 + baseline.leakRisk) / 3
    val nextTrust = (trustScore + trustDisclosureTrustDelta(dialogue.outcome)).coerceIn(0, 100)
    val nextLeak = (leakRisk + trustDisclosureLeakDelta(dialogue.outcome)).coerceIn(0, 100)
    // Loosening is limited to one step beyond what the previous boundary allowed, so trust grows
    // gradually across exchanges.
    val proposedDisclosure = trustDisclosureCapped(
        proposed = trustDisclosureLevel(dialogue.outcome, nextTrust, nextLeak),
        previous = existing?.allowedDisclosure,
    )
    // Exactly one of the three counters rises on each call, so their sum counts the updates made
    // to this boundary.
    val privateOnlyCount = (existing?.privateOnlyCount ?: 0) +
        if (proposedDisclosure == PrivateBeliefDialogueDisclosure.PrivateOnly) 1 else 0
    val hintAllowedCount = (existing?.hintAllowedCount ?: 0) +
        if (proposedDisclosure == PrivateBeliefDialogueDisclosure.OkayToHint) 1 else 0
    val relayAllowedCount = (existing?.relayAllowedCount ?: 0) +
        if (proposedDisclosure == PrivateBeliefDialogueDisclosure.OkayToRelay) 1 else 0
    val copy = trustDisclosureCopy(
        sourceId = exchange.counterpartId,
        recipientId = exchange.observerId,
        allowedDisclosure = proposedDisclosure,
        friends = friends,
    )
    // A new value is returned instead of updating the map; the caller stores it under the same
    // storage key.
    return TrustDisclosureBoundary(
        sourceId = exchange.counterpartId,
        recipientId = exchange.observerId,
        pairKey = socialPairKey(exchange.counterpartId, exchange.observerId),
        allowedDisclosure = proposedDisclosure,
        trustScore = nextTrust,
        leakRisk = nextLeak,
        privateOnlyCount = privateOnlyCount,
        hintAllowedCount = hintAllowedCount,
        relayAllowedCount = relayAllowedCount,
        lastOutcome = dialogue.outcome,
        updatedAtMillis = nowMillis,
        summaryZh = copy.zh,
        summaryEn = copy.en,
        promptZh = copy.promptZh,
        promptEn = copy.promptEn,
    )
}

/**
 * Integer arithmetic; a null axes value falls back to a default SocialRelationAxes. For example,
 * trust 60, warmth 50, familiarity 30 and tension 20 give 60+10+5-5 = 70 trust. With rivalry 0,
 * leak risk is 10+42+0-20-10 = 22.
 */
private fun trustDisclosureBaseline(axes: SocialRelationAxes?): TrustDisclosureBaseline {
    val safeAxes = axes ?: SocialRelationAxes()
    return TrustDisclosureBaseline(
        trustScore = (
            safeAxes.trust +
                safeAxes.warmth / 5 +
                safeAxes.familiarity / 6 -
                safeAxes.tension / 4
            ).coerceIn(0, 100),
        leakRisk = (
            safeAxes.tension / 2 +
                42 +
                safeAxes.rivalry / 3 -
                safeAxes.trust / 3 -
                safeAxes.warmth / 5
            ).coerceIn(0, 100),
    )
}

private fun trustDisclosureTrustDelta(outcome: PrivateBeliefDialogueOutcome): Int {
    return when (outcome) {
        PrivateBeliefDialogueOutcome.Clarified -> 4
        PrivateBeliefDialogueOutcome.RepairRelayed -> 6
        PrivateBeliefDialogueOutcome.ReinforcedConcern -> -6
        PrivateBeliefDialogueOutcome.Unresolved -> -2
    }
}

private fun trustDisclosureLeakDelta(outcome: PrivateBeliefDialogueOutcome): Int {
    return when (outcome) {
        PrivateBeliefDialogueOutcome.Clarified -> -6
        PrivateBeliefDialogueOutcome.RepairRelayed -> -10
        PrivateBeliefDialogueOutcome.ReinforcedConcern -> 10
        PrivateBeliefDialogueOutcome.Unresolved -> 6
    }
}

/**
 * Only RepairRelayed can loosen disclosure, and Clarified still stays private. Checks run in
 * order, so relay wins when both hold. For example, trust 76 with leak risk 30 misses the relay
 * bar of 78 and gets OkayToHint.
 */
private fun trustDisclosureLevel(
    outcome: PrivateBeliefDialogueOutcome,
    trustScore: Int,
    leakRisk: Int,
): PrivateBeliefDialogueDisclosure {
    return when (outcome) {
        PrivateBeliefDialogueOutcome.ReinforcedConcern,
        PrivateBeliefDialogueOutcome.Unresolved -> PrivateBeliefDialogueDisclosure.PrivateOnly

        PrivateBeliefDialogueOutcome.Clarified -> PrivateBeliefDialogueDisclosure.PrivateOnly

        PrivateBeliefDialogueOutcome.RepairRelayed -> {
            when {
                trustScore >= 78 && leakRisk <= 25 -> PrivateBeliefDialogueDisclosure.OkayToRelay
                trustScore >= 58 && leakRisk <= 45 -> PrivateBeliefDialogueDisclosure.OkayToHint
                else -> PrivateBeliefDialogueDisclosure.PrivateOnly
            }
        }
    }
}

/**
 * Tightening is never limited, only loosening. For example, previous PrivateOnly with proposed
 * OkayToRelay is cut to OkayToHint.
 */
private fun trustDisclosureCapped(
    proposed: PrivateBeliefDialogueDisclosure,
    previous: PrivateBeliefDialogueDisclosure?,
): PrivateBeliefDialogueDisclosure {
    if (previous == null) return proposed
    // The coercion keeps maxJump within the highest rank, so trustDisclosureFromRank always gets a
    // valid value.
    val maxJump = (trustDisclosureRank(previous) + 1).coerceAtMost(trustDisclosureRank(PrivateBeliefDialogueDisclosure.OkayToRelay))
    return if (trustDisclosureRank(proposed) > maxJump) {
        trustDisclosureFromRank(maxJump)
    } else {
        proposed
    }
}

/**
 * The summary lines describe the boundary from the recipient's view, and the prompt lines are
 * written as instructions to the recipient.
 */
private fun trustDisclosureCopy(
    sourceId: String,
    recipientId: String,
    allowedDisclosure: PrivateBeliefDialogueDisclosure,
    friends: List<Friend>,
): TrustDisclosureCopy {
    val source = friendName(sourceId, friends)
    val recipient = friendName(recipientId, friends)
    return when (allowedDisclosure) {
        PrivateBeliefDialogueDisclosure.PrivateOnly -> TrustDisclosureCopy(
            zh = "$recipient 对 $source 的私聊内容仍应只留作主观背景。",
            en = "$recipient's private context with $source should stay private background only.",
            promptZh = "只把和 $source 的私聊当作自己的谨慎背景，不要转述、暗示或引用。",
            promptEn = "Keep the private dialogue with $source as private background only; do not relay, hint, or quote it.",
        )

        PrivateBeliefDialogueDisclosure.OkayToHint -> TrustDisclosureCopy(
            zh = "$recipient 可以轻轻暗示 $source 的语气有所缓和，但不能复述私聊。",
            en = "$recipient may lightly hint that $source's tone has softened, without repeating private details.",
            promptZh = "可以轻轻暗示 $source 的态度缓和；不要引用私聊，也不要说是私下确认来的。",
            promptEn = "May lightly hint that $source's stance softened; do not quote the private dialogue or say it came from a private check.",
        )

        PrivateBeliefDialogueDisclosure.OkayToRelay -> TrustDisclosureCopy(
            zh = "$recipient 可以在必要时谨慎转述 $source 的补救意图，但仍不能引用原话。",
            en = "$recipient may gently relay $source's repair intent if needed, without quoting the private wording.",
            promptZh = "如果能避免误会，可以谨慎转述 $source 的补救意图；不要引用私聊原话。",
            promptEn = "May gently relay $source's repair intent if it prevents misunderstanding; do not quote the private dialogue.",
        )
    }
}

private fun trustDisclosureRank(disclosure: PrivateBeliefDialogueDisclosure): Int {
    return when (disclosure) {
        PrivateBeliefDialogueDisclosure.PrivateOnly -> 0
        PrivateBeliefDialogueDisclosure.OkayToHint -> 1
        PrivateBeliefDialogueDisclosure.OkayToRelay -> 2
    }
}

/**
 * Inverse of trustDisclosureRank; any rank outside 1..2 maps to PrivateOnly, the most restrictive
 * level.
 */
private fun trustDisclosureFromRank(rank: Int): PrivateBeliefDialogueDisclosure {
    return when (rank) {
        1 -> PrivateBeliefDialogueDisclosure.OkayToHint
        2 -> PrivateBeliefDialogueDisclosure.OkayToRelay
        else -> PrivateBeliefDialogueDisclosure.PrivateOnly
    }
}

/**
 * Outcome and disclosure are derived from the exchange and axes unless overrides are given. The
 * boundary only shapes the future cue. The record expires 90 seconds after nowMillis. The
 * counterpart's reply is stamped one minute after the observer's question, so the two turns keep
 * their order.
 */
private fun privateBeliefRealizedDialogue(
    exchange: PrivateBeliefExchange,
    axes: SocialRelationAxes?,
    friends: List<Friend>,
    outcomeOverride: PrivateBeliefDialogueOutcome? = null,
    disclosureOverride: PrivateBeliefDialogueDisclosure? = null,
    boundary: TrustDisclosureBoundary? = null,
    nowMillis: Long,
): PrivateBeliefDialogue {
    val observerName = friendName(exchange.observerId, friends)
    val counterpartName = friendName(exchange.counterpartId, friends)
    val pairName = socialPerceptionPairName(exchange.pairKey, friends)
    val outcome = outcomeOverride ?: privateBeliefDialogueOutcome(exchange, axes)
    val disclosure = disclosureOverride ?: privateBeliefDialogueDisclosure(outcome)
    val counterpartTurn = privateBeliefCounterpartResponse(outcome, counterpartName, pairName)
    val summary = privateBeliefDialogueSummary(outcome, observerName, counterpartName, pairName)
    val cue = privateBeliefDialogueCue(outcome, disclosure, observerName, counterpartName, pairName, boundary)
    return PrivateBeliefDialogue(
        outcome = outcome,
        disclosure = disclosure,
        createdAtMillis = nowMillis,
        expiresAtMillis = nowMillis + TimeUnit.SECONDS.toMillis(90),
        turns = listOf(
            PrivateBeliefDialogueTurn(
                speakerId = exchange.observerId,
                text = "$observerName 私下问了一句：我刚刚是不是把 $pairName 的语气看重了？",
                textEn = "$observerName privately checked whether the read of $pairName had been too sharp.",
                intent = "check_read",
                createdAtMillis = nowMillis,
            ),
            PrivateBeliefDialogueTurn(
                speakerId = exchange.counterpartId,
                text = counterpartTurn.zh,
                textEn = counterpartTurn.en,
                intent = counterpartTurn.intent,
                createdAtMillis = nowMillis + TimeUnit.MINUTES.toMillis(1),
            ),
        ),
        summary = summary.zh,
        summaryEn = summary.en,
        futureCue = cue.zh,
        futureCueEn = cue.en,
    )
}
