/*
 * Maps an attachment style to a fixed boundary profile and to numeric social-style defaults, then
 * adjusts a friend's stored profile as scene feedback arrives. evaluateProfileSceneFeedback scans
 * a reply's visible text for keyword signals and, depending on the target's style, may return a
 * ProfileSceneFeedback. updatedSocialStyleProfile folds that feedback into the existing profile,
 * or into a fresh baseline when none exists yet. Profiles are never mutated: every update returns
 * a copy, and each numeric need is clamped to 0..100. The style used to classify text comes from a
 * stored SocialStyleProfile when one is given, otherwise from the friend.
 */
package cn.fenririx.confession.android.data

import java.util.Locale

// Attachment-style profiles, the social style defaults and their updates from scene feedback,
// and the classification of visible text into scene feedback.
//
// Used here, declared elsewhere in this file:
//   private fun attachmentProfile(friend: Friend?): AttachmentBoundaryProfile
//   private fun socialWorldContainsAny(text: String, terms: List<String>): Boolean
private val steadyAttachmentProfile = AttachmentBoundaryProfile(
    AttachmentBoundaryStyle.Steady,
    0,
    0,
    0,
    0,
    1.0,
    1.0,
    0,
    0,
    false,
    "保持连续和克制。",
    "Keep continuity and restraint."
)

/**
 * Builds the boundary profile with positional arguments, so every branch must keep the
 * constructor's argument order. Steady reuses one shared instance instead of building a new one on
 * each call.
 */
private fun attachmentProfileForStyle(style: AttachmentBoundaryStyle): AttachmentBoundaryProfile {
    return when (style) {
        AttachmentBoundaryStyle.Avoidant -> AttachmentBoundaryProfile(
            AttachmentBoundaryStyle.Avoidant, 10, 12, 10, -9, 1.6, 1.4, -2, -4, false,
            "对方需要空间，修复要轻、慢、少追问。",
            "They need space, so repair should be light, slow, and non-pressing."
        )
        AttachmentBoundaryStyle.ActionProof -> AttachmentBoundaryProfile(
            AttachmentBoundaryStyle.ActionProof, 4, 4, 4, -7, 1.15, 1.1, 6, -100, true,
            "对方更看可见行动和后续兑现，不要靠一句话证明自己。",
            "They need visible action and follow-through more than words; do not try to prove yourself with one line."
        )
        AttachmentBoundaryStyle.SlowWarm -> AttachmentBoundaryProfile(
            AttachmentBoundaryStyle.SlowWarm, 5, 4, 6, -4, 1.35, 1.25, 0, -2, false,
            "对方升温慢，修复要给时间沉淀。",
            "They warm slowly, so repair needs time to settle."
        )
        AttachmentBoundaryStyle.DirectCommunicator -> AttachmentBoundaryProfile(
            AttachmentBoundaryStyle.DirectCommunicator, -2, -2, -2, 6, 0.85, 0.9, -1, 2, false,
            "对方更能接住清楚、负责、不绕弯的修复。",
            "They can take clear, accountable repair without too much circling."
        )
        AttachmentBoundaryStyle.Steady -> steadyAttachmentProfile
    }
}

/**
 * Overloads the one-argument attachmentProfile. A stored social style profile wins over whatever
 * the friend alone would give, so once feedback has rewritten attachmentStyle, classification
 * follows that stored style. friend may be null here and is passed on as is.
 */
private fun attachmentProfile(friend: Friend?, socialStyleProfile: SocialStyleProfile?): AttachmentBoundaryProfile {
    return socialStyleProfile?.let { attachmentProfileForStyle(it.attachmentStyle) }
        ?: attachmentProfile(friend)
}

/**
 * Creates the starting profile with evidenceCount 0 and updatedAt set to nowMillis. All numbers
 * and texts come from the style's defaults and carry no friend name.
 */
fun baselineSocialStyleProfile(
    friend: Friend,
    nowMillis: Long = System.currentTimeMillis()
): SocialStyleProfile {
    val profile = attachmentProfile(friend)
    val defaults = socialStyleProfileDefaults(profile.style)
    return SocialStyleProfile(
        otherParticipantId = friend.id,
        attachmentStyle = profile.style,
        preference = defaults.preference,
        publicPressureTolerance = defaults.publicPressureTolerance,
        spaceNeed = defaults.spaceNeed,
        actionProofNeed = defaults.actionProofNeed,
        verbalClarityNeed = defaults.verbalClarityNeed,
        pacingNeed = defaults.pacingNeed,
        evidenceCount = 0,
        updatedAt = nowMillis,
        summaryZh = defaults.summaryZh,
        summaryEn = defaults.summaryEn,
        promptCueZh = defaults.promptCueZh,
        promptCueEn = defaults.promptCueEn
    )
}

