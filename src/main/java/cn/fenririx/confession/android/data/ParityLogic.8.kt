/*
 * Decides how an observer's subjective read of a pair of friends is worded, aged, corrected or
 * reinforced, and when to schedule a private follow-up about it. The summary and certainty helpers
 * turn a SocialPerceptionRecord into bilingual text. The should* predicates choose a
 * SocialBeliefStatus, and reconciledSocialBeliefRecord applies it by copying the record with
 * adjusted scores; privatelyReconciledSocialBeliefRecord then rewrites only the summaries to
 * mention the exchange. privateBeliefPlannedExchange runs records through eligibility, pending and
 * cooldown checks, scores the rest and returns at most one PrivateBeliefExchange. Every function
 * here returns new values and never mutates its inputs.
 */
package cn.fenririx.confession.android.data

import java.util.concurrent.TimeUnit

/**
 * Minimum age for fading: a record observed less than ten days ago is never faded, whatever its
 * scores.
 */
private val socialBeliefLowConfidenceFadeAgeMillis = TimeUnit.DAYS.toMillis(10)
/**
 * Cooldown per observer and pair key, measured from an exchange's createdAtMillis whatever that
 * exchange's status.
 */
private val privateBeliefObserverPairCooldownMillis = TimeUnit.HOURS.toMillis(36)
private val privateBeliefCandidateDelayMillis = TimeUnit.MINUTES.toMillis(50)
/**
 * Added to the scheduled time, not the creation time, so an exchange lapses 36 hours after it was
 * due to happen.
 */
private val privateBeliefCandidateTtlMillis = TimeUnit.HOURS.toMillis(36)

/**
 * Valence picks a tone phrase and access picks the sentence template. Only the Direct and
 * Witnessed templates include the tone, so for Overheard and Inferred the valence has no effect on
 * the output.
 */
private fun socialPerceptionSummary(
    observerName: String,
    pairName: String,
    access: SocialPerceptionAccess,
    valence: SocialPerceptionValence,
    isEnglish: Boolean
): String {
    val tone = when (valence) {
        SocialPerceptionValence.Supportive -> if (isEnglish) "soften a little" else "变柔了一点"
        SocialPerceptionValence.Playful -> if (isEnglish) "turn a little playful" else "带着一点玩笑感"
        SocialPerceptionValence.Tense -> if (isEnglish) "pick up a sharper edge" else "有一点变尖"
        SocialPerceptionValence.Ambiguous -> if (isEnglish) "leave an uncertain aftertaste" else "留下不太确定的余味"
    }
    return when (access) {
        SocialPerceptionAccess.Direct -> if (isEnglish) {
            "$observerName was inside the exchange with $pairName and felt the visible turn $tone."
        } else {
            "$observerName 是这次互动的当事人，直接感到 $pairName 的公开回合$tone。"
        }
        SocialPerceptionAccess.Witnessed -> if (isEnglish) {
            "$observerName noticed $pairName's public timing $tone, but only from visible cues."
        } else {
            "$observerName 只从公开线索里注意到 $pairName 的接话节奏$tone。"
        }
        SocialPerceptionAccess.Overheard -> if (isEnglish) {
            "$observerName only caught a public trace around $pairName; details stay uncertain."
        } else {
            "$observerName 只是捕捉到 $pairName 周围的一点公开痕迹，细节并不确定。"
        }
        SocialPerceptionAccess.Inferred -> if (isEnglish) {
            "$observerName is only guessing from indirect cues around $pairName."
        } else {
            "$observerName 只是从 $pairName 的间接线索里猜到一点，不确定。"
        }
    }
}

/**
 * Branch order matters: a Corrected or Reinforced status wins over any scores. Confidence 80 with
 * misreadRisk 25 reads as fairly confident, but misreadRisk 26 falls through to partial read
 * because it is still below 45.
 */
private fun socialPerceptionCertainty(record: SocialPerceptionRecord, isEnglish: Boolean): String {
    return when {
        record.beliefStatus == SocialBeliefStatus.Corrected -> if (isEnglish) "(later corrected)" else "（后来被修正）"
        record.beliefStatus == SocialBeliefStatus.Reinforced -> if (isEnglish) "(later reinforced)" else "（后来被强化）"
        record.confidence >= 76 && record.misreadRisk <= 25 -> if (isEnglish) "(fairly confident)" else "（比较确定）"
        record.misreadRisk >= 45 -> if (isEnglish) "(easy to misread)" else "（很容易误读）"
        else -> if (isEnglish) "(partial read)" else "（只是片面感受）"
    }
}

