/*
 * Folds the outcome of one social-world interaction into an immutable RuntimeMetadata snapshot.
 * Private helpers also turn a candidate into a bilingual scene plan, drop stale or orphaned
 * misunderstandings, and map relationship narratives to arc phases.
 * applySocialWorldFeedbackToRuntime drives the main path: it hands the runtime's current maps to
 * applySocialWorldFeedback, then layers episodes, perception records, axes, boundaries and style
 * profiles onto a copy of the runtime. Nothing is changed in place, since each map is rebuilt with
 * +, so callers must keep the returned runtime. relationshipArcReconciledPhase takes a proposed
 * phase, such as the one relationshipArcPhase returns, and may keep the existing arc's phase
 * instead.
 */
package cn.fenririx.confession.android.data

import java.util.concurrent.TimeUnit

// This file holds one part of the ParityLogic top-level functions. It covers applying social-world
// feedback to runtime metadata, building scene plans and cues, filtering misunderstandings and
// choosing relationship arc phases.

fun applySocialWorldFeedbackToRuntime(
    runtime: RuntimeMetadata,
    candidate: SocialWorldCandidate,
    responderId: String,
    visibleText: String,
    channel: SocialGraphChannel,
    members: List<Friend>,
    friends: List<Friend>,
    nowMillis: Long
): RuntimeMetadata {
    // The pair's stored axes seed the update, and a pair with no entry starts from a default
    // SocialRelationAxes(). The whole current misunderstanding, arc, boundary, repair and style
    // maps go in, and the result carries their replacements.
    val result = applySocialWorldFeedback(
        candidate = candidate,
        axes = runtime.socialRelationAxes[candidate.pairKey] ?: SocialRelationAxes(),
        misunderstandings = runtime.socialWorldMisunderstandings,
        relationshipArcs = runtime.socialRelationshipArcs,
        responderId = responderId,
        visibleText = visibleText,
        channel = channel,
        trustDisclosureBoundaries = runtime.trustDisclosureBoundaries,
        repairIntentions = runtime.repairIntentions,
        repairDebts = runtime.repairDebts,
        socialStyleProfiles = runtime.friendSocialStyleProfiles,
        friends = friends,
        nowMillis = nowMillis
    )
    // A rejected visible text returns the original runtime untouched, so no episode, record or map
    // from the result is kept, not even the misunderstandings and arcs it already computed.
    if (!result.acceptedVisibleText) return runtime
    // Picks the pair member who is not the responder: for pair ids (a, b), responder a gives b and
    // responder b gives a. A responder in neither slot gives a. A pairKey that yields no ids falls
    // back to candidate.targetId.
    val actorId = socialWorldPairIds(candidate.pairKey)?.let { ids ->
        ids.first.takeIf { it != responderId } ?: ids.second
    } ?: candidate.targetId
    // An episode is built only when the appraisal asks for one, with the responder as actor and
    // the other pair member as target. When none is built, the records below get a null source
    // episode id.
    val episode = result.takeIf { it.appraisal.shouldStoreEpisode }?.let {
        relationshipEpisodeForInteraction(
            pairKey = candidate.pairKey,
            actorId = responderId,
            targetId = actorId,
            channel = channel,
            eventType = result.eventType,
            appraisal = result.appraisal,
            salience = result.salience,
            nowMillis = nowMillis
        )
    }
    // The interaction episode is appended before any disclosure episode, so both land in that
    // order.
    val relationshipEpisodes = episode?.let {
        appendRelationshipEpisode(runtime.socialRelationshipEpisodes, it)
    } ?: runtime.socialRelationshipEpisodes
    val relationshipEpisodesAfterDisclosure = result.disclosureConsequence?.relationshipEpisode?.let {
        appendRelationshipEpisode(relationshipEpisodes, it)
    } ?: relationshipEpisodes
    // Existing records are reconciled against this event first, and new records are appended to
    // the reconciled list rather than to the raw runtime list.
    val beliefReconciledRecords = reconcileSocialBeliefs(
        records = runtime.socialPerceptionRecords,
        pairKey = candidate.pairKey,
        eventType = result.eventType,
        visibleText = visibleText,
        actorId = responderId,
        targetId = actorId,
        members = members,
        nowMillis = nowMillis
    )
    val newRecords = createSocialPerceptionRecords(
        candidate = candidate,
        eventType = result.eventType,
        salience = result.salience,
        members = members,
        responderId = responderId,
        sourceEpisodeId = episode?.id,
        nowMillis = nowMillis
    )
    // A scene-profile record exists only when the feedback produced profile feedback.
    val sceneProfileRecord = result.profileFeedback?.let {
        createProfileScenePerceptionRecord(
            candidate = candidate,
            feedback = it,
            targetId = actorId,
            sourceEpisodeId = episode?.id,
            nowMillis = nowMillis
        )
    }
    val disclosureRecord = result.disclosureConsequence?.perceptionRecord
    // listOfNotNull drops whichever of the disclosure and scene-profile records is absent, so
    // zero, one or two extras follow the new records.
    val perceptionRecords = appendSocialPerceptionRecords(
        existing = beliefReconciledRecords,
        incoming = newRecords + listOfNotNull(disclosureRecord, sceneProfileRecord),
        nowMillis = nowMillis
    )
    // Map plus replaces any existing entry for the candidate's pair with the feedback's axes.
    val axesWithCandidate = runtime.socialRelationAxes + (candidate.pairKey to result.axes)
    val disclosureBoundary = result.disclosureConsequence?.updatedBoundary
    // Fields not named here keep their runtime values; misunderstandings, arcs, repair intentions
    // and repair debts are taken whole from the result, not merged.
    return runtime.copy(
        friendSocialStyleProfiles = result.updatedSocialStyleProfile?.let {
            // A returned style profile replaces the stored one under the same friendId.
            runtime.friendSocialStyleProfiles + (it.friendId to it)
        } ?: runtime.friendSocialStyleProfiles,
        socialRelationAxes = result.disclosureConsequence?.let { consequence ->
            consequence.appraisal?.let { appraisal ->
                val pairKey = consequence.updatedBoundary.pairKey
                // The disclosure appraisal's delta is applied to the boundary pair's axes as read
                // after the candidate update. If both keys are the same pair, the delta stacks on
                // the new axes, and an unknown pair starts from defaults. Without a disclosure or
                // appraisal, the candidate-updated map is used.
                axesWithCandidate + (pairKey to (axesWithCandidate[pairKey] ?: SocialRelationAxes()).applying(appraisal.delta))
            }
        } ?: axesWithCandidate,
        socialRelationshipEpisodes = relationshipEpisodesAfterDisclosure,
        socialWorldMisunderstandings = result.misunderstandings,
        socialRelationshipArcs = result.relationshipArcs,
        socialPerceptionRecords = perceptionRecords,
        trustDisclosureBoundaries = disclosureBoundary?.let {
            // An updated boundary replaces any stored boundary with the same storageKey.
            runtime.trustDisclosureBoundaries + (it.storageKey to it)
        } ?: runtime.trustDisclosureBoundaries,
        repairIntentions = result.repairIntentions,
        repairDebts = result.repairDebts
    )
}