/**
 * Per-style starting values on a 0..100 scale. For example, Avoidant starts with high spaceNeed
 * (84) and low publicPressureTolerance (24), while DirectCommunicator mirrors this with
 * verbalClarityNeed 84 and tolerance 68.
 */
private fun socialStyleProfileDefaults(style: AttachmentBoundaryStyle): SocialStyleProfileDefaults {
    return when (style) {
        AttachmentBoundaryStyle.Avoidant -> SocialStyleProfileDefaults(
            preference = SocialRepairPreference.GiveSpace,
            publicPressureTolerance = 24,
            spaceNeed = 84,
            actionProofNeed = 44,
            verbalClarityNeed = 42,
            pacingNeed = 66,
            summaryZh = "被逼近时更容易退开。",
            summaryEn = "Pulls back when pressed.",
            promptCueZh = "修复要轻、慢、少追问。",
            promptCueEn = "Repair lightly, slowly, and without pressing."
        )
        AttachmentBoundaryStyle.ActionProof -> SocialStyleProfileDefaults(
            preference = SocialRepairPreference.ActionProof,
            publicPressureTolerance = 50,
            spaceNeed = 42,
            actionProofNeed = 82,
            verbalClarityNeed = 48,
            pacingNeed = 52,
            summaryZh = "更看后续行动，而不是一句解释。",
            summaryEn = "Needs follow-through more than explanation.",
            promptCueZh = "修复要有可见行动和后续兑现。",
            promptCueEn = "Repair needs visible action and follow-through."
        )
        AttachmentBoundaryStyle.SlowWarm -> SocialStyleProfileDefaults(
            preference = SocialRepairPreference.SteadyPace,
            publicPressureTolerance = 46,
            spaceNeed = 62,
            actionProofNeed = 48,
            verbalClarityNeed = 48,
            pacingNeed = 82,
            summaryZh = "关系变化需要时间沉淀。",
            summaryEn = "Needs relational change to settle over time.",
            promptCueZh = "不要急着升温或求确认。",
            promptCueEn = "Do not rush closeness or ask for confirmation."
        )
        AttachmentBoundaryStyle.DirectCommunicator -> SocialStyleProfileDefaults(
            preference = SocialRepairPreference.ClearWords,
            publicPressureTolerance = 68,
            spaceNeed = 34,
            actionProofNeed = 42,
            verbalClarityNeed = 84,
            pacingNeed = 44,
            summaryZh = "更能接住清楚负责的表达。",
            summaryEn = "Receives clear, accountable wording well.",
            promptCueZh = "修复时简短清楚，不绕弯。",
            promptCueEn = "Repair briefly and clearly without circling."
        )
        AttachmentBoundaryStyle.Steady -> SocialStyleProfileDefaults(
            preference = SocialRepairPreference.SteadyPace,
            publicPressureTolerance = 56,
            spaceNeed = 48,
            actionProofNeed = 48,
            verbalClarityNeed = 52,
            pacingNeed = 54,
            summaryZh = "关系边界稳定，适合克制连续的互动。",
            summaryEn = "Has stable relational boundaries.",
            promptCueZh = "保持连续和克制。",
            promptCueEn = "Keep continuity and restraint."
        )
    }
}

/**
 * Returns null only when both existing and feedback are null. Each piece of feedback counts as one
 * more item of evidence, Neutral included.
 */