private fun shouldFadeSocialBelief(
    record: SocialPerceptionRecord,
    nowMillis: Long
): Boolean {
    // Returning false for already faded records keeps the caller from reapplying the same status.
    if (record.beliefStatus == SocialBeliefStatus.Faded) return false
    if (nowMillis - record.observedAtMillis < socialBeliefLowConfidenceFadeAgeMillis) return false
    // Both limits are inclusive: confidence 45 with misreadRisk 55 fades, while confidence 46 does
    // not.
    return record.confidence <= 45 && record.misreadRisk >= 55
}

private fun shouldCorrectSocialBelief(
    record: SocialPerceptionRecord,
    newValence: SocialPerceptionValence,
    visibleText: String
): Boolean {
    // Only Tense or Ambiguous reads can be corrected. A Supportive new valence corrects them
    // outright; any other valence depends on the visible text.
    if (record.valence != SocialPerceptionValence.Tense && record.valence != SocialPerceptionValence.Ambiguous) {
        return false
    }
    if (newValence == SocialPerceptionValence.Supportive) return true
    return visibleTextSuggestsClarification(visibleText)
}

private fun shouldReinforceSocialBelief(
    record: SocialPerceptionRecord,
    newValence: SocialPerceptionValence,
    visibleText: String
): Boolean {
    // Reinforces whenever the new valence matches the recorded one.
    return when {
        record.valence == newValence -> true
        record.valence == SocialPerceptionValence.Ambiguous &&
            newValence == SocialPerceptionValence.Ambiguous &&
            !visibleTextSuggestsClarification(visibleText) -> true
        else -> false
    }
}

private fun reconciledSocialBeliefRecord(
    record: SocialPerceptionRecord,
    status: SocialBeliefStatus,
    valence: SocialPerceptionValence,
    members: List<Friend>,
    nowMillis: Long
): SocialPerceptionRecord {
    val pairName = socialPerceptionPairName(record.pairKey, members)
    return when (status) {
        // Example: confidence 40 becomes 50 and is raised to the floor of 52; concern 20 drops to
        // 0; misreadRisk 30 drops to 12, which is its floor.
        SocialBeliefStatus.Corrected -> {
            record.copy(
                valence = valence,
                confidence = (record.confidence + 10).coerceIn(52, 88),
                concern = (record.concern - 28).coerceAtLeast(0),
                misreadRisk = (record.misreadRisk - 34).coerceAtLeast(12),
                beliefStatus = status,
                beliefRevisionCount = (record.beliefRevisionCount ?: 0) + 1,
                updatedAtMillis = nowMillis,
                summary = "后续语气修正了之前对 $pairName 的紧绷解读；早先看到的只是片面线索。",
                summaryEn = "Later context corrected the earlier read of $pairName; the tense cue was incomplete."
            )
        }
        // Example: confidence 90 becomes 102 and is capped at 96, while misreadRisk 15 becomes 3
        // and is raised to 8. Concern rises by 8 only for Tense.
        SocialBeliefStatus.Reinforced -> {
            record.copy(
                valence = valence,
                confidence = (record.confidence + 12).coerceAtMost(96),
                concern = (record.concern + if (valence == SocialPerceptionValence.Tense) 8 else 2).coerceAtMost(100),
                misreadRisk = (record.misreadRisk - 12).coerceAtLeast(8),
                beliefStatus = status,
                beliefRevisionCount = (record.beliefRevisionCount ?: 0) + 1,
                updatedAtMillis = nowMillis,
                summary = "后续线索强化了对 $pairName 的这个主观判断，但仍只按可见行为处理。",
                summaryEn = "Later cues reinforced this read of $pairName, but it is still only visible behavior."
            )
        }
        // Open and Faded return the record untouched, so the timestamp and revision count do not
        // change.
        SocialBeliefStatus.Open, SocialBeliefStatus.Faded -> record
    }
}

