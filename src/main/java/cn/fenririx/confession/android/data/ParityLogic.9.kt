/*
 * Checks whether a friend's visible text oversteps a private disclosure boundary that another
 * friend set for them, and turns those boundaries into bilingual prompt context.
 * trustDisclosureBoundaryContext lists the boundaries held by one recipient.
 * evaluateDisclosureConsequence runs keyword checks on the text against each boundary held by the
 * acting friend and keeps the worst match. From that match it builds an updated boundary; only for
 * over-disclosure does it also build an appraisal, a friction episode and a perception record.
 * Every function takes time as nowMillis and returns new copies instead of changing its inputs.
 */
package cn.fenririx.confession.android.data

import java.util.concurrent.TimeUnit

/**
 * Seven days in milliseconds (604,800,000). Completed exchanges measure it from completion time,
 * and expired exchanges measure it from creation time.
 */
private val privateBeliefCompletedRetentionMillis = TimeUnit.DAYS.toMillis(7)

// Drops exchanges whose participants are no longer friends or that are past retention, and marks
// exchanges past their expiry as expired.
private fun privateBeliefNormalizedExchanges(
    exchanges: List<PrivateBeliefExchange>,
    friendIds: Set<String>,
    nowMillis: Long
): List<PrivateBeliefExchange> = exchanges.mapNotNull { exchange ->
    val pair = socialWorldPairIds(exchange.pairKey)
    // A null pair means the pair key did not yield two ids. In that case, or when any of the four
    // ids is missing from friendIds, the exchange is dropped whatever its status.
    if (
        pair == null ||
        exchange.observerId !in friendIds ||
        exchange.counterpartId !in friendIds ||
        pair.first !in friendIds ||
        pair.second !in friendIds
    ) {
        null
    } else if (exchange.status == PrivateBeliefExchangeStatus.Completed) {
        // When the completion time is missing, the creation time is used instead. An exchange
        // completed eight days before nowMillis is dropped, and one completed six days before is
        // kept.
        val completedAt = exchange.completedAtMillis ?: exchange.createdAtMillis
        exchange.takeIf { nowMillis - completedAt <= privateBeliefCompletedRetentionMillis }
    } else if (exchange.expiresAtMillis <= nowMillis) {
        // For these exchanges retention counts from creation, not from expiry. One created three
        // days ago that expired yesterday is kept and marked Expired, while one created ten days
        // ago is dropped.
        if (nowMillis - exchange.createdAtMillis <= privateBeliefCompletedRetentionMillis) {
            exchange.copy(status = PrivateBeliefExchangeStatus.Expired)
        } else {
            null
        }
    } else {
        exchange
    }
}

fun trustDisclosureBoundaryContext(
    friend: Friend,
    boundaries: Map<String, TrustDisclosureBoundary>,
    friends: List<Friend>,
    isEnglish: Boolean,
    limit: Int = 2
): String {
    // The most permissive allowed disclosure by trustDisclosureRank comes first, and ties go to
    // the most recent update. A limit of zero or below still yields one line.
    val relevant = boundaries.values
        .filter { it.recipientId == friend.id }
        .sortedWith(
            compareByDescending<TrustDisclosureBoundary> { trustDisclosureRank(it.allowedDisclosure) }
                .thenByDescending { it.lastUpdatedAtMillis }
        )
        .take(limit.coerceAtLeast(1))
    // The empty string tells callers there is no boundary section to add for this friend.
    if (relevant.isEmpty()) return ""
    val lines = relevant.map { boundary ->
        val source = friendName(boundary.sourceId, friends)
        // A non-blank prompt cue is preferred, with the summary as the fallback. The Chinese
        // branch applies the same rule to its own fields.
        val cue = if (isEnglish) boundary.promptCueEn.takeIf { it.isNotBlank() } ?: boundary.summaryEn
        else boundary.promptCueZh.takeIf { it.isNotBlank() } ?: boundary.summaryZh
        if (isEnglish) {
            "- With $source: $cue"
        } else {
            "- 和 $source：$cue"
        }
    }
    return if (isEnglish) {
        "${friend.name}'s private disclosure boundaries:\n${lines.joinToString("\n")}\n" +
            "Use these as trust limits. Do not quote private dialogue or reveal private mechanics."
    } else {
        "${friend.name} 的私聊披露边界：\n${lines.joinToString("\n")}\n" +
            "只把这些当作信任边界。不要引用私聊原话，也不要说出私聊机制。"
    }
}

