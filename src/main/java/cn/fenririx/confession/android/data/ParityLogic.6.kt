/*
 * Builds, ages and reconciles records of what each friend believes about a pair's relationship,
 * and plans private exchanges that can later correct or reinforce those beliefs. Records come from
 * social-world candidates, profile-scene feedback or lived episodes, and each expires a fixed time
 * after it is observed. appendSocialPerceptionRecords merges new records into a bounded,
 * deduplicated list after fading and pruning old ones. The reconcileSocialBeliefs overloads first
 * fade stale records, then adjust the beliefs of observers outside a pair when new visible text
 * arrives. advancePrivateBeliefExchanges plans at most one exchange per global cooldown, and
 * resolvePrivateBeliefExchange completes one exchange and applies it to its source record.
 */
package cn.fenririx.confession.android.data

import java.util.concurrent.TimeUnit
import kotlin.math.max

/**
 * Every record built in this file sets expiresAtMillis to observedAtMillis plus this value (14
 * days).
 */
private val socialPerceptionRetentionMillis = TimeUnit.DAYS.toMillis(14)
/**
 * Minimum gap between two newly planned private exchanges; a later time check compares against
 * this.
 */
private val privateBeliefGlobalCooldownMillis = TimeUnit.HOURS.toMillis(10)
/**
 * Candidate overload. Each observer gets one record, and Chinese and English summaries are built
 * from the same observer name, pair name, access and valence.
 */
fun createSocialPerceptionRecords(
    candidate: SocialWorldCandidate,
    eventType: SocialGraphEventType,
    salience: Int,
    members: List<Friend>,
    responderId: String,
    sourceEpisodeId: String?,
    nowMillis: Long
): List<SocialPerceptionRecord> {
    val valence = socialPerceptionValence(eventType)
    val groupMemberIds = members.map { it.id }.toSet()
    // The actor, target, witness and responder come first, then the group members, and distinct
    // keeps the first occurrence of each id. A null actor, target or witness is dropped by
    // listOfNotNull.
    val observers = listOfNotNull(candidate.actorId, candidate.targetId, candidate.witnessId, responderId)
        .plus(members.map { it.id })
        .distinct()
    return observers.mapNotNull { observerId ->
        val isPairMember = socialPairContains(candidate.pairKey, observerId)
        // An observer is dropped only when members is non-empty and the observer is neither a
        // member, in the pair, the witness nor the responder. Example: an actor who is outside
        // both the pair and members is skipped, while with an empty members list every observer is
        // kept.
        if (members.isNotEmpty() && observerId !in groupMemberIds && !isPairMember &&
            observerId != candidate.witnessId && observerId != responderId
        ) return@mapNotNull null
        // Order of cases matters: a pair member who is also the witness or responder gets Direct,
        // not Witnessed.
        val access = when {
            isPairMember -> SocialPerceptionAccess.Direct
            observerId == candidate.witnessId || observerId == responderId -> SocialPerceptionAccess.Witnessed
            else -> SocialPerceptionAccess.Overheard
        }
        val metrics = socialPerceptionMetrics(
            access = access,
            valence = valence,
            salience = salience
        )
        SocialPerceptionRecord(
            observerId = observerId,
            pairKey = candidate.pairKey,
            access = access,
            valence = valence,
            confidence = metrics.confidence,
            concern = metrics.concern,
            misreadRisk = metrics.misreadRisk,
            sourceEpisodeId = sourceEpisodeId,
            sourceCandidateId = candidate.id,
            summaryZh = socialPerceptionSummary(
                observerName = friendName(observerId, members),
                pairName = socialPerceptionPairName(candidate.pairKey, members),
                access = access,
                valence = valence,
                isEnglish = false
            ),
            summaryEn = socialPerceptionSummary(
                observerName = friendName(observerId, members),
                pairName = socialPerceptionPairName(candidate.pairKey, members),
                access = access,
                valence = valence,
                isEnglish = true
            ),
            observedAtMillis = nowMillis,
            expiresAtMillis = nowMillis + socialPerceptionRetentionMillis
        )
    }
}
/**
 * Returns null for Neutral feedback. Otherwise it returns one Direct record for targetId, with
 * metrics derived from the clamped score. Example: with shouldIncreaseDebt and score 30, the
 * result is Tense with confidence max(55,30)=55, concern max(58,30)=58 and misreadRisk
 * max(42,100-15)=85. Without debt and with score 90, the result is Supportive with confidence 90,
 * concern max(18,10)=18 and misreadRisk max(12,48-30)=18.
 */
