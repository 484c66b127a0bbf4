/*
 * Scores a life beat for each expression channel, picks which channels express it, and sets the
 * timing and rate limits around them. Callers compute the three channel scores, then pass them
 * with the beat's raw intensity and shareability to selectedExpressionChannels. After one channel
 * is delivered, shouldPreserveSecondaryExpression applies the same secondary rules to decide
 * whether a pending second channel is still worth sending. The object holds only constants:
 * callers pass in timestamps and counts, and nothing is remembered between calls.
 */
package cn.fenririx.confession.android.data

import java.util.concurrent.TimeUnit

object LifeExpressionCadence {
    // Delay before a beat is expressed on each channel, and how long it stays fresh there.
    val privateChatDelayAfterBeatMillis: Long = TimeUnit.MINUTES.toMillis(8)
    val momentDelayAfterBeatMillis: Long = TimeUnit.MINUTES.toMillis(20)
    val groupChatDelayAfterBeatMillis: Long = TimeUnit.MINUTES.toMillis(35)
    val privateChatFreshnessWindowMillis: Long = TimeUnit.HOURS.toMillis(8)
    val momentFreshnessWindowMillis: Long = TimeUnit.HOURS.toMillis(18)
    val groupChatFreshnessWindowMillis: Long = TimeUnit.HOURS.toMillis(6)

    // Spacing and limits for proactive private chats.
    val minimumGlobalPrivateChatGapMillis: Long = TimeUnit.HOURS.toMillis(2)
    val activeChatRecentUserCooldownMillis: Long = TimeUnit.MINUTES.toMillis(20)
    val activeChatRecentUserCooldownBufferMillis: Long = TimeUnit.MINUTES.toMillis(2)
    const val activeChatDailyLimit = 2
    const val activeChatMessageBurstLimit = 2

    // Minimum gaps for persona fallback expressions.
    val personaFallbackMomentGapMillis: Long = TimeUnit.HOURS.toMillis(6)
    val personaFallbackActiveChatGapMillis: Long = TimeUnit.HOURS.toMillis(4)

    // Limits for automatically published moments.
    const val autoMomentDailyLimit = 2
    const val timerMomentMaxPerFriend = 1
    const val timerMomentFlushLimit = 1
    const val appOpenMomentFlushLimit = 2
    const val appOpenMomentMaxPerFriend = 1
    val minimumSameFriendAutoMomentGapMillis: Long = TimeUnit.HOURS.toMillis(2)

    // Score thresholds a channel must reach to be used for a beat.
    private const val privateChatThreshold = 52
    private const val momentThreshold = 54
    private const val groupChatThreshold = 64
    private const val maxExpressionsPerBeat = 2
    private const val secondaryPrivateChatThreshold = 58
    private const val secondaryMomentThreshold = 62
    private const val secondaryPrivateIntensityFloor = 60
    private const val secondaryMomentShareabilityFloor = 62

    /**
     * Inputs are clamped to 0..100 and the weights sum to 1.0, so the result stays in 0..100, with
     * the fraction cut off. Example: trust 80, need 50 and intensity 40 give 27.2 + 18 + 12 =
     * 57.2, so 57, which is eligible at 52 but short of the secondary 58.
     */
    fun privateChatScore(
        trust: Int,
        socialNeed: Int,
        intensity: Int
    ): Int {
        val safeTrust = trust.coerceIn(0, 100)
        val safeNeed = socialNeed.coerceIn(0, 100)
        val safeIntensity = intensity.coerceIn(0, 100)
        return (
            safeTrust * 0.34 +
                safeNeed * 0.36 +
                safeIntensity * 0.30
            ).toInt()
    }

    /**
     * Shareability 70 and drive 30 give 40.6 + 12.6 = 53.2, cut to 53, one point under the moment
     * threshold.
     */
    fun momentScore(
        shareability: Int,
        publicShareDrive: Int
    ): Int {
        val safeShareability = shareability.coerceIn(0, 100)
        val safePublicDrive = publicShareDrive.coerceIn(0, 100)
        return (safeShareability * 0.58 + safePublicDrive * 0.42).toInt()
    }

    fun groupChatScore(
        shareability: Int,
        groupTalkDrive: Int,
        continuityScore: Int
    ): Int {
        val safeShareability = shareability.coerceIn(0, 100)
        val safeGroupDrive = groupTalkDrive.coerceIn(0, 100)
        // Continuity is only floored at zero and each point adds 12, so it can push the score past
        // 100. Shareability 50, drive 60 and continuity 2 give 11 + 27.6 + 24 = 62.6, so 62, under
        // the 64 threshold; continuity 3 gives 74.
        val safeContinuity = continuityScore.coerceAtLeast(0)
        return (
            safeShareability * 0.22 +
                safeGroupDrive * 0.46 +
                safeContinuity * 12
            ).toInt()
    }

    fun isEligible(
        score: Int,
        channel: LifeExpressionChannel,
        hasGroupChat: Boolean = true
    ): Boolean {
        return when (channel) {
            LifeExpressionChannel.PrivateChat -> score >= privateChatThreshold
            LifeExpressionChannel.Moment -> score >= momentThreshold
            // Without a group chat, the group channel is never eligible, whatever its score.
            LifeExpressionChannel.GroupChat -> hasGroupChat && score >= groupChatThreshold
            // DiaryOnly is never eligible, so channel selection never returns it.
            LifeExpressionChannel.DiaryOnly -> false
        }
    }