private fun privatelyReconciledSocialBeliefRecord(
    record: SocialPerceptionRecord,
    exchange: PrivateBeliefExchange,
    status: SocialBeliefStatus,
    valence: SocialPerceptionValence,
    members: List<Friend>,
    nowMillis: Long
): SocialPerceptionRecord {
    // Reuses the ordinary reconciliation so scores, status, revision count and timestamp change
    // the same way as for public cues. Only the summary fields are replaced afterwards.
    val reconciled = reconciledSocialBeliefRecord(
        record = record,
        status = status,
        valence = valence,
        members = members,
        nowMillis = nowMillis
    )
    // The name comes from the exchange's counterpartId, not from record.observerId.
    val observerName = friendName(exchange.counterpartId, members)
    val pairName = socialPerceptionPairName(record.pairKey, members)
    // A null dialogue selects the "private check" wording and any dialogue selects "private
    // dialogue", in both languages.
    val exchangeLabel = if (exchange.dialogue == null) "一次私下确认" else "一次私聊"
    val exchangeLabelEn = if (exchange.dialogue == null) "A private check" else "A private dialogue"
    return when (status) {
        SocialBeliefStatus.Corrected -> {
            reconciled.copy(
                summary = "$exchangeLabel 让之前对 $pairName 的紧绷解读变轻了；$observerName 的说法修正了这条主观线索。",
                summaryEn = "$exchangeLabelEn with $observerName corrected the earlier read of $pairName; this stays a subjective cue, not fact."
            )
        }
        SocialBeliefStatus.Reinforced -> {
            reconciled.copy(
                summary = "$exchangeLabel 让对 $pairName 的担心更像是真的，但仍只按可见和听到的线索处理。",
                summaryEn = "$exchangeLabelEn made this concern about $pairName feel more plausible, but it remains a partial read."
            )
        }
        // For these statuses reconciled is the unchanged input record.
        SocialBeliefStatus.Open, SocialBeliefStatus.Faded -> reconciled
    }
}

// Picks the highest-scoring private check for records that have no pending exchange
// and whose observer/pair is not still on cooldown.
private fun privateBeliefPlannedExchange(
    records: List<SocialPerceptionRecord>,
    friends: List<Friend>,
    existing: List<PrivateBeliefExchange>,
    nowMillis: Long
): PrivateBeliefExchange? {
    // Friend IDs are gathered into a set so the membership tests in the eligibility check use set
    // lookups.
    val friendIds = friends.map { it.id }.toSet()
    return records
        .filter { record -> privateBeliefEligibleRecord(record, friendIds, nowMillis) }
        .mapNotNull { record ->
            if (existing.any { it.sourcePerceptionId == record.id && it.status == PrivateBeliefExchangeStatus.Pending }) {
                return@mapNotNull null
            }
            if (privateBeliefRecentExchangeExists(record, existing, nowMillis)) return@mapNotNull null
            // Eligibility already requires the observer to be a friend; this lookup supplies the
            // Friend whose name goes into the summary.
            val observer = friends.firstOrNull { it.id == record.observerId } ?: return@mapNotNull null
            val counterpartId = privateBeliefCounterpartId(record, friends) ?: return@mapNotNull null
            val counterpart = friendName(counterpartId, friends)
            val pairName = socialPerceptionPairName(record.pairKey, friends)
            // Integer division truncates. For concern 60, misreadRisk 52 and confidence 40: 60 +
            // 17 + 8 = 85. Totals below 54 are raised to 54, and totals above 100 are capped.
            val score = (
                record.concern +
                    record.misreadRisk / 3 +
                    record.confidence / 5
                ).coerceIn(54, 100)
            // Base delay plus a per-record jitter of up to 30 minutes.
            val scheduledAt = nowMillis + privateBeliefCandidateDelayMillis +
                socialWorldJitter(record.id + "|private_exchange", TimeUnit.MINUTES.toMillis(30))
            PrivateBeliefExchange(
                kind = privateBeliefKind(record),
                observerId = observer.id,
                counterpartId = counterpartId,
                pairKey = record.pairKey,
                sourcePerceptionId = record.id,
                sourceCandidateId = record.sourceCandidateId,
                sourceEpisodeId = record.sourceEpisodeId,
                score = score,
                scheduledAtMillis = scheduledAt,
                expiresAtMillis = scheduledAt + privateBeliefCandidateTtlMillis,
                createdAtMillis = nowMillis,
                summary = "${observer.name} 可能会私下向 $counterpart 确认 $pairName 的那点语气是不是自己看重了。",
                summaryEn = "${observer.name} may privately check with $counterpart whether the read of $pairName was too sharp.",
                detail = "一次低频私下确认；只围绕可见语气，不扩散成公开判断。",
                detailEn = "A low-frequency private check about visible tone; keep it from turning into a public claim."
            )
        }
        .maxWithOrNull(compareBy<PrivateBeliefExchange> { it.score }.thenByDescending { it.createdAtMillis })
}