fun createProfileScenePerceptionRecord(
    candidate: SocialWorldCandidate,
    feedback: ProfileSceneFeedback,
    targetId: String,
    sourceEpisodeId: String?,
    nowMillis: Long = System.currentTimeMillis()
): SocialPerceptionRecord? {
    if (feedback.kind == ProfileSceneFeedbackKind.Neutral) return null
    val score = feedback.score.coerceIn(0, 100)
    val valence = if (feedback.shouldIncreaseDebt) SocialPerceptionValence.Tense else SocialPerceptionValence.Supportive
    return SocialPerceptionRecord(
        observerId = targetId,
        pairKey = candidate.pairKey,
        access = SocialPerceptionAccess.Direct,
        valence = valence,
        confidence = max(55, score).coerceIn(0, 100),
        concern = (if (feedback.shouldIncreaseDebt) max(58, score) else max(18, 100 - score)).coerceIn(0, 100),
        misreadRisk = (if (feedback.shouldIncreaseDebt) max(42, 100 - score / 2) else max(12, 48 - score / 3)).coerceIn(0, 100),
        sourceEpisodeId = sourceEpisodeId,
        sourceCandidateId = candidate.id,
        summaryZh = feedback.summaryZh,
        summaryEn = feedback.summaryEn,
        observedAtMillis = nowMillis,
        expiresAtMillis = nowMillis + socialPerceptionRetentionMillis
    )
}
/**
 * Episode overload. Only observers inside the episode's pair are kept, so every record is Direct,
 * shares the same metrics and carries fixed summaries. Observers outside the pair produce nothing.
 */
fun createSocialPerceptionRecords(
    episode: RelationshipEpisode,
    observerIds: List<String>,
    sourceCandidateId: String? = null,
    nowMillis: Long = System.currentTimeMillis()
): List<SocialPerceptionRecord> {
    val valence = socialPerceptionValence(episode.eventType)
    // An empty result follows when no observer id belongs to episode.pairKey.
    return observerIds
        .filter { socialPairContains(episode.pairKey, it) }
        .distinct()
        .map { observerId ->
            val metrics = socialPerceptionMetrics(
                access = SocialPerceptionAccess.Direct,
                valence = valence,
                salience = episode.salience
            )
            SocialPerceptionRecord(
                observerId = observerId,
                pairKey = episode.pairKey,
                access = SocialPerceptionAccess.Direct,
                valence = valence,
                confidence = metrics.confidence,
                concern = metrics.concern,
                misreadRisk = metrics.misreadRisk,
                sourceEpisodeId = episode.id,
                sourceCandidateId = sourceCandidateId,
                summaryZh = "这次互动是当事人直接经历到的片段。",
                summaryEn = "This was a direct lived exchange within this pair.",
                observedAtMillis = nowMillis,
                expiresAtMillis = nowMillis + socialPerceptionRetentionMillis
            )
        }
}
/**
 * Existing records are faded first. Records whose expiry is at or before nowMillis are then
 * dropped, while records with a null expiry are kept.
 */