private fun updatedSocialStyleProfile(
    existing: SocialStyleProfile?,
    friend: Friend,
    feedback: ProfileSceneFeedback?,
    nowMillis: Long
): SocialStyleProfile? {
    // Without feedback the stored profile comes back unchanged, with no copy, no new timestamp and
    // no evidence increment.
    val currentFeedback = feedback ?: return existing
    val baseline = existing ?: baselineSocialStyleProfile(friend, nowMillis)
    val evidenceCount = baseline.evidenceCount + 1
    // The style is overwritten with the feedback's target style, but the numeric needs carry over
    // from the previous profile. They are not reset to the new style's defaults.
    var next = baseline.copy(
        attachmentStyle = currentFeedback.targetStyle,
        evidenceCount = evidenceCount,
        updatedAt = nowMillis
    )
    when (currentFeedback.kind) {
        ProfileSceneFeedbackKind.AvoidantWasPressed -> {
            // The adjustments compound across repeated feedback and clamp at the bounds. From the
            // Avoidant baseline, tolerance goes 24 to 14 to 4 to 0, because 4 - 10 = -6 is
            // clamped. Over the same steps spaceNeed goes 84 to 92 to 100, where it stays.
            next = next.copy(
                preference = SocialRepairPreference.GiveSpace,
                publicPressureTolerance = (next.publicPressureTolerance - 10).coerceIn(0, 100),
                spaceNeed = (next.spaceNeed + 8).coerceIn(0, 100),
                summaryZh = "${friend.name} 被公开追问时更容易退开。",
                summaryEn = "${friend.name} tends to pull back when pressed in public.",
                promptCueZh = "给 ${friend.name} 留空间，不要公开追问或催答。",
                promptCueEn = "Give ${friend.name} space; do not press for an answer in public."
            )
        }
        ProfileSceneFeedbackKind.ActionProofNeedsVisibleAction -> {
            // Lowers public-pressure tolerance by 4 and raises the action-proof need by 8, both
            // clamped to 0..100.
            next = next.copy(
                preference = SocialRepairPreference.ActionProof,
                publicPressureTolerance = (next.publicPressureTolerance - 4).coerceIn(0, 100),
                actionProofNeed = (next.actionProofNeed + 8).coerceIn(0, 100),
                summaryZh = "${friend.name} 更看可见行动，单纯解释会让修复压力变大。",
                summaryEn = "${friend.name} trusts visible action more than explanation-only repair.",
                promptCueZh = "给 ${friend.name} 的修复要有可见行动和后续兑现。",
                promptCueEn = "Repair with ${friend.name} needs visible action and follow-through."
            )
        }
        ProfileSceneFeedbackKind.DirectRepairWasClear -> {
            // Unlike the other kinds, this one raises public-pressure tolerance (+3), alongside
            // the verbal clarity need (+8).
            next = next.copy(
                preference = SocialRepairPreference.ClearWords,
                publicPressureTolerance = (next.publicPressureTolerance + 3).coerceIn(0, 100),
                verbalClarityNeed = (next.verbalClarityNeed + 8).coerceIn(0, 100),
                summaryZh = "${friend.name} 更能接住清楚负责的修复。",
                summaryEn = "${friend.name} responds better to clear, accountable repair.",
                promptCueZh = "和 ${friend.name} 修复时简短、清楚、负责。",
                promptCueEn = "Repair with ${friend.name} briefly, clearly, and accountably."
            )
        }
        ProfileSceneFeedbackKind.Aligned -> {
            next = alignedSocialStyleProfile(next, friend, currentFeedback)
        }
        // Neutral still updates style, evidenceCount and updatedAt through the copy above. Only
        // the needs and texts stay unchanged.
        ProfileSceneFeedbackKind.Neutral -> Unit
    }
    return next
}

/**
 * Nudges only the need that matches the target style, and by smaller amounts (+3 or +4) than the
 * corrective kinds. It leaves publicPressureTolerance untouched.
 */