private fun privateBeliefEligibleRecord(
    record: SocialPerceptionRecord,
    friendIds: Set<String>,
    nowMillis: Long
): Boolean {
    // The observer and both pair members must be current friends; an unparseable pair key also
    // rejects the record.
    if (record.observerId !in friendIds) return false
    val pair = socialWorldPairIds(record.pairKey) ?: return false
    if (pair.first !in friendIds || pair.second !in friendIds) return false
    // Reads the observer took part in directly are never checked privately.
    if (record.access == SocialPerceptionAccess.Direct) return false
    if (record.beliefStatus == SocialBeliefStatus.Faded) return false
    // A null expiry means the record never expires here; an expiry equal to nowMillis already
    // counts as expired.
    if (record.expiresAtMillis != null && record.expiresAtMillis <= nowMillis) return false
    if (record.confidence < 36) return false
    // Playful never qualifies. Tense needs only one high score, for example concern 58 with
    // misreadRisk 0, while Ambiguous needs both concern 50 and misreadRisk 55.
    return when (record.valence) {
        SocialPerceptionValence.Supportive -> {
            record.beliefStatus == SocialBeliefStatus.Corrected && record.concern >= 35
        }
        SocialPerceptionValence.Playful -> false
        SocialPerceptionValence.Tense -> {
            record.concern >= 58 || record.misreadRisk >= 52
        }
        SocialPerceptionValence.Ambiguous -> {
            record.concern >= 50 && record.misreadRisk >= 55
        }
    }
}

private fun privateBeliefKind(record: SocialPerceptionRecord): PrivateBeliefExchangeKind {
    return when {
        // Status is checked before valence, so a corrected Tense record gets RelayRepair rather
        // than SeekClarification. Ambiguous falls through to SootheConcern.
        record.beliefStatus == SocialBeliefStatus.Corrected -> PrivateBeliefExchangeKind.RelayRepair
        record.valence == SocialPerceptionValence.Supportive -> PrivateBeliefExchangeKind.RelayRepair
        record.valence == SocialPerceptionValence.Playful -> PrivateBeliefExchangeKind.OfferExplanation
        record.valence == SocialPerceptionValence.Tense -> PrivateBeliefExchangeKind.SeekClarification
        else -> PrivateBeliefExchangeKind.SootheConcern
    }
}

// The pair member who is not the observer and is a known friend, ordered by name then id.
private fun privateBeliefCounterpartId(
    record: SocialPerceptionRecord,
    friends: List<Friend>
): String? {
    // Returns null when the pair key cannot be parsed, or when no pair member other than the
    // observer is a friend.
    val pair = socialWorldPairIds(record.pairKey) ?: return null
    return listOf(pair.first, pair.second)
        .filter { it != record.observerId && friends.any { friend -> friend.id == it } }
        .sortedWith(compareBy<String> { friendName(it, friends) }.thenBy { it })
        .firstOrNull()
}

/**
 * Matches on observer and pair key rather than on the source record, so an exchange about any
 * record for the same pair starts the cooldown.
 */
private fun privateBeliefRecentExchangeExists(
    record: SocialPerceptionRecord,
    exchanges: List<PrivateBeliefExchange>,
    nowMillis: Long
): Boolean {
    // Example: an exchange created 35 hours ago blocks a new one, while one created exactly 36
    // hours ago does not.
    return exchanges.any { exchange ->
        exchange.observerId == record.observerId &&
            exchange.pairKey == record.pairKey &&
            nowMillis - exchange.createdAtMillis < privateBeliefObserverPairCooldownMillis
    }
}
