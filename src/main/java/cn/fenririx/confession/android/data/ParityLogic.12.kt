/*
 * Models how one friend tries to repair a hurt with another and how that attempt lands. Repair
 * intentions are created from an over-disclosure consequence or from visible friction; a waiting
 * intention can be turned into a candidate with fixed bilingual drafts for a chat or comment
 * surface, or resolved when a later event fits it. recordRepairDebtOutcome takes the reply to a
 * realized candidate, updates the debt state stored for that actor and target, and runs the whole
 * map back through normalizeRepairDebts. The millisecond constants set how long intentions wait,
 * how long they live, and how long a failed repair keeps the next window closed.
 */
package cn.fenririx.confession.android.data

import java.util.concurrent.TimeUnit

/**
 * Over-disclosure intentions become due 90 minutes after creation; friction intentions use half of
 * this, 45 minutes.
 */
private val repairIntentionDelayMillis = TimeUnit.MINUTES.toMillis(90)

/**
 * Both kinds of intention get an expiry three days after they are created.
 */
private val repairIntentionTtlMillis = TimeUnit.DAYS.toMillis(3)

/**
 * After an Ignored outcome, repairWindowOpensAt is pushed 12 hours past the outcome time.
 */
private val repairIntentionIgnoredCooldownMillis = TimeUnit.HOURS.toMillis(12)

/**
 * A Misunderstood outcome closes the window for 24 hours, twice the Ignored cooldown.
 */
private val repairIntentionMisunderstoodCooldownMillis = TimeUnit.HOURS.toMillis(24)

/**
 * Returns a new map rather than changing the input: the entry for this pair is replaced through
 * map plus, and every entry then passes through normalizeRepairDebts with the same friends and
 * time.
 */
