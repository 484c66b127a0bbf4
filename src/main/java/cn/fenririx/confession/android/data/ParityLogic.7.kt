/*
 * Turns one due private belief exchange between friends into a completed dialogue, and from it
 * derives updated perception records, a relationship episode and a trust disclosure boundary. It
 * also builds prompt context strings from exchanges and perception records.
 * resolveDuePrivateBeliefExchanges picks the exchange and hands it to
 * realizePrivateBeliefExchange, which renders the dialogue twice: first without a boundary, so a
 * boundary can be derived from it, then again under that boundary. The context builders filter by
 * observer, expiry and status, and return an empty string when nothing qualifies. The private
 * helpers map event types to a valence and derive certainty metrics from access and salience.
 */
package cn.fenririx.confession.android.data

fun realizePrivateBeliefExchange(
    exchange: PrivateBeliefExchange,
    records: List<SocialPerceptionRecord>,
    relationAxes: Map<String, SocialRelationAxes>,
    friends: List<Friend>,
    disclosureBoundaries: Map<String, TrustDisclosureBoundary>,
    nowMillis: Long
): PrivateBeliefExchangeResolutionResult {
    // axes is null when the pair has no entry, and that null is passed on to the outcome and
    // dialogue helpers.
    val axes = relationAxes[exchange.pairKey]
    val outcome = privateBeliefDialogueOutcome(exchange, axes)
    // This first pass has no boundary, so its disclosure comes only from the outcome; it exists to
    // feed updatedTrustDisclosureBoundary.
    val initialDialogue = privateBeliefRealizedDialogue(
        exchange = exchange,
        axes = axes,
        friends = friends,
        outcome = outcome,
        disclosure = privateBeliefDialogueDisclosure(outcome),
        disclosureBoundary = null,
        nowMillis = nowMillis
    )
    val disclosureBoundary = updatedTrustDisclosureBoundary(
        exchange = exchange,
        dialogue = initialDialogue,
        boundaries = disclosureBoundaries,
        axes = axes,
        friends = friends,
        nowMillis = nowMillis
    )
    // The second pass keeps the same outcome. It uses the boundary's allowed disclosure when a
    // boundary comes back, otherwise the first pass's disclosure.
    val dialogue = privateBeliefRealizedDialogue(
        exchange = exchange,
        axes = axes,
        friends = friends,
        outcome = outcome,
        disclosure = disclosureBoundary?.allowedDisclosure ?: initialDialogue.disclosure,
        disclosureBoundary = disclosureBoundary,
        nowMillis = nowMillis
    )
    // Marking the exchange Completed keeps later resolve calls from picking it again, since they
    // only take Pending exchanges.
    val updated = exchange.copy(
        status = PrivateBeliefExchangeStatus.Completed,
        resolvedAtMillis = nowMillis,
        summaryZh = dialogue.summaryZh,
        summaryEn = dialogue.summaryEn,
        promptCueZh = dialogue.cueZh,
        promptCueEn = dialogue.cueEn,
        dialogue = dialogue
    )
    // Records and the episode are built from the completed copy, so they see its resolved time and
    // final dialogue.
    return PrivateBeliefExchangeResolutionResult(
        exchange = updated,
        records = applyPrivateBeliefExchangeToRecords(
            exchange = updated,
            records = records,
            visibleText = privateBeliefResolutionText(dialogue.outcome),
            friends = friends,
            nowMillis = nowMillis
        ),
        episode = privateBeliefRelationshipEpisode(
            exchange = updated,
            dialogue = dialogue,
            nowMillis = nowMillis
        ),
        disclosureBoundary = disclosureBoundary
    )
}

/**
 * Resolves at most one exchange per call and normalizes the whole list against current friend ids
 * either way.
 */
