/*
 * Plans the next social-world candidate from the current friends, group chats, relation axes and
 * stored state. One path picks an active misunderstanding that is ready for repair, and the other
 * picks a non-stable relationship narrative that is ready to surface. Both paths filter by
 * cooldowns, existing candidates and relationship-arc permission, then score what remains, drop
 * scores under 54 and keep the highest. Each builds a SocialWorldCandidate whose request time is
 * now plus a delay and jitter, and whose expiry is 24 hours after that. The repair path also
 * returns the misunderstanding moved to Repairing, so the caller stores both together.
 */
package cn.fenririx.confession.android.data

import java.util.concurrent.TimeUnit

/**
 * Lifetime added to a candidate's target request time to get its expiry; 24 hours is 86,400,000
 * ms.
 */
private val socialWorldCandidateTtlMillis = TimeUnit.HOURS.toMillis(24)

// 修复波纹进会话/朋友圈前，再用“她喜欢怎样修复”压一下语气。
// 这里只改外显波纹的措辞和节奏，不改和解是否真的成立。
private fun socialWorldStyledRippleSummary(
    base: Pair<String, String>,
    targetSignal: SocialStylePlanningSignal,
): SocialWorldStyleSummary {
    // An unlearned target signal returns the base pair unchanged with blank narratives, which the
    // narrative path later drops when it joins the text.
    if (!targetSignal.isLearned) {
        return SocialWorldStyleSummary(
            summaryZh = base.first,
            summaryEn = base.second,
            narrativeZh = "",
            narrativeEn = "",
        )
    }
    // The when has no else branch, so any new SocialRepairPreference value needs its own branch
    // here. Every branch appends one style sentence to each base summary and passes the profile's
    // prompt cues through as the narrative text.
    val preference = targetSignal.profile.repairPreference
    return when (preference) {
        SocialRepairPreference.ClearWords -> SocialWorldStyleSummary(
            summaryZh = "${base.first} 互动可以更清楚一点，但保持生活化。",
            summaryEn = "${base.second} The beat can be a little clearer, while staying ordinary.",
            narrativeZh = targetSignal.profile.promptCueZh,
            narrativeEn = targetSignal.profile.promptCueEn,
        )
        SocialRepairPreference.ActionProof -> SocialWorldStyleSummary(
            summaryZh = "${base.first} 这次更适合带一点可见行动或兑现感。",
            summaryEn = "${base.second} This should lean toward visible follow-through rather than relationship explanation.",
            narrativeZh = targetSignal.profile.promptCueZh,
            narrativeEn = targetSignal.profile.promptCueEn,
        )
        SocialRepairPreference.GiveSpace -> SocialWorldStyleSummary(
            summaryZh = "${base.first} 互动要留白，不要逼对方接话。",
            summaryEn = "${base.second} Leave room in the beat and do not force the target to respond.",
            narrativeZh = targetSignal.profile.promptCueZh,
            narrativeEn = targetSignal.profile.promptCueEn,
        )
        SocialRepairPreference.SteadyPace -> SocialWorldStyleSummary(
            summaryZh = "${base.first} 节奏要慢，像关系自然沉淀出来的一小段。",
            summaryEn = "${base.second} Keep the pacing slow, like a small beat that has settled naturally.",
            narrativeZh = targetSignal.profile.promptCueZh,
            narrativeEn = targetSignal.profile.promptCueEn,
        )
    }
}

/**
 * Returns at most one repair attempt paired with its updated misunderstanding, or null when
 * nothing qualifies. The caller must persist both, because the Repairing status and
 * repairPromptedAtMillis are what stop the filter below from planning the same misunderstanding
 * again.
 */