/**
 * Names come from members, the candidate kind fixes one goal, and the goal fixes the summary,
 * subtext, style text and both directions. A cue derived from the two attachment profiles
 * completes the plan.
 */
private fun buildSocialWorldScenePlan(
    candidate: SocialWorldCandidate,
    members: List<Friend>,
    surface: SocialWorldSurface,
    isEnglish: Boolean,
    socialStyleProfiles: Map<String, SocialStyleProfile>
): SocialWorldScenePlan {
    // With duplicate ids, associateBy keeps the last friend in members.
    val byId = members.associateBy { it.id }
    // Ids missing from members get a generic name chosen by isEnglish, and that name is used in
    // both the Chinese and English texts.
    val actor = byId[candidate.actorId]?.name ?: if (isEnglish) "someone" else "某个人"
    val target = byId[candidate.targetId]?.name ?: if (isEnglish) "someone nearby" else "旁边的人"
    // Null when there is no witnessId or the witness is not a member, which selects the
    // witness-free wording below.
    val witness = candidate.witnessId?.let { byId[it]?.name }
    // The friend may be null here, since the lookup can miss.
    val actorProfile = attachmentProfile(byId[candidate.actorId], socialStyleProfiles[candidate.actorId])
    val targetProfile = attachmentProfile(byId[candidate.targetId], socialStyleProfiles[candidate.targetId])
    // Each kind maps to exactly one goal, and the when is exhaustive, so a new kind will not
    // compile until it gets a case.
    val goal = when (candidate.kind) {
        SocialWorldCandidateKind.RepairAttempt -> SocialWorldSceneGoal.RepairBid
        SocialWorldCandidateKind.Misunderstanding -> SocialWorldSceneGoal.IndirectAcknowledge
        SocialWorldCandidateKind.SharedMemory -> SocialWorldSceneGoal.SharedRecall
        SocialWorldCandidateKind.TriadicRipple -> SocialWorldSceneGoal.WitnessBridge
        SocialWorldCandidateKind.OffscreenBeat -> SocialWorldSceneGoal.LightContinuation
    }
    // These are assigned once per branch, so every goal branch must set all five or the function
    // fails to compile.
    val sceneSummary: String
    val subtext: String
    val styleGuidance: String
    val directionZh: String
    val directionEn: String
    when (goal) {
        SocialWorldSceneGoal.RepairBid -> {
            sceneSummary = "$actor makes a small concrete softening move toward $target, without asking the room to analyze it."
            subtext = "There is room for $target to accept, ignore, or lightly redirect."
            directionZh = "$actor 对 $target 轻轻放低一点姿态，像真实聊天里顺手留出一个台阶。"
            directionEn = "$actor makes a small, concrete softening move toward $target, leaving an easy opening for a response."
            styleGuidance = "Use one ordinary sentence that sounds like a real person making space after a slightly sharp moment."
        }
        SocialWorldSceneGoal.IndirectAcknowledge -> {
            sceneSummary = "$actor says something ordinary that leaves a little room for $target to answer."
            subtext = if (witness != null) {
                "The room can feel that a previous tone landed unevenly; $witness may notice through timing, but nobody explains it."
            } else {
                "The room can feel that a previous tone landed unevenly, but nobody explains it."
            }
            if (witness != null) {
                directionZh = "$actor 用一句普通的话给 $target 留一点接话空间；$witness 可以通过接话时机轻轻察觉。"
                directionEn = "$actor offers $target a normal conversational opening; $witness can notice only through timing or a gentle bridge."
            } else {
                directionZh = "$actor 用一句普通的话给 $target 留一点接话空间，让房间只感觉到微妙余波。"
                directionEn = "$actor offers $target a normal conversational opening, with the unevenness carried only by timing and subtext."
            }
            styleGuidance = "Keep it casual and specific; let timing and reply target carry the meaning."
        }
        SocialWorldSceneGoal.SharedRecall -> {
            sceneSummary = "$actor brings up a tiny shared detail with $target."
            directionZh = "$actor 轻轻提起和 $target 最近共享过的一个小细节，不要上升成关系说明。"
            directionEn = "$actor lightly recalls a small shared detail with $target, signaling familiarity without explaining the bond."
            subtext = "The memory signals familiarity without becoming a speech about their bond."
            styleGuidance = "Use a concrete detail and keep it light."
        }
        SocialWorldSceneGoal.WitnessBridge -> {
            // With witness C the summary ends "...toward B with C able to notice and bridge it.";
            // without one, orEmpty drops that clause.
            sceneSummary = "$actor brings a small shared detail toward $target${witness?.let { " with $it able to notice and bridge it" }.orEmpty()}."
            directionZh = "$actor 把一个小细节递给 $target，旁边的人可以通过接话或转圜参与。"
            directionEn = "$actor brings a small detail toward $target; a third person can matter through attention or a gentle bridge."
            subtext = "A third person may gently redirect or pick up the thread."
            styleGuidance = "Let the third person matter through attention, not exposition."
        }
        SocialWorldSceneGoal.LightContinuation -> {
            sceneSummary = "$actor continues the room with a small life-like beat."
            directionZh = "$actor 用一个生活化小动作延续当前氛围。"
            directionEn = "$actor continues the room with a small, situated beat."
            styleGuidance = "Keep it short and situated."
            subtext = "The scene should feel like ongoing life, not an announcement."
        }
    }
    // The cue is computed after the goal is known because a Steady target's cue depends on it.
    val profileCue = socialWorldSceneProfileCue(
        actorProfile = actorProfile,
        targetProfile = targetProfile,
        goal = goal,
        surface = surface
    )
    // The profile cue pair holds the Chinese cue first and the English cue second.
    return SocialWorldScenePlan(
        candidate.id,
        surface,
        goal,
        candidate.actorId,
        candidate.targetId,
        candidate.witnessId,
        sceneSummary,
        subtext,
        styleGuidance,
        listOf(
            "Do not explain the relationship.",
            "Do not mention hidden state or scoring.",
            "Do not turn the scene into exposition."
        ),
        listOf(
            "SocialWorld",
            "candidate",
            "relationship axis",
            "internal state",
            "misunderstanding",
            "关系轴",
            "候选",
            "内部状态"
        ),
        directionZh,
        directionEn,
        candidate.relationshipNarrativeSummaryZh.orEmpty(),
        candidate.relationshipNarrativeSummaryEn.orEmpty(),
        profileCue.first,
        profileCue.second
    )
}