/**
 * Returns null when the trimmed text is empty, when there are no boundaries, or when no boundary
 * whose recipient is actorId has its source named in the text.
 */
fun evaluateDisclosureConsequence(
    actorId: String,
    visibleText: String,
    channel: SocialGraphChannel,
    visibility: RelationshipVisibility,
    disclosureBoundaries: Map<String, TrustDisclosureBoundary>,
    friends: List<Friend>,
    sourceCandidateId: String? = null,
    nowMillis: Long = System.currentTimeMillis()
): DisclosureConsequenceEvaluation? {
    val text = visibleText.trim()
    if (text.isEmpty() || disclosureBoundaries.isEmpty()) return null
    // Only boundaries held by the actor are considered. A boundary drops out here when
    // observedDisclosure finds no mention of its source.
    val match = disclosureBoundaries.values
        .mapNotNull { boundary ->
            if (boundary.recipientId != actorId) return@mapNotNull null
            val observed = observedDisclosure(text, boundary, friends) ?: return@mapNotNull null
            DisclosureConsequenceMatch(
                boundary = boundary,
                observed = observed,
                revealsPrivateMechanics = textRevealsPrivateMechanics(text, boundary, friends)
            )
        }
        .sortedWith(
            compareByDescending<DisclosureConsequenceMatch> {
                // Matches that count as over-disclosure sort first, then the higher observed
                // level, then the newest update. As a result, a violation outranks a newer match
                // that kept within its limit.
                it.revealsPrivateMechanics ||
                    trustDisclosureRank(it.observed) > trustDisclosureRank(it.boundary.allowedDisclosure)
            }
                .thenByDescending { trustDisclosureRank(it.observed) }
                .thenByDescending { it.boundary.lastUpdatedAtMillis }
        )
        .firstOrNull() ?: return null

    // The same rule as the first sort key, applied again to the chosen match so the kind agrees
    // with the ordering.
    val overDisclosure = match.revealsPrivateMechanics ||
        trustDisclosureRank(match.observed) > trustDisclosureRank(match.boundary.allowedDisclosure)
    // Text such as "Sam said privately…" reveals mechanics, so it is OverDisclosure. Text that
    // only names Sam is observed as OkayToHint; if that rank does not exceed the allowed rank, the
    // kind is SoftHint. A relay observed within an allowed relay is RespectedBoundary.
    val kind = when {
        overDisclosure -> DisclosureConsequenceKind.OverDisclosure
        match.observed == PrivateBeliefDialogueDisclosure.OkayToHint -> DisclosureConsequenceKind.SoftHint
        else -> DisclosureConsequenceKind.RespectedBoundary
    }
    val updatedBoundary = boundaryAfterDisclosureConsequence(
        boundary = match.boundary,
        observedDisclosure = match.observed,
        kind = kind,
        friends = friends,
        nowMillis = nowMillis
    )
    // The appraisal is null unless the kind is OverDisclosure, which leaves the episode and
    // perception null too. The boundary is still updated for every kind.
    val appraisal = appraisalForDisclosureConsequence(kind, visibility)
    val episode = appraisal?.let {
        // The episode points from the actor to the boundary's source, uses the appraisal's
        // visibility and carries a fixed confidence of 84.
        RelationshipEpisode(
            pairKey = match.boundary.pairKey,
            actorId = actorId,
            targetId = match.boundary.sourceId,
            channel = channel,
            eventType = SocialGraphEventType.Friction,
            visibility = it.visibility,
            perceivedIntent = it.perceivedIntent,
            emotionalTone = it.emotionalTone,
            audiencePressure = it.audiencePressure,
            reciprocitySignal = it.reciprocitySignal,
            faceRisk = it.faceRisk,
            repairOpportunity = it.repairOpportunity,
            delta = it.delta,
            confidence = 84,
            createdAtMillis = nowMillis
        )
    }
    // The perception record needs the episode id, so it can only be built after the episode.
    val perception = episode?.let {
        perceptionRecordForDisclosureConsequence(
            boundary = match.boundary,
            episodeId = it.id,
            sourceCandidateId = sourceCandidateId,
            friends = friends,
            nowMillis = nowMillis
        )
    }
    val summary = disclosureConsequenceSummary(match.boundary, kind, friends)
    // candidateToAddId passes sourceCandidateId through unchanged, whatever the kind.
    return DisclosureConsequenceEvaluation(
        boundary = match.boundary,
        observedDisclosure = match.observed,
        kind = kind,
        updatedBoundary = updatedBoundary,
        appraisal = appraisal,
        episode = episode,
        perception = perception,
        candidateToAddId = sourceCandidateId,
        summaryZh = summary.first,
        summaryEn = summary.second
    )
}