private fun socialWorldRepairCandidate(
    friends: List<Friend>,
    groupChats: List<GroupChat>,
    relationAxes: Map<String, SocialRelationAxes>,
    misunderstandings: Map<String, SocialWorldMisunderstanding>,
    existingCandidates: List<SocialWorldCandidate>,
    arcs: Map<String, SocialRelationshipArc>,
    socialStyleProfiles: Map<String, SocialStyleProfile>,
    nowMillis: Long,
    tuningProfile: SocialCadenceTuningProfile,
): Pair<SocialWorldCandidate, SocialWorldMisunderstanding>? {
    // A misunderstanding is eligible only if it is Active, it is older than the tuning profile's
    // repair cooldown, it was never prompted, no RepairAttempt candidate already carries its key,
    // and the pair's arc allows a repair.
    val planningCandidates = misunderstandings.values
        .filter { misunderstanding ->
            misunderstanding.status == SocialWorldMisunderstandingStatus.Active &&
                nowMillis - misunderstanding.openedAtMillis >= repairCooldownMillis(tuningProfile) &&
                misunderstanding.repairPromptedAtMillis == null &&
                existingCandidates.none { candidate ->
                    candidate.misunderstandingKey == misunderstanding.key &&
                        candidate.kind == SocialWorldCandidateKind.RepairAttempt
                } &&
                relationshipArcAllowsCandidate(
                    kind = SocialWorldCandidateKind.RepairAttempt,
                    pairKey = misunderstanding.pairKey,
                    arcs = arcs,
                    nowMillis = nowMillis,
                )
        }
        .mapNotNull { misunderstanding ->
            val axes = relationAxes[misunderstanding.pairKey] ?: return@mapNotNull null
            // Missing axes, a missing actor or a missing target drop the misunderstanding silently
            // instead of failing the whole plan.
            val actor = friends.firstOrNull { it.id == misunderstanding.actorId } ?: return@mapNotNull null
            val target = friends.firstOrNull { it.id == misunderstanding.targetId } ?: return@mapNotNull null
            // Repair needs enough goodwill, with inclusive bounds. Trust 60, warmth 55 and tension
            // 40 pass. Trust 53 alone, or tension 59 alone, rejects the misunderstanding.
            if (axes.trust < 54 || axes.warmth < 50 || axes.tension > 58) return@mapNotNull null
            val placement = socialWorldSurfacePlacement(misunderstanding.pairKey, misunderstanding.witnessId, groupChats)
            val targetSignal = socialStylePlanningSignal(target, socialStyleProfiles, nowMillis)
            // When shouldDeferPublicRepair holds for this signal and placement, the
            // misunderstanding is skipped for this run but stays Active, so a later run can plan
            // it.
            if (shouldDeferPublicRepair(targetSignal, placement)) return@mapNotNull null
            SocialWorldRepairPlanningCandidate(
                misunderstanding = misunderstanding,
                actor = actor,
                target = target,
                targetSignal = targetSignal,
                placement = placement,
                score = socialWorldRepairPlanningScore(axes, targetSignal),
            )
        }
        .filter { it.score >= 54 }
        .sortedByDescending { it.score }
    // Only the top score is used. sortedByDescending is stable, so ties keep the iteration order
    // of the misunderstandings map.
    val planned = planningCandidates.firstOrNull() ?: return null
    val misunderstanding = planned.misunderstanding
    val actor = planned.actor
    val target = planned.target
    val placement = planned.placement
    // The request lands 45 minutes out plus socialWorldJitter, which is called with a 20-minute
    // range argument and keyed on the misunderstanding key with a repair suffix.
    val requestedAt = nowMillis + TimeUnit.MINUTES.toMillis(45) +
        socialWorldJitter("${misunderstanding.key}|repair", TimeUnit.MINUTES.toMillis(20))
    // Moving the misunderstanding to Repairing at planning time, rather than when the candidate
    // runs, is what the eligibility filter relies on to avoid a second repair plan.
    val updatedMisunderstanding = misunderstanding.copy(
        status = SocialWorldMisunderstandingStatus.Repairing,
        repairPromptedAtMillis = nowMillis,
        lastUpdatedAtMillis = nowMillis,
    )
    val styledSummary = socialWorldRepairPlanningSummary(actor.name, target.name, planned.targetSignal)
    // strength reuses the planning score, so it is at least 54. Expiry is requestedAt plus the
    // 24-hour TTL.
    return SocialWorldCandidate(
        kind = SocialWorldCandidateKind.RepairAttempt,
        surface = placement.surface,
        pairKey = misunderstanding.pairKey,
        actorId = actor.id,
        targetId = target.id,
        witnessId = misunderstanding.witnessId,
        groupChatId = placement.groupChatId,
        relatedPairKeys = socialWorldRelatedPairKeys(actor.id, target.id, misunderstanding.witnessId),
        visibility = placement.visibility,
        misunderstandingKey = misunderstanding.key,
        strength = planned.score,
        targetRequestAtMillis = requestedAt,
        expiresAtMillis = requestedAt + socialWorldCandidateTtlMillis,
        createdAtMillis = nowMillis,
        summaryZh = styledSummary.summaryZh,
        summaryEn = styledSummary.summaryEn,
        narrativeZh = styledSummary.narrativeZh,
        narrativeEn = styledSummary.narrativeEn,
    ) to updatedMisunderstanding
}

/**
 * Picks the single best non-stable relationship narrative and turns it into a candidate, or
 * returns null. Unlike the repair path it returns no updated state, so once the candidate is
 * stored, the existing-candidate check is what blocks the pair next time.
 */