/**
 * The target's attachment style picks the cue, and the actor's style and the goal only matter when
 * the target is Steady.
 */
private fun socialWorldSceneProfileCue(
    actorProfile: AttachmentBoundaryProfile,
    targetProfile: AttachmentBoundaryProfile,
    goal: SocialWorldSceneGoal,
    surface: SocialWorldSurface
): Pair<String, String> {
    // Only the Avoidant cue uses this flag, adding a clause against pressing for a reply in
    // public.
    val groupLike = surface == SocialWorldSurface.GroupChat || surface == SocialWorldSurface.Moment
    return when (targetProfile.style) {
        AttachmentBoundaryStyle.Avoidant -> {
            "保持轻、慢、少压迫；${if (groupLike) "不要公开追问对方反应；" else ""}给对方留空间，也允许对方不接。" to
                "Keep it light, slow, and non-pressing; ${if (groupLike) "do not publicly press for a reply; " else ""}leave space and let the target opt out."
        }
        AttachmentBoundaryStyle.ActionProof -> {
            "把互动落到后续行动：帮一个具体小忙、兑现承诺、守住边界；少用语言解释关系。" to
                "Turn the interaction into visible follow-through: offer concrete help, keep a promise, or respect a boundary; do not make it a verbal explanation."
        }
        AttachmentBoundaryStyle.SlowWarm -> {
            "用低压、连续的小动作推进；不要要求立刻变亲近。" to
                "Use low-pressure continuity through small actions; do not ask for instant closeness."
        }
        AttachmentBoundaryStyle.DirectCommunicator -> {
            "可以用简短、清楚、负责的一句话修复；不要铺垫太久，也不要戏剧化。" to
                "Use a brief, clear, accountable line; direct repair is okay when it stays ordinary and not theatrical."
        }
        AttachmentBoundaryStyle.Steady -> {
            // A Steady target gets a cue only when the actor is ActionProof or the goal is
            // RepairBid. Otherwise both strings are empty, so the plan carries empty cues.
            if (actorProfile.style == AttachmentBoundaryStyle.ActionProof || goal == SocialWorldSceneGoal.RepairBid) {
                "让修复体现在具体动作里，少解释动机。" to
                    "Let repair show through a concrete action, with less explanation of motive."
            } else {
                "" to ""
            }
        }
    }
}