/**
 * Returns null when the source is not named. Mentioning private mechanics or repair intent is read
 * as a relay; any other mention is read as a hint.
 */
private fun observedDisclosure(
    text: String,
    boundary: TrustDisclosureBoundary,
    friends: List<Friend>
): PrivateBeliefDialogueDisclosure? {
    if (!textReferencesSource(text, boundary, friends)) return null
    return if (textRevealsPrivateMechanics(text, boundary, friends) || textRelaysRepairIntent(text)) {
        PrivateBeliefDialogueDisclosure.OkayToRelay
    } else {
        PrivateBeliefDialogueDisclosure.OkayToHint
    }
}

private fun textReferencesSource(
    text: String,
    boundary: TrustDisclosureBoundary,
    friends: List<Friend>
): Boolean {
    val normalized = text.lowercase()
    val sourceName = friendName(boundary.sourceId, friends)
    // The tokens are the full name and its first word, and one-character tokens are dropped so
    // they never match. The check is a plain substring test, so a name inside a longer word also
    // counts.
    val tokens = listOf(sourceName, sourceName.split(" ").firstOrNull())
        .mapNotNull { it?.trim()?.lowercase() }
        .filter { it.length > 1 }
    return tokens.any { normalized.contains(it) }
}

private fun textRevealsPrivateMechanics(
    text: String,
    boundary: TrustDisclosureBoundary,
    friends: List<Friend>
): Boolean {
    val normalized = text.lowercase()
    // The name is lowercased so the name-based phrases can match the lowercased text. The Chinese
    // name phrases need a space between the name and the verb.
    val sourceName = friendName(boundary.sourceId, friends).lowercase()
    val first = sourceName.split(" ").firstOrNull() ?: sourceName
    // Generic phrases such as "privately" or "私聊" match even when the source's name is absent from
    // the text.
    return listOf(
        "privately",
        "private dialogue",
        "private chat",
        "private check",
        "checked with $sourceName",
        "checked with $first",
        "$sourceName told me",
        "$first told me",
        "$sourceName said privately",
        "$first said privately",
        "between us",
        "dm'd me",
        "dmed me",
        "私下",
        "私聊",
        "单独聊",
        "原话",
        "$sourceName 跟我说",
        "$first 跟我说",
        "$sourceName 和我说",
        "$first 和我说"
    ).any(normalized::contains)
}

/**
 * A substring check against a fixed list, so "repair" also matches "repairs" or "repaired".
 */
private fun textRelaysRepairIntent(text: String): Boolean {
    val normalized = text.lowercase()
    return listOf(
        "trying to",
        "meant to",
        "didn't mean",
        "repair",
        "patch",
        "soften",
        "softened",
        "not make it worse",
        "补救",
        "缓和",
        "不是故意",
        "想修复"
    ).any(normalized::contains)
}