private fun socialWorldNarrativeCandidate(
    friends: List<Friend>,
    groupChats: List<GroupChat>,
    relationAxes: Map<String, SocialRelationAxes>,
    narratives: Map<String, SocialRelationshipNarrative>,
    existingCandidates: List<SocialWorldCandidate>,
    arcs: Map<String, SocialRelationshipArc>,
    socialStyleProfiles: Map<String, SocialStyleProfile>,
    nowMillis: Long,
    tuningProfile: SocialCadenceTuningProfile,
): SocialWorldCandidate? {
    // Survivors are ranked by adjusted score, then by the newest lastUpdatedAtMillis, and only the
    // first is kept.
    val plannedNarrative = narratives.values
        .mapNotNull { narrative ->
            val witnessId = socialWorldWitnessId(narrative.pairKey, friends, groupChats)
            // The kind depends on the posture and on whether a witness was found. It is computed
            // before filtering because the arc check needs it.
            val kind = socialWorldNarrativeCandidateKind(narrative.posture, witnessId)
            val ids = socialWorldPairIds(narrative.pairKey) ?: return@mapNotNull null
            // A narrative is skipped when its posture is Stable, it changed less than 6 hours ago,
            // the pair cooldown is unmet, any candidate of any kind already exists for the pair,
            // or the arc rejects this kind.
            if (
                narrative.posture == SocialRelationshipPosture.Stable ||
                nowMillis - narrative.lastUpdatedAtMillis < TimeUnit.HOURS.toMillis(6) ||
                !socialWorldPairCooldownSatisfied(narrative.pairKey, existingCandidates, nowMillis, tuningProfile) ||
                existingCandidates.any { it.pairKey == narrative.pairKey } ||
                !relationshipArcAllowsCandidate(kind, narrative.pairKey, arcs, nowMillis)
            ) {
                return@mapNotNull null
            }
            val axes = relationAxes[narrative.pairKey] ?: return@mapNotNull null
            val target = friends.firstOrNull { it.id == ids.second } ?: return@mapNotNull null
            val targetSignal = socialStylePlanningSignal(target, socialStyleProfiles, nowMillis)
            // The base score is adjusted for the kind and the target's style, and the 54 floor
            // applies after that adjustment.
            val score = socialWorldStyleAdjustedNarrativeScore(
                baseScore = socialWorldNarrativePlanningScore(narrative, axes),
                kind = kind,
                targetSignal = targetSignal,
            )
            if (score < 54) return@mapNotNull null
            Triple(narrative, axes, score)
        }
        .sortedWith(compareByDescending<Triple<SocialRelationshipNarrative, SocialRelationAxes, Int>> { it.third }
            .thenByDescending { it.first.lastUpdatedAtMillis })
        .firstOrNull() ?: return null
    val narrative = plannedNarrative.first
    // The Triple kept only the narrative, axes and score, so the ids, friends, witness, placement,
    // kind and signal are recomputed here. These null returns repeat lookups that the filter
    // already passed.
    val ids = socialWorldPairIds(narrative.pairKey) ?: return null
    val actor = friends.firstOrNull { it.id == ids.first } ?: return null
    val target = friends.firstOrNull { it.id == ids.second } ?: return null
    val witnessId = socialWorldWitnessId(narrative.pairKey, friends, groupChats)
    val placement = socialWorldSurfacePlacement(narrative.pairKey, witnessId, groupChats)
    val kind = socialWorldNarrativeCandidateKind(narrative.posture, witnessId)
    val targetSignal = socialStylePlanningSignal(target, socialStyleProfiles, nowMillis)
    // The posture's base delay is scaled by the style multiplier and truncated to Long, then
    // jitter keyed on pair and posture is added with a 45-minute range argument. For example, a
    // 2-hour base with multiplier 1.5 gives 3 hours before jitter.
    val targetRequestAtMillis = (
        nowMillis +
            (socialWorldNarrativeDelay(narrative.posture) * socialWorldStyleDelayMultiplier(targetSignal)).toLong() +
            socialWorldJitter("${narrative.pairKey}|${narrative.posture}|narrative", TimeUnit.MINUTES.toMillis(45))
        )
    val styledSummary = socialWorldStyledRippleSummary(
        base = socialWorldNarrativeCandidateSummary(actor.name, target.name, narrative.posture),
        targetSignal = targetSignal,
    )
    // The stored narrative summary comes first, then the style cue on a new line. Blank parts are
    // dropped, so an unlearned target leaves only the stored summary, and if both parts are blank
    // the result is an empty string.
    val summaryZh = listOf(narrative.summaryZh, styledSummary.narrativeZh)
        .filter { it.isNotBlank() }
        .joinToString("\n")
    val narrativeEn = listOf(narrative.summaryEn, styledSummary.narrativeEn)
        .filter { it.isNotBlank() }
        .joinToString("\n")
    // summaryZh and summaryEn come from the styled ripple, while the narrative fields carry the
    // joined text built above.
    return SocialWorldCandidate(
        kind = kind,
        surface = placement.surface,
        pairKey = narrative.pairKey,
        actorId = actor.id,
        targetId = target.id,
        witnessId = witnessId,
        groupChatId = placement.groupChatId,
        relatedPairKeys = socialWorldRelatedPairKeys(actor.id, target.id, witnessId),
        visibility = placement.visibility,
        strength = plannedNarrative.third,
        targetRequestAtMillis = targetRequestAtMillis,
        expiresAtMillis = targetRequestAtMillis + socialWorldCandidateTtlMillis,
        createdAtMillis = nowMillis,
        summaryZh = styledSummary.summaryZh,
        summaryEn = styledSummary.summaryEn,
        narrativePosture = narrative.posture,
        narrativeZh = summaryZh,
        narrativeEn = narrativeEn,
    )
}