fun appendSocialPerceptionRecords(
    existing: List<SocialPerceptionRecord>,
    newRecords: List<SocialPerceptionRecord>,
    nowMillis: Long = System.currentTimeMillis(),
    limit: Int = 120
): List<SocialPerceptionRecord> {
    val reconciled = reconcileSocialBeliefs(existing, nowMillis)
        .filterNot { it.expiresAtMillis != null && it.expiresAtMillis <= nowMillis }
    val seen = linkedSetOf<String>()
    // New records are placed ahead of existing ones, so on equal observedAtMillis the stable sort
    // keeps the new record first. The seen set then keeps only the first, newest record per key.
    // The key falls back from candidate id to episode id to the timestamp. The result holds at
    // least one record when any remain, even if limit is zero or negative.
    return (newRecords + reconciled)
        .sortedByDescending { it.observedAtMillis }
        .filter { record ->
            seen.add("${record.observerId}|${record.pairKey}|${record.sourceCandidateId ?: record.sourceEpisodeId ?: record.observedAtMillis}")
        }
        .take(limit.coerceAtLeast(1))
}
/**
 * Fading only rewrites fields: the record stays in the list. Concern is capped at 20, misreadRisk
 * is raised to at least 70, and a null revision count counts as 0 before it is incremented.
 */
fun reconcileSocialBeliefs(
    records: List<SocialPerceptionRecord>,
    nowMillis: Long = System.currentTimeMillis()
): List<SocialPerceptionRecord> {
    return records.map { record ->
        if (shouldFadeSocialBelief(record, nowMillis)) {
            record.copy(
                beliefStatus = SocialBeliefStatus.Faded,
                concern = record.concern.coerceAtMost(20),
                misreadRisk = record.misreadRisk.coerceAtLeast(70),
                beliefRevisionCount = (record.beliefRevisionCount ?: 0) + 1,
                reconciledAtMillis = nowMillis,
                beliefReasonZh = "这个线索时间太久、置信度太低，已经淡出当前判断。",
                beliefReasonEn = "This cue is old and uncertain, so it has faded out of the current read."
            )
        } else {
            record
        }
    }
}
/**
 * Text-driven overload. After fading, only non-faded records for this pairKey are touched, and
 * only when their observer is outside the pair and is neither the actor nor the target. Those
 * onlookers are the ones whose read can be confirmed or contradicted.
 */
fun reconcileSocialBeliefs(
    records: List<SocialPerceptionRecord>,
    pairKey: String,
    eventType: SocialGraphEventType,
    visibleText: String,
    actorId: String,
    targetId: String,
    members: List<Friend>,
    nowMillis: Long = System.currentTimeMillis()
): List<SocialPerceptionRecord> {
    val participantIds = setOf(actorId, targetId)
    val newValence = socialPerceptionValence(eventType)
    return reconcileSocialBeliefs(records, nowMillis).map { record ->
        if (record.pairKey != pairKey || record.beliefStatus == SocialBeliefStatus.Faded) {
            return@map record
        }
        if (socialPairContains(pairKey, record.observerId) || record.observerId in participantIds) {
            return@map record
        }
        when {
            // Correction is tested before reinforcement, so a record that satisfies both is marked
            // Corrected.
            shouldCorrectSocialBelief(record, newValence, visibleText) ->
                reconciledSocialBeliefRecord(record, SocialBeliefStatus.Corrected, newValence, members, nowMillis)
            shouldReinforceSocialBelief(record, newValence, visibleText) ->
                reconciledSocialBeliefRecord(record, SocialBeliefStatus.Reinforced, newValence, members, nowMillis)
            else -> record
        }
    }
}
/**
 * Applies to exactly one record, the one whose id, observer and pair all match the exchange and
 * which is not faded. Every other record passes through after fading.
 */