private fun alignedSocialStyleProfile(
    profile: SocialStyleProfile,
    friend: Friend,
    feedback: ProfileSceneFeedback
): SocialStyleProfile {
    return when (feedback.targetStyle) {
        AttachmentBoundaryStyle.Avoidant -> profile.copy(
            preference = SocialRepairPreference.GiveSpace,
            spaceNeed = (profile.spaceNeed + 3).coerceIn(0, 100),
            summaryZh = "${friend.name} 会把被留出空间理解成克制的善意。",
            summaryEn = "${friend.name} reads being given space as restrained care.",
            promptCueZh = "轻一点，给空间，让对方自己接。",
            promptCueEn = "Stay light, give space, and let them choose whether to respond."
        )
        AttachmentBoundaryStyle.ActionProof -> profile.copy(
            preference = SocialRepairPreference.ActionProof,
            actionProofNeed = (profile.actionProofNeed + 4).coerceIn(0, 100),
            summaryZh = "${friend.name} 会把稳定行动当作新的信任证据。",
            summaryEn = "${friend.name} treats steady action as new trust evidence.",
            promptCueZh = "继续用可见行动和后续兑现累积信任。",
            promptCueEn = "Keep building trust through visible action and follow-through."
        )
        AttachmentBoundaryStyle.SlowWarm -> profile.copy(
            preference = SocialRepairPreference.SteadyPace,
            pacingNeed = (profile.pacingNeed + 4).coerceIn(0, 100),
            summaryZh = "${friend.name} 需要关系变化慢慢沉淀。",
            summaryEn = "${friend.name} needs relational shifts to settle slowly.",
            promptCueZh = "给这段关系一点时间沉淀。",
            promptCueEn = "Let the relationship settle over time."
        )
        AttachmentBoundaryStyle.DirectCommunicator -> profile.copy(
            preference = SocialRepairPreference.ClearWords,
            verbalClarityNeed = (profile.verbalClarityNeed + 4).coerceIn(0, 100),
            summaryZh = "${friend.name} 倾向于接住清楚的表达。",
            summaryEn = "${friend.name} tends to receive clear wording well.",
            promptCueZh = "简短清楚，不绕弯。",
            promptCueEn = "Be brief and clear; do not circle around it."
        )
        // A Steady target returns the profile as passed in, so the update changes only the style,
        // evidence count and timestamp.
        AttachmentBoundaryStyle.Steady -> profile
    }
}

/**
 * Returns null when the text triggers no rule for the target's style. updatedSocialStyleProfile
 * treats that null as no change. salience is only ever raised to a per-rule floor, never lowered.
 */