fun recordRepairDebtOutcome(
    debts: Map<String, RepairDebtState>,
    candidate: RepairRealizationCandidate,
    outcome: RepairRealizationOutcome,
    responseText: String,
    friends: List<Friend>,
    nowMillis: Long
): Map<String, RepairDebtState> {
    // An existing entry for the same actor and target ids is overwritten by the plus below, so a
    // pair never ends up with two debt states.
    val key = RepairDebtState.storageKey(candidate.actorId, candidate.targetId)
    // The first outcome for a pair starts from a baseline of debt 28, readiness 58, fatigue 12 and
    // one repeated harm. Fields not named here keep the class defaults, and the empty summaries
    // are always replaced by whichever branch runs.
    val previous = debts[key] ?: RepairDebtState(
        actorId = candidate.actorId,
        targetId = candidate.targetId,
        pairKey = candidate.pairKey,
        debtScore = 28,
        forgivenessReadiness = 58,
        apologyFatigue = 12,
        repeatedHarmCount = 1,
        lastUpdatedAt = nowMillis,
        summaryZh = "",
        summaryEn = ""
    )
    // An ignored repair may still have drawn a reply that reads as acceptance or a misreading.
    val effectiveOutcome = if (outcome == RepairRealizationOutcome.Ignored) {
        // Only Ignored is reinterpreted, so an explicit Accepted or Misunderstood is never
        // overridden by the reply text. For example, Ignored with the reply "No worries" becomes
        // Accepted.
        inferredRepairRealizationOutcome(responseText, outcome)
    } else {
        outcome
    }
    // Names feed only the summaries, while the attachment profiles pick the prompt hints and the
    // per-style adjustments below.
    val actorName = friendName(candidate.actorId, friends)
    val targetName = friendName(candidate.targetId, friends)
    val actorProfile = attachmentProfile(candidate.actorId, friends)
    val targetProfile = attachmentProfile(candidate.targetId, friends)
    val next = when (effectiveOutcome) {
        RepairRealizationOutcome.Accepted -> {
            // Relief shrinks by 3 for each repeated harm and stays between 8 and 38. With one harm
            // and adjustment 0 it is 34 - 3 = 31, so the baseline debt of 28 drops to 0. Ten harms
            // give 4, which is raised to 8.
            val debtRelief = (34 - previous.repeatedHarmCount * 3 + targetProfile.acceptedRepairAdjustment)
                .coerceIn(8, 38)
            // Because this when is used as a value over every style, adding a new
            // AttachmentBoundaryStyle means adding a hint pair here.
            val targetPrompt = when (targetProfile.style) {
                AttachmentBoundaryStyle.Avoidant -> "修复被接住了；给空间，不要重复道歉。" to "The repair was accepted; give space and do not repeat the apology."
                AttachmentBoundaryStyle.ActionProof -> "修复被接住了；不要重复道歉，继续用稳定行为还债。" to "The repair was accepted; do not repeat the apology, repay it through stable behavior."
                AttachmentBoundaryStyle.SlowWarm -> "修复被接住了；给这段关系一点时间沉淀。" to "The repair was accepted; let it settle over time."
                AttachmentBoundaryStyle.DirectCommunicator,
                AttachmentBoundaryStyle.Steady -> "修复被接住了；后续不要重复道歉。" to "The repair was accepted; do not repeat the apology."
            }
            // Acceptance raises readiness by 22 and lowers fatigue by 14. Setting
            // repairWindowOpensAt to null removes any cooldown. repeatedHarmCount is left
            // unchanged.
            previous.copy(
                debtScore = (previous.debtScore - debtRelief).coerceIn(0, 100),
                forgivenessReadiness = (previous.forgivenessReadiness + 22).coerceIn(0, 100),
                apologyFatigue = (previous.apologyFatigue - 14).coerceIn(0, 100),
                acceptedRepairCount = previous.acceptedRepairCount + 1,
                actorStyle = actorProfile.style,
                targetStyle = targetProfile.style,
                lastOutcome = RepairRealizationOutcome.Accepted,
                lastRepairAt = nowMillis,
                repairWindowOpensAt = null,
                lastUpdatedAt = nowMillis,
                summaryZh = "${targetName} 接住了 ${actorName} 的修复，但重复伤害留下的账还需要后续行为慢慢还。",
                summaryEn = "${targetName} accepted ${actorName}'s repair, but repeated harm still leaves debt that future behavior must repay.",
                promptHintZh = targetPrompt.first,
                promptHintEn = targetPrompt.second
            )
        }
        // A fatigueAdjustment below zero adds nothing, because half of it is floored at 0. From
        // the baseline with adjustment 7, fatigue becomes 12 + 12 + 7/2 = 27 by integer division,
        // debt goes to 25 and readiness to 53.
        RepairRealizationOutcome.Ignored -> previous.copy(
            debtScore = (previous.debtScore - 3).coerceIn(0, 100),
            forgivenessReadiness = (previous.forgivenessReadiness - 5).coerceIn(0, 100),
            apologyFatigue = (previous.apologyFatigue + 12 + (targetProfile.fatigueAdjustment / 2).coerceAtLeast(0)).coerceIn(0, 100),
            failedRepairCount = previous.failedRepairCount + 1,
            actorStyle = actorProfile.style,
            targetStyle = targetProfile.style,
            lastOutcome = RepairRealizationOutcome.Ignored,
            lastRepairAt = nowMillis,
            repairWindowOpensAt = nowMillis + repairIntentionIgnoredCooldownMillis,
            lastUpdatedAt = nowMillis,
            summaryZh = "${targetName} 没有明显接住 ${actorName} 的修复，短期内继续道歉会显得用力过猛。",
            summaryEn = "${targetName} did not clearly take up ${actorName}'s repair, so more apology soon would feel pushy.",
            promptHintZh = "先不要追着道歉；" + targetProfile.promptCueZh,
            promptHintEn = "Do not chase another apology yet. " + targetProfile.promptCueEn
        )
        // With zero adjustments the baseline moves to debt 38, readiness 46 and fatigue 32. Each
        // adjustment only counts when positive and is halved with integer division.
        RepairRealizationOutcome.Misunderstood -> previous.copy(
            debtScore = (previous.debtScore + 10 + (targetProfile.harmDebtAdjustment / 2).coerceAtLeast(0)).coerceIn(0, 100),
            forgivenessReadiness = (previous.forgivenessReadiness - 12 - (targetProfile.readinessLossAdjustment / 2).coerceAtLeast(0)).coerceIn(0, 100),
            apologyFatigue = (previous.apologyFatigue + 20 + (targetProfile.fatigueAdjustment / 2).coerceAtLeast(0)).coerceIn(0, 100),
            failedRepairCount = previous.failedRepairCount + 1,
            actorStyle = actorProfile.style,
            targetStyle = targetProfile.style,
            lastOutcome = RepairRealizationOutcome.Misunderstood,
            lastRepairAt = nowMillis,
            repairWindowOpensAt = nowMillis + repairIntentionMisunderstoodCooldownMillis,
            lastUpdatedAt = nowMillis,
            summaryZh = "${actorName} 的修复被 ${targetName} 误读，债务感变重，需要先给空间。",
            summaryEn = "${actorName}'s repair was misread by ${targetName}, making the debt heavier; give space first.",
            promptHintZh = "先给空间，不要继续解释或加码道歉。" + targetProfile.promptCueZh,
            promptHintEn = "Give space first; do not keep explaining or intensify the apology. " + targetProfile.promptCueEn
        )
    }
    // Normalization runs over every stored pair, not just the one changed here.
    return normalizeRepairDebts(debts + (key to next), friends, nowMillis)
}