fun resolveDuePrivateBeliefExchanges(
    exchanges: List<PrivateBeliefExchange>,
    records: List<SocialPerceptionRecord>,
    relationAxes: Map<String, SocialRelationAxes>,
    friends: List<Friend>,
    disclosureBoundaries: Map<String, TrustDisclosureBoundary> = emptyMap(),
    nowMillis: Long = System.currentTimeMillis()
): PrivateBeliefExchangeDueResolutionResult {
    // Due means Pending and inside the window from notBeforeMillis inclusive to expiresAtMillis
    // exclusive. Highest score wins, and ties go to the earliest created: with two exchanges at
    // score 70 created at 5 and at 3, the one created at 3 is chosen.
    val due = exchanges
        .filter { it.status == PrivateBeliefExchangeStatus.Pending }
        .filter { it.notBeforeMillis <= nowMillis && it.expiresAtMillis > nowMillis }
        .sortedWith(compareByDescending<PrivateBeliefExchange> { it.score }.thenBy { it.createdAtMillis })
        .firstOrNull()
    val friendIds = friends.map { it.id }.toSet()
    // Even with nothing due, exchanges are still normalized, while records and boundaries are
    // returned unchanged.
    if (due == null) {
        return PrivateBeliefExchangeDueResolutionResult(
            exchanges = privateBeliefNormalizedExchanges(exchanges, friendIds, nowMillis),
            records = records,
            disclosureBoundaries = disclosureBoundaries
        )
    }
    val result = realizePrivateBeliefExchange(
        exchange = due,
        records = records,
        relationAxes = relationAxes,
        friends = friends,
        disclosureBoundaries = disclosureBoundaries,
        nowMillis = nowMillis
    )
    // Replacement matches by id, so every item sharing the due id gets the completed exchange.
    val updatedExchanges = exchanges.map { item -> if (item.id == due.id) result.exchange else item }
    // The boundary is stored under its storageKey, overwriting any earlier entry with that key.
    val updatedBoundaries = result.disclosureBoundary?.let { boundary ->
        disclosureBoundaries + (boundary.storageKey to boundary)
    } ?: disclosureBoundaries
    // episodes holds zero or one entry.
    return PrivateBeliefExchangeDueResolutionResult(
        exchanges = privateBeliefNormalizedExchanges(updatedExchanges, friendIds, nowMillis),
        records = result.records,
        episodes = listOfNotNull(result.episode),
        disclosureBoundaries = updatedBoundaries
    )
}

/**
 * Builds a prompt block from this observer's unexpired Pending or Completed exchanges, or returns
 * an empty string when none qualify.
 */
fun privateBeliefExchangeContext(
    observer: Friend,
    exchanges: List<PrivateBeliefExchange>,
    friends: List<Friend>,
    isEnglish: Boolean,
    nowMillis: Long = System.currentTimeMillis(),
    limit: Int = 1
): String {
    // Completed exchanges sort ahead of Pending ones, then newest first. A limit of zero or less
    // still takes one item.
    val items = exchanges
        .filter { it.observerId == observer.id && it.expiresAtMillis > nowMillis }
        .filter { it.status == PrivateBeliefExchangeStatus.Pending || it.status == PrivateBeliefExchangeStatus.Completed }
        .sortedWith(
            compareByDescending<PrivateBeliefExchange> { it.status == PrivateBeliefExchangeStatus.Completed }
                .thenByDescending { it.createdAtMillis }
        )
        .take(limit.coerceAtLeast(1))
    if (items.isEmpty()) return ""
    val body = items.joinToString("\n") { exchange ->
        val pair = socialPerceptionPairName(exchange.pairKey, friends)
        val other = friendName(exchange.counterpartId, friends)
        // The cue falls back to the summary in the same language when it is blank.
        val cue = if (isEnglish) exchange.promptCueEn.ifBlank { exchange.summaryEn } else exchange.promptCueZh.ifBlank { exchange.summaryZh }
        if (isEnglish) {
            "- $pair, with $other: $cue. Treat this private check as subjective context, not fact."
        } else {
            "- $pair，和 $other：$cue。把这次私下确认当作主观上下文，不要当作事实全貌。"
        }
    }
    return if (isEnglish) {
        "${observer.name}'s private check context:\n$body\nLet it affect caution and timing only. Do not reveal private exchange mechanics."
    } else {
        "${observer.name} 的私下确认上下文：\n$body\n只让它影响谨慎程度和接话时机。不要说出私下交换机制。"
    }
}

/**
 * Builds a prompt block from the observer's freshest perception records, or returns an empty
 * string when none qualify.
 */