fun applyPrivateBeliefExchangeToRecords(
    exchange: PrivateBeliefExchange,
    records: List<SocialPerceptionRecord>,
    visibleText: String,
    friends: List<Friend>,
    nowMillis: Long = System.currentTimeMillis()
): List<SocialPerceptionRecord> {
    val resolvedValence = if (socialBeliefVisibleTextSuggestsFriction(visibleText)) {
        SocialPerceptionValence.Tense
    } else {
        SocialPerceptionValence.Supportive
    }
    return reconcileSocialBeliefs(records, nowMillis).map { record ->
        if (record.id != exchange.sourcePerceptionId ||
            record.observerId != exchange.observerId ||
            record.pairKey != exchange.pairKey ||
            record.beliefStatus == SocialBeliefStatus.Faded
        ) {
            return@map record
        }
        when {
            // A correction always sets the valence to Supportive, whatever resolvedValence is.
            shouldCorrectSocialBelief(record, resolvedValence, visibleText) ->
                privatelyReconciledSocialBeliefRecord(record, exchange, SocialBeliefStatus.Corrected, SocialPerceptionValence.Supportive, friends, nowMillis)
            // Friction in the text forces the Reinforced branch with a Tense valence even when
            // shouldReinforceSocialBelief is false.
            shouldReinforceSocialBelief(record, resolvedValence, visibleText) ||
                resolvedValence == SocialPerceptionValence.Tense ->
                privatelyReconciledSocialBeliefRecord(record, exchange, SocialBeliefStatus.Reinforced, resolvedValence, friends, nowMillis)
            else -> record
        }
    }
}
/**
 * Existing exchanges are normalized against the current friend ids first. A new exchange is
 * planned only when fewer than 8 remain and the cooldown has passed. Example: with
 * lastExchangeAtMillis at 0, nowMillis at 9 hours skips planning, while 10 hours allows it.
 */
fun advancePrivateBeliefExchanges(
    records: List<SocialPerceptionRecord>,
    friends: List<Friend>,
    exchanges: List<PrivateBeliefExchange>,
    lastExchangeAtMillis: Long?,
    nowMillis: Long = System.currentTimeMillis()
): PrivateBeliefExchangeAdvanceResult {
    val validFriendIds = friends.map { it.id }.toSet()
    val acceptedExchanges = privateBeliefNormalizedExchanges(
        exchanges = exchanges,
        friendIds = validFriendIds,
        nowMillis = nowMillis
    ).toMutableList()
    val newExchanges = mutableListOf<PrivateBeliefExchange>()
    // The cooldown timestamp moves to nowMillis only when an exchange is actually planned.
    // Otherwise the caller gets back the same value it passed in.
    var nextGlobalCooldownAt = lastExchangeAtMillis
    if (acceptedExchanges.size < 8 &&
        (lastExchangeAtMillis == null || nowMillis - lastExchangeAtMillis >= privateBeliefGlobalCooldownMillis)
    ) {
        val planned = privateBeliefPlannedExchange(records, friends, acceptedExchanges, nowMillis)
        if (planned != null) {
            acceptedExchanges.add(0, planned)
            newExchanges.add(planned)
            nextGlobalCooldownAt = nowMillis
        }
    }
    // The earliest notBeforeMillis comes first and a higher score breaks ties. Capping at 8 can
    // drop an exchange that was just planned if its notBeforeMillis sorts it last, yet that
    // exchange still appears in newExchanges.
    val normalized = acceptedExchanges
        .sortedWith(compareBy<PrivateBeliefExchange> { it.notBeforeMillis }.thenByDescending { it.score })
        .take(8)
    return PrivateBeliefExchangeAdvanceResult(
        exchanges = normalized,
        newExchanges = newExchanges,
        lastExchangeAtMillis = nextGlobalCooldownAt
    )
}
fun resolvePrivateBeliefExchange(
    exchange: PrivateBeliefExchange,
    records: List<SocialPerceptionRecord>,
    visibleText: String,
    friends: List<Friend>,
    nowMillis: Long = System.currentTimeMillis()
): PrivateBeliefExchangeResolutionResult {
    // The completed copy, not the incoming exchange, is passed on and returned, so the caller
    // should store the exchange from the result.
    val realized = exchange.copy(
        status = PrivateBeliefExchangeStatus.Completed,
        resolvedAtMillis = nowMillis
    )
    val reconciledRecords = applyPrivateBeliefExchangeToRecords(
        exchange = realized,
        records = records,
        visibleText = visibleText,
        friends = friends,
        nowMillis = nowMillis
    )
    return PrivateBeliefExchangeResolutionResult(
        exchange = realized,
        records = reconciledRecords
    )
}