/**
 * GiveSpace matches no surface, so it can never pass this check. The two private strategies need a
 * private chat, and SoftPublicRepair needs a group chat or a moment comment.
 */
private fun repairRealizationSurfaceMatches(
    surface: RepairRealizationSurface,
    strategy: RepairIntentionStrategy
): Boolean = when (strategy) {
    RepairIntentionStrategy.GiveSpace -> false
    RepairIntentionStrategy.PrivateApology,
    RepairIntentionStrategy.ClarifyWithoutQuoting -> surface == RepairRealizationSurface.PrivateChat
    RepairIntentionStrategy.SoftPublicRepair -> surface == RepairRealizationSurface.GroupChat || surface == RepairRealizationSurface.MomentComment
}

/**
 * Builds the candidate with fixed draft lines. Only the private-chat surface looks at the
 * strategy: its else branch covers GiveSpace and SoftPublicRepair, while group and moment drafts
 * are the same for every strategy.
 */
private fun repairRealizationCandidate(
    intention: RepairIntention,
    surface: RepairRealizationSurface,
    friends: List<Friend>,
    nowMillis: Long
): RepairRealizationCandidate {
    val actorName = friendName(intention.actorId, friends)
    val targetName = friendName(intention.targetId, friends)
    val draftTexts = when (surface) {
        RepairRealizationSurface.PrivateChat -> when (intention.strategy) {
            RepairIntentionStrategy.PrivateApology -> "刚才我把话说得太露了，抱歉。我之后会收着一点。" to "Sorry, I made that more exposed than I meant. I'll keep it quieter."
            RepairIntentionStrategy.ClarifyWithoutQuoting -> "我想补一句：刚才不是要替你下结论，只是我接得太快。" to "I want to clarify one thing: I was not trying to speak for you; I just moved too fast."
            else -> "我先不多解释，只是想把刚才那一下放轻一点。" to "I will not over-explain; I just wanted to soften that moment."
        }
        RepairRealizationSurface.GroupChat -> {
            "我刚才那句有点硬，先收一下。" to "Let me soften that a little; I didn't mean to make the room tense."
        }
        RepairRealizationSurface.MomentComment -> {
            "刚才那句我说得有点锐，读轻一点就好。" to "I worded that too sharply earlier. Read it a little softer."
        }
    }
    // The story drafts are stage directions that name actor and target, kept separate from the
    // spoken draft line.
    val storyDraftTexts = when (surface) {
        RepairRealizationSurface.PrivateChat -> "让 ${actorName} 用一句安静、具体、不追问的修复话对 ${targetName} 开口；不要复述私下内容。" to "Let ${actorName} make one quiet, concrete repair line to ${targetName} without pressing or repeating private context."
        RepairRealizationSurface.GroupChat -> "让 ${actorName} 在群里轻轻降温，不宣布关系变化，也不解释内部状态。" to "Let ${actorName} cool the group tone lightly without announcing relationship changes or hidden state."
        RepairRealizationSurface.MomentComment -> "让 ${actorName} 用一条很短的朋友圈评论降温，不把矛盾讲开。" to "Let ${actorName} leave a very short moment comment that softens the tone without unpacking the conflict."
    }
    // Private chat gets the biggest boost, so the same intention ranks highest when realized
    // privately.
    val priorityBoost = when (surface) {
        RepairRealizationSurface.PrivateChat -> 8
        RepairRealizationSurface.GroupChat -> 3
        RepairRealizationSurface.MomentComment -> 1
    }
    // Integer division applies, so urgency 80 with hesitation 60 in a private chat gives 80 - 20 +
    // 8 = 68. The result is kept between 1 and 100.
    val priority = (intention.urgency - intention.hesitation / 3 + priorityBoost).coerceIn(1, 100)
    // The intention id is copied so the candidate can be traced back to its intention.
    return RepairRealizationCandidate(
        intentionId = intention.id,
        actorId = intention.actorId,
        targetId = intention.targetId,
        pairKey = intention.pairKey,
        surface = surface,
        strategy = intention.strategy,
        priority = priority,
        draftZh = draftTexts.first.trim(),
        draftEn = draftTexts.second.trim(),
        storyDraftZh = storyDraftTexts.first.trim(),
        storyDraftEn = storyDraftTexts.second.trim(),
        createdAt = nowMillis
    )
}