/**
 * Keeps an entry only when both its actor and target are in friendIds and it opened at most seven
 * days before nowMillis. Exactly seven days old is kept, and one millisecond more drops it. A
 * future openedAtMillis gives a negative age and is kept. Surviving entries keep their original
 * keys.
 */
private fun normalizedSocialWorldMisunderstandings(
    misunderstandings: Map<String, SocialWorldMisunderstanding>,
    friendIds: Set<String>,
    nowMillis: Long
): Map<String, SocialWorldMisunderstanding> = buildMap {
    misunderstandings.forEach { (key, misunderstanding) ->
        val idsAvailable = misunderstanding.actorId in friendIds && misunderstanding.targetId in friendIds
        val fresh = nowMillis - misunderstanding.openedAtMillis <= TimeUnit.DAYS.toMillis(7)
        if (idsAvailable && fresh) put(key, misunderstanding)
    }
}

private fun relationshipArcPhase(
    narrative: SocialRelationshipNarrative,
    cooldowns: Map<String, SocialMisunderstandingCooldown>,
    nowMillis: Long
): SocialRelationshipArcPhase {
    // Any cooldown for this pair that ends after nowMillis overrides the posture. One ending
    // exactly at nowMillis no longer counts, because the comparison is strict.
    val cooling = cooldowns.values.any { it.pairKey == narrative.pairKey && it.cooldownUntilMillis > nowMillis }
    if (cooling) return SocialRelationshipArcPhase.Cooling
    // Strained also maps to Cooling, and Playful maps to Testing.
    return when (narrative.posture) {
        SocialRelationshipPosture.Stable -> SocialRelationshipArcPhase.Stable
        SocialRelationshipPosture.Warming -> SocialRelationshipArcPhase.Warming
        SocialRelationshipPosture.Repairing -> SocialRelationshipArcPhase.Repairing
        SocialRelationshipPosture.Strained -> SocialRelationshipArcPhase.Cooling
        SocialRelationshipPosture.Playful -> SocialRelationshipArcPhase.Testing
    }
}

private fun relationshipArcReconciledPhase(
    existing: SocialRelationshipArc,
    proposed: SocialRelationshipArcPhase,
    nowMillis: Long
): SocialRelationshipArcPhase {
    // Inclusive bound: an arc updated exactly six hours ago still counts as recent.
    val recent = nowMillis - existing.updatedAtMillis <= TimeUnit.HOURS.toMillis(6)
    return when {
        // A recent Cooling proposal cannot overwrite Stable or Repairing. An arc updated two hours
        // ago as Repairing stays Repairing, but at seven hours it becomes Cooling. Any other
        // proposal, or an older arc, takes the proposal.
        recent && proposed == SocialRelationshipArcPhase.Cooling &&
            (existing.phase == SocialRelationshipArcPhase.Stable || existing.phase == SocialRelationshipArcPhase.Repairing) ->
            existing.phase
        else -> proposed
    }
}