    fun selectedExpressionChannels(
        privateScore: Int,
        momentScore: Int,
        groupScore: Int,
        hasGroupChat: Boolean,
        beatIntensity: Int,
        beatShareability: Int,
        rhythmDecision: SocialLifeRhythmDecision? = null
    ): List<LifeExpressionChannel> {
        // StaySilent suppresses every channel; a null decision adds no rhythm restriction.
        if (rhythmDecision?.action == SocialLifeRhythmAction.StaySilent) return emptyList()
        // DigestPrivately removes Moment and GroupChat from the candidates, so only a private chat
        // can be primary. Equal scores are ordered by enum name, so GroupChat comes before Moment,
        // and Moment before PrivateChat.
        val candidates = listOf(
            LifeExpressionChannel.PrivateChat to privateScore,
            LifeExpressionChannel.Moment to momentScore,
            LifeExpressionChannel.GroupChat to groupScore
        )
            .filter { (channel, score) ->
                if (rhythmDecision?.action == SocialLifeRhythmAction.DigestPrivately &&
                    (channel == LifeExpressionChannel.Moment || channel == LifeExpressionChannel.GroupChat)
                ) return@filter false
                isEligible(score, channel, hasGroupChat)
            }
            .sortedWith(
                compareByDescending<Pair<LifeExpressionChannel, Int>> { it.second }
                    .thenBy { it.first.name }
            )
        // When no channel is eligible, nothing is expressed, even if the secondary conditions
        // would pass.
        val primary = candidates.firstOrNull()?.first ?: return emptyList()

        val selected = mutableListOf(primary)
        // A second channel needs a higher score threshold and also a strong enough raw beat value.
        if (
            primary != LifeExpressionChannel.PrivateChat &&
            privateScore >= secondaryPrivateChatThreshold &&
            beatIntensity >= secondaryPrivateIntensityFloor
        ) {
            selected += LifeExpressionChannel.PrivateChat
        }
        if (
            primary != LifeExpressionChannel.Moment &&
            momentScore >= secondaryMomentThreshold &&
            beatShareability >= secondaryMomentShareabilityFloor &&
            rhythmDecision?.action != SocialLifeRhythmAction.DigestPrivately &&
            LifeExpressionChannel.Moment !in selected
        ) {
            selected += LifeExpressionChannel.Moment
        }

        // This keeps at most two channels. With scores 60/65/70, intensity 61 and shareability 63,
        // GroupChat is primary and both secondaries qualify, so the result is GroupChat then
        // PrivateChat, and the Moment is dropped.
        return selected.take(maxExpressionsPerBeat)
    }

    fun shouldPreserveSecondaryExpression(
        delivered: LifeExpressionChannel,
        pending: LifeExpressionChannel,
        pendingPriority: Int,
        beatIntensity: Int,
        beatShareability: Int
    ): Boolean {
        // The pending channel's priority is checked against the same secondary thresholds its
        // score faced during selection; a pending GroupChat is never kept.
        if (delivered == pending) return false
        return when (pending) {
            LifeExpressionChannel.PrivateChat ->
                pendingPriority >= secondaryPrivateChatThreshold &&
                    beatIntensity >= secondaryPrivateIntensityFloor
            LifeExpressionChannel.Moment ->
                pendingPriority >= secondaryMomentThreshold &&
                    beatShareability >= secondaryMomentShareabilityFloor
            LifeExpressionChannel.GroupChat,
            LifeExpressionChannel.DiaryOnly -> false
        }
    }

    fun canUsePersonaFallbackActiveChat(
        duePrivateChatCount: Int,
        lastGlobalActiveChatAtMillis: Long?,
        nowMillis: Long
    ): Boolean {
        // Any private chat already due blocks the fallback. Otherwise it needs either no earlier
        // active chat or at least four hours since the last one; a clock earlier than that
        // timestamp gives a negative gap and blocks it.
        if (duePrivateChatCount > 0) return false
        return lastGlobalActiveChatAtMillis == null ||
            nowMillis - lastGlobalActiveChatAtMillis >= personaFallbackActiveChatGapMillis
    }

    fun canPublishAutoMomentForFriend(
        recentSameFriendMomentAtMillis: Long?,
        nowMillis: Long
    ): Boolean {
        // Null means this friend has no earlier moment, so publishing is allowed; otherwise at
        // least two hours must have passed.
        return recentSameFriendMomentAtMillis == null ||
            nowMillis - recentSameFriendMomentAtMillis >= minimumSameFriendAutoMomentGapMillis
    }

    /**
     * Trims each segment, drops blank ones, then keeps the first two in order, so "  hi ", " ",
     * "a", "b" becomes "hi", "a".
     */
    fun capActiveChatSegments(segments: List<String>): List<String> {
        return segments
            .map { it.trim() }
            .filter { it.isNotEmpty() }
            .take(activeChatMessageBurstLimit)
    }
}