fun subjectiveSocialContext(
    observer: Friend,
    records: List<SocialPerceptionRecord>,
    friends: List<Friend>,
    isEnglish: Boolean,
    nowMillis: Long = System.currentTimeMillis(),
    limit: Int = 2
): String {
    // Records with no expiry are kept, Faded beliefs are dropped, and the newest observation comes
    // first.
    val items = records
        .filter { it.observerId == observer.id }
        .filter { it.expiresAtMillis == null || it.expiresAtMillis > nowMillis }
        .filter { it.beliefStatus != SocialBeliefStatus.Faded }
        .sortedByDescending { it.observedAtMillis }
        .take(limit.coerceAtLeast(1))
    if (items.isEmpty()) return ""
    val body = items.joinToString("\n") { record ->
        val pair = socialPerceptionPairName(record.pairKey, friends)
        // Corrected and Reinforced beliefs prefer a non-blank reconciliation summary and fall back
        // to the plain summary.
        val summary = if (record.beliefStatus == SocialBeliefStatus.Corrected || record.beliefStatus == SocialBeliefStatus.Reinforced) {
            if (isEnglish) record.reconciliationSummaryEn?.takeIf { it.isNotBlank() } ?: record.summaryEn
            else record.reconciliationSummaryZh?.takeIf { it.isNotBlank() } ?: record.summaryZh
        } else {
            if (isEnglish) record.summaryEn else record.summaryZh
        }
        val certainty = socialPerceptionCertainty(record, isEnglish)
        if (isEnglish) {
            "- $pair: $summary $certainty. Treat this as subjective perception, not fact."
        } else {
            "- $pair：$summary$certainty。把它当作主观感知，不要当作事实全貌。"
        }
    }
    return if (isEnglish) {
        "${observer.name} may have noticed (partial, not certain):\n$body\nLet this shape attention and timing only. Do not explain hidden relationship state or scores."
    } else {
        "${observer.name} 可能只注意到了这些片段（不是事实全貌）：\n$body\n只让它影响注意力和接话时机。不要解释隐藏关系状态或分数。"
    }
}

/**
 * The when is exhaustive, so a new event type must be mapped here before the code compiles.
 */
private fun socialPerceptionValence(eventType: SocialGraphEventType): SocialPerceptionValence {
    return when (eventType) {
        SocialGraphEventType.Banter -> SocialPerceptionValence.Playful
        SocialGraphEventType.Support -> SocialPerceptionValence.Supportive
        SocialGraphEventType.Agreement -> SocialPerceptionValence.Supportive
        SocialGraphEventType.Rivalry -> SocialPerceptionValence.Tense
        SocialGraphEventType.Friction -> SocialPerceptionValence.Tense
        SocialGraphEventType.Ambiguity -> SocialPerceptionValence.Ambiguous
    }
}

private fun socialPerceptionMetrics(
    access: SocialPerceptionAccess,
    valence: SocialPerceptionValence,
    salience: Int
): SocialPerceptionMetrics {
    // Salience is clamped to 0..100 before the integer divisions below.
    val clamped = salience.coerceIn(0, 100)
    // first is the base certainty and second is the base access confidence.
    val accessCertainty = when (access) {
        SocialPerceptionAccess.Direct -> 88 to 12
        SocialPerceptionAccess.Witnessed -> 58 to 34
        SocialPerceptionAccess.Overheard -> 44 to 50
        SocialPerceptionAccess.Inferred -> 36 to 58
    }
    // Integer division is used: Tense at salience 100 gives 62 + 20 = 82, and Supportive at 45
    // gives 28 + 4 = 32.
    val valenceUncertainty = when (valence) {
        SocialPerceptionValence.Supportive -> 28 + clamped / 10
        SocialPerceptionValence.Playful -> 24 + clamped / 12
        SocialPerceptionValence.Tense -> 62 + clamped / 5
        SocialPerceptionValence.Ambiguous -> 44 + clamped / 8
    }.coerceIn(0, 100)
    // Certainty caps at 96 and access confidence never drops below 4. Direct at salience 100 gives
    // 88 + 12 = 100, capped to 96, with confidence 12 - 4 = 8. Witnessed at 40 gives 58 + 5 = 63,
    // with confidence 34 - 1 = 33.
    return SocialPerceptionMetrics(
        certainty = (accessCertainty.first + clamped / 8).coerceIn(0, 96),
        uncertainty = valenceUncertainty,
        accessConfidence = (accessCertainty.second - clamped / 25).coerceAtLeast(4)
    )
}