private fun evaluateProfileSceneFeedback(
    candidate: SocialWorldCandidate,
    responderId: String,
    targetId: String,
    visibleText: String,
    eventType: SocialGraphEventType,
    salience: Int,
    socialStyleProfile: SocialStyleProfile?,
    friends: List<Friend>
): ProfileSceneFeedback? {
    // A participant responding to themselves yields no feedback.
    if (responderId == targetId) return null
    // The target may be absent from friends. In that case the style depends only on
    // socialStyleProfile or on the one-argument fallback called with null.
    val friend = friends.firstOrNull { it.id == targetId }
    val profile = attachmentProfile(friend, socialStyleProfile)
    // This English fallback is also interpolated into the Chinese summaries.
    val name = friend?.name ?: "the other person"
    // Locale.ROOT keeps lowercasing independent of the device locale. The keyword lists are
    // already lowercase so that they match this lowered text. Chinese characters pass through
    // unchanged.
    val text = visibleText.lowercase(Locale.ROOT)
    // Five independent keyword signals are computed for every style, even though each style reads
    // only some of them. The lists overlap: "sorry", "my bad" and "i meant" count both as
    // explained and as plainSpeech, and "说清楚" counts both as pressed and as plainSpeech.
    val repaired = socialWorldContainsAny(
        text,
        listOf(
            "already", "handled", "fixed", "moved", "saved", "booked", "covered", "sent", "checked",
            "picked up", "took care", "i will", "i'll", "i can take", "done",
            "已经", "处理", "改好", "订好", "留了", "做完", "补上", "帮你", "我来", "不用你"
        )
    )
    val explained = socialWorldContainsAny(
        text,
        listOf(
            "sorry", "my bad", "apologize", "i meant", "i didn't mean",
            "i can explain", "explain", "抱歉", "对不起", "不好意思",
            "解释", "我的意思", "不是那个意思"
        )
    )
    val pressed = socialWorldContainsAny(
        text,
        listOf(
            "answer me", "tell me now", "right now", "don't ignore", "dont ignore", "why won't you",
            "say something", "stop avoiding", "need you to reply",
            "现在说", "马上说", "必须回复", "别躲", "你别不回", "说清楚"
        )
    )
    val gaveSpace = socialWorldContainsAny(
        text,
        listOf(
            "no need to answer", "take your time", "when you're ready", "no rush", "give you space",
            "不用回", "不用现在回", "慢慢来", "不急", "给你空间"
        )
    )
    // Because "说清楚" is also a pressing phrase, the same text can count as plain speech for a
    // DirectCommunicator and as pressing for an Avoidant target.
    val plainSpeech = socialWorldContainsAny(
        text,
        listOf(
            "to be clear", "what i meant", "my bad", "sorry", "i should have",
            "clear", "responsible", "i meant",
            "直说", "说清楚", "我的意思是", "抱歉", "我刚才", "负责"
        )
    )
    // Only one branch runs. Each returns on its first matching rule, and anything unmatched falls
    // through to the final null.
    when (profile.style) {
        AttachmentBoundaryStyle.Avoidant -> when {
            // Pressing is checked before giving space, so text that does both still counts as
            // friction. The event surfaces as Friction whatever the original event type was.
            // Salience gets a floor: an input of 60 becomes 84, while 90 stays 90.
            pressed -> return ProfileSceneFeedback(
                kind = ProfileSceneFeedbackKind.AvoidantWasPressed,
                targetStyle = profile.style,
                salience = maxOf(84, salience),
                surfacedEventType = SocialGraphEventType.Friction,
                allowSocialMemory = false,
                requiresRepairDebt = true,
                summaryZh = "$name 需要空间，被公开追问会更想退开。",
                summaryEn = "$name needs space, so being pressed in public makes them more likely to pull back."
            )
            // Giving space counts only when the event itself was Support or Agreement. That event
            // type is passed through unchanged.
            gaveSpace && (eventType == SocialGraphEventType.Support || eventType == SocialGraphEventType.Agreement) -> {
                return ProfileSceneFeedback(
                    kind = ProfileSceneFeedbackKind.Aligned,
                    targetStyle = profile.style,
                    salience = maxOf(74, salience),
                    surfacedEventType = eventType,
                    allowSocialMemory = true,
                    requiresRepairDebt = false,
                    summaryZh = "$name 更可能把留出空间理解成克制的善意。",
                    summaryEn = "$name is likely to read the space as restrained care."
                )
            }
        }
        AttachmentBoundaryStyle.ActionProof -> when {
            // Follow-through words are checked before apology words. So "sorry, already fixed it"
            // is read as Aligned and surfaced as Support.
            repaired -> return ProfileSceneFeedback(
                kind = ProfileSceneFeedbackKind.Aligned,
                targetStyle = profile.style,
                salience = maxOf(78, salience),
                surfacedEventType = SocialGraphEventType.Support,
                allowSocialMemory = true,
                requiresRepairDebt = false,
                summaryZh = "$name 更可能把这次互动理解成有实际跟进，而不是只听解释。",
                summaryEn = "$name is likely to read this as visible follow-through rather than only an explanation."
            )
            // Any RepairAttempt candidate without follow-through words lands here, even when it
            // contains no apology words. It is surfaced as Friction with repair debt required.
            explained || candidate.kind == SocialWorldCandidateKind.RepairAttempt -> {
                return ProfileSceneFeedback(
                    kind = ProfileSceneFeedbackKind.ActionProofNeedsVisibleAction,
                    targetStyle = profile.style,
                    salience = maxOf(82, salience),
                    surfacedEventType = SocialGraphEventType.Friction,
                    allowSocialMemory = false,
                    requiresRepairDebt = true,
                    summaryZh = "$name 更需要看到行动；只有解释或道歉会让修复债更重。",
                    summaryEn = "$name needs visible action; explanation or apology alone makes the repair debt heavier."
                )
            }
        }
        // Needs both plain-speech words and a Support or Agreement event. Pressing words are not
        // checked for this style.
        AttachmentBoundaryStyle.DirectCommunicator -> {
            if (
                plainSpeech &&
                (eventType == SocialGraphEventType.Support || eventType == SocialGraphEventType.Agreement)
            ) {
                return ProfileSceneFeedback(
                    kind = ProfileSceneFeedbackKind.DirectRepairWasClear,
                    targetStyle = profile.style,
                    salience = maxOf(76, salience),
                    surfacedEventType = SocialGraphEventType.Support,
                    allowSocialMemory = true,
                    requiresRepairDebt = false,
                    summaryZh = "$name 更能接住清楚、负责、不绕弯的修复。",
                    summaryEn = "$name can receive a clear, accountable repair without too much circling."
                )
            }
        }
        // These styles never yield feedback from text here, so their stored profiles change only
        // through feedback produced elsewhere.
        AttachmentBoundaryStyle.SlowWarm,
        AttachmentBoundaryStyle.Steady -> Unit
    }
    return null
}