/**
 * Matches by substring after lowercasing, so English markers match in any letter case while the
 * Chinese markers are unaffected.
 */
private fun inferredRepairRealizationOutcome(
    responseText: String,
    fallback: RepairRealizationOutcome
): RepairRealizationOutcome {
    val text = responseText.lowercase()
    // A blank reply leaves the fallback unchanged, which in recordRepairDebtOutcome is Ignored.
    if (text.isBlank()) return fallback
    val acceptedMarkers = listOf(
        "no worries",
        "it's okay",
        "i know",
        "thanks",
        "got what you meant",
        "没事",
        "没关系",
        "知道你不是",
        "谢谢"
    )
    // Accepted markers are checked first, so "thanks, but what do you mean" counts as Accepted
    // even though it also holds a misunderstood marker.
    if (acceptedMarkers.any { text.contains(it) }) return RepairRealizationOutcome.Accepted
    val misunderstoodMarkers = listOf(
        "why are you",
        "making this a thing",
        "what do you mean",
        "too late",
        "你什么意思",
        "别解释",
        "干嘛这样",
        "说这个干嘛"
    )
    if (misunderstoodMarkers.any { text.contains(it) }) return RepairRealizationOutcome.Misunderstood
    return fallback
}

/**
 * The boundary's recipient becomes the actor who apologizes, and its source becomes the target.
 * The strategy is always PrivateApology.
 */