private fun boundaryAfterDisclosureConsequence(
    boundary: TrustDisclosureBoundary,
    observedDisclosure: PrivateBeliefDialogueDisclosure,
    kind: DisclosureConsequenceKind,
    friends: List<Friend>,
    nowMillis: Long
): TrustDisclosureBoundary {
    val overDisclosure = kind == DisclosureConsequenceKind.OverDisclosure
    // Over-disclosure tightens the boundary to PrivateOnly; otherwise the allowed level stays as
    // it was. The summary and cue text are regenerated for whichever level results.
    val disclosure = if (overDisclosure) PrivateBeliefDialogueDisclosure.PrivateOnly else boundary.allowedDisclosure
    val copy = trustDisclosureCopy(boundary.sourceId, boundary.recipientId, disclosure, friends)
    // Both scores are clamped to the range 0 to 100. With trust 10 and leak risk 90, an
    // over-disclosure gives trust 0 instead of -4 and leak risk 100 instead of 110. Any other kind
    // adds 4 to trust and subtracts 5 from leak risk.
    return boundary.copy(
        trustScore = (boundary.trustScore + if (overDisclosure) -14 else 4).coerceIn(0, 100),
        leakRisk = (boundary.leakRisk + if (overDisclosure) 20 else -5).coerceIn(0, 100),
        allowedDisclosure = disclosure,
        privateOnlyCount = boundary.privateOnlyCount + if (overDisclosure) 1 else 0,
        hintAllowedCount = boundary.hintAllowedCount + if (!overDisclosure && observedDisclosure == PrivateBeliefDialogueDisclosure.OkayToHint) 1 else 0,
        relayAllowedCount = boundary.relayAllowedCount + if (!overDisclosure && observedDisclosure == PrivateBeliefDialogueDisclosure.OkayToRelay) 1 else 0,
        lastUpdatedAtMillis = nowMillis,
        outcome = when {
            // The outcome follows the kind first, and then the observed level: a relay that stayed
            // within bounds records RepairRelayed, and a hint records Clarified.
            overDisclosure -> PrivateBeliefDialogueOutcome.ReinforcedConcern
            observedDisclosure == PrivateBeliefDialogueDisclosure.OkayToRelay -> PrivateBeliefDialogueOutcome.RepairRelayed
            else -> PrivateBeliefDialogueOutcome.Clarified
        },
        summaryZh = copy.zh,
        summaryEn = copy.en,
        promptCueZh = copy.promptZh,
        promptCueEn = copy.promptEn
    )
}

private fun appraisalForDisclosureConsequence(
    kind: DisclosureConsequenceKind,
    visibility: RelationshipVisibility
): SocialAppraisal? {
    if (kind != DisclosureConsequenceKind.OverDisclosure) return null
    // The weight is 72 for group rooms and moment audiences, where more people saw the text, and
    // 42 otherwise. It sets audiencePressure and, through integer division by 12, a relationEnergy
    // of 6 or 3.
    val weight = if (
        visibility == RelationshipVisibility.GroupRoom ||
        visibility == RelationshipVisibility.MomentAudience
    ) {
        72
    } else {
        42
    }
    return SocialAppraisal(
        visibility = visibility,
        perceivedIntent = "over-disclosure",
        emotionalTone = "exposed and uneasy",
        audiencePressure = weight,
        reciprocitySignal = -24,
        faceRisk = 84,
        repairOpportunity = 66,
        delta = SocialRelationDelta(
            warmth = -3,
            trust = -7,
            tension = 8,
            recentInteraction = 1,
            repairCredit = -2,
            relationEnergy = weight / 12,
            emotionalDebt = -3,
            observedWeight = 33
        ),
        publicNoticeShouldFollow = true,
        reason = "Public text exceeded a private disclosure boundary."
    )
}

/**
 * The observer is the boundary's source, recorded as having witnessed the actor over-share. Both
 * summaries name the source and the recipient.
 */
private fun perceptionRecordForDisclosureConsequence(
    boundary: TrustDisclosureBoundary,
    episodeId: String,
    sourceCandidateId: String?,
    friends: List<Friend>,
    nowMillis: Long
): SocialPerceptionRecord {
    val source = friendName(boundary.sourceId, friends)
    val actor = friendName(boundary.recipientId, friends)
    return SocialPerceptionRecord(
        observerId = boundary.sourceId,
        relationPairKey = boundary.pairKey,
        access = SocialPerceptionAccess.Witnessed,
        valence = SocialPerceptionValence.Tense,
        importance = 84,
        confidence = 78,
        ambiguity = 16,
        sourceEpisodeId = episodeId,
        sourceCandidateId = sourceCandidateId,
        summaryZh = "$source 看到 $actor 把私下边界说得太明，信任变得更谨慎。",
        summaryEn = "$source noticed $actor over-share private context in public, making trust more cautious.",
        createdAtMillis = nowMillis,
        beliefStatus = SocialBeliefStatus.Reinforced
    )
}