private fun repairIntentionForOverDisclosure(
    consequence: DisclosureConsequenceEvaluation,
    sourceCandidateId: String?,
    friends: List<Friend>,
    nowMillis: Long
): RepairIntention {
    val actorId = consequence.updatedBoundary.recipientId
    val targetId = consequence.updatedBoundary.sourceId
    val actorName = friendName(actorId, friends)
    val targetName = friendName(targetId, friends)
    // Urgency runs from 72 to 92. Leak risk 40 gives 58 + 20 = 78, and any leak risk of 28 or less
    // yields the floor of 72.
    val urgency = (58 + consequence.updatedBoundary.leakRisk / 2).coerceIn(72, 92)
    // Leak risk 40 and two private-only items give 46 + 13 + 8 = 67, which lies within 56 to 88.
    val hesitation = (46 + consequence.updatedBoundary.leakRisk / 3 + consequence.updatedBoundary.privateOnlyCount * 4).coerceIn(56, 88)
    // An explicit sourceCandidateId wins over the one on the consequence, and episodeId stays null
    // when there is no relationship episode.
    return RepairIntention(
        actorId = actorId,
        targetId = targetId,
        pairKey = consequence.updatedBoundary.pairKey,
        trigger = RepairIntentionTrigger.OverDisclosure,
        status = RepairIntentionStatus.Waiting,
        strategy = RepairIntentionStrategy.PrivateApology,
        urgency = urgency,
        hesitation = hesitation,
        episodeId = consequence.relationshipEpisode?.id,
        sourceCandidateId = sourceCandidateId ?: consequence.sourceCandidateId,
        notBeforeAt = nowMillis + repairIntentionDelayMillis,
        expiresAt = nowMillis + repairIntentionTtlMillis,
        createdAt = nowMillis,
        updatedAt = nowMillis,
        summaryZh = "${actorName} 意识到自己把 ${targetName} 的私下边界说得太明，想找机会轻轻修复。",
        summaryEn = "${actorName} realizes the private boundary with ${targetName} was made too visible and wants a quiet repair opening.",
        promptHintZh = "找安静时机向 ${targetName} 轻轻补一句；不要公开解释，不要再次转述私下内容。",
        promptHintEn = "Find a quiet opening with ${targetName} for a small repair; do not explain it publicly or repeat private context."
    )
}

/**
 * Produces a SoftPublicRepair intention that becomes due after 45 minutes. Salience 70 gives
 * urgency 70 and hesitation 34 + 35 = 69, and salience 30 gives urgency 58 and hesitation 49.
 */
private fun repairIntentionForVisibleFriction(
    actorId: String,
    targetId: String,
    pairKey: String,
    sourceCandidateId: String?,
    salience: Int,
    friends: List<Friend>,
    nowMillis: Long
): RepairIntention {
    val actorName = friendName(actorId, friends)
    val targetName = friendName(targetId, friends)
    return RepairIntention(
        actorId = actorId,
        targetId = targetId,
        pairKey = pairKey,
        trigger = RepairIntentionTrigger.VisibleFriction,
        status = RepairIntentionStatus.Waiting,
        strategy = RepairIntentionStrategy.SoftPublicRepair,
        urgency = salience.coerceIn(58, 84),
        hesitation = (34 + salience / 2).coerceIn(42, 76),
        sourceCandidateId = sourceCandidateId,
        notBeforeAt = nowMillis + repairIntentionDelayMillis / 2,
        expiresAt = nowMillis + repairIntentionTtlMillis,
        createdAt = nowMillis,
        updatedAt = nowMillis,
        summaryZh = "${actorName} 察觉刚才对 ${targetName} 的语气有点硬，可能会找机会降温。",
        summaryEn = "${actorName} notices the tone toward ${targetName} landed hard and may look for a small cooling move.",
        promptHintZh = "如果时机合适，轻轻降温；不要宣布和好。",
        promptHintEn = "If the timing fits, make a small cooling move; do not announce a repair."
    )
}

/**
 * Keeps list order and size, and only Waiting or Ready intentions can change. Any other status is
 * returned as it is.
 */
private fun resolveMatchingRepairIntentions(
    intentions: List<RepairIntention>,
    responderId: String,
    targetId: String,
    eventType: SocialGraphEventType,
    visibleText: String,
    nowMillis: Long
): List<RepairIntention> = intentions.map { intention ->
    if (intention.status != RepairIntentionStatus.Waiting && intention.status != RepairIntentionStatus.Ready) {
        intention
    } else {
        // Needs the actor to speak to this same target with text that textSuggestsRepairMove
        // accepts. The softened check below only needs the responder to be the intention's target
        // and the event to be Support or Agreement; the event's target is not checked.
        val respondedByActor = responderId == intention.actorId && targetId == intention.targetId && textSuggestsRepairMove(visibleText)
        val softened = responderId == intention.targetId &&
            (eventType == SocialGraphEventType.Support || eventType == SocialGraphEventType.Agreement)
        if (respondedByActor || softened) {
            intention.copy(
                status = RepairIntentionStatus.Resolved,
                updatedAt = nowMillis
            )
        } else {
            intention
        }
    }
}
