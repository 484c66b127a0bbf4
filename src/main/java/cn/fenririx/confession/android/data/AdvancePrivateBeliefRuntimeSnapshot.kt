/*
 * Threads one runtime snapshot through four engine stages in a fixed order, and each stage takes
 * some of its inputs from earlier stages. The world stage's candidates and misunderstandings feed
 * offscreen realization, and the offscreen axes feed exchange resolution. The returned copy takes
 * each field from the latest stage that produced it. Nothing is stored here; the caller keeps the
 * returned runtime.
 */
package cn.fenririx.confession.android.data

/**
 * One background tick of the social engine on the stored runtime: the social world advances and
 * its due offscreen actions are realized (as runSocialSystemReplay does per tick), then private
 * belief exchanges are planned and at most one due exchange is resolved. Realized episodes join
 * their pair's history and move the pair's axes.
 */
internal fun advancePrivateBeliefRuntimeSnapshot(
    runtime: RuntimeMetadata,
    friends: List<Friend>,
    groupChats: List<GroupChat>,
    nowMillis: Long
): RuntimeMetadata {
    // The world stage reads the stored axes and episodes, so it does not see this tick's offscreen
    // or exchange results, which are folded in afterwards.
    val world = advanceSocialWorld(
        friends = friends,
        groupChats = groupChats,
        relationAxes = runtime.socialRelationAxes,
        episodes = runtime.socialRelationshipEpisodes,
        candidates = runtime.socialWorldCandidates,
        misunderstandings = runtime.socialWorldMisunderstandings,
        actionCandidates = runtime.socialActionCandidates,
        narratives = runtime.socialRelationshipNarratives,
        arcs = runtime.socialRelationshipArcs,
        cooldowns = runtime.socialMisunderstandingCooldowns,
        normDecisions = runtime.socialNormDecisions,
        debugTimeline = runtime.socialDebugTimeline,
        userRelationshipStates = runtime.userRelationshipStates,
        socialStyleProfiles = runtime.friendSocialStyleProfiles,
        lastCandidateAtMillis = runtime.socialWorldLastCandidateAt,
        nowMillis = nowMillis,
        tuningProfile = runtime.socialCadenceTuningProfile
    )
    // Realization uses the world's freshly advanced candidates and misunderstandings but the
    // stored axes, and it realizes no more actions than the tuning profile's per-tick limit.
    val offscreen = realizeDueOffscreenSocialActions(
        actionCandidates = world.actionCandidates,
        relationAxes = runtime.socialRelationAxes,
        misunderstandings = world.misunderstandings,
        nowMillis = nowMillis,
        limit = runtime.socialCadenceTuningProfile.normalizedOffscreenActionLimitPerTick
    )
    // Planning reads the stored perception records and exchanges, not anything the world stage
    // produced; its lastExchangeAtMillis goes straight into the result.
    val advanced = advancePrivateBeliefExchanges(
        records = runtime.socialPerceptionRecords,
        friends = friends,
        exchanges = runtime.privateBeliefExchanges,
        lastExchangeAtMillis = runtime.privateBeliefLastExchangeAt,
        nowMillis = nowMillis
    )
    // Resolution gets the planned exchanges and the offscreen-updated axes, so a pair's axes here
    // already include this tick's offscreen moves.
    val resolved = resolveDuePrivateBeliefExchanges(
        exchanges = advanced.exchanges,
        records = runtime.socialPerceptionRecords,
        relationAxes = offscreen.relationAxes,
        friends = friends,
        disclosureBoundaries = runtime.trustDisclosureBoundaries,
        nowMillis = nowMillis
    )
    var episodes = runtime.socialRelationshipEpisodes
    // Offscreen episodes are appended before exchange episodes, so the history keeps that order
    // within one tick.
    offscreen.relationshipEpisodes.forEach { episodes = appendRelationshipEpisode(episodes, it) }
    val axes = offscreen.relationAxes.toMutableMap()
    resolved.episodes.forEach { episode ->
        episodes = appendRelationshipEpisode(episodes, episode)
        // A pair without axes yet starts from the default SocialRelationAxes() before the
        // episode's delta is applied on top of any offscreen change.
        axes[episode.pairKey] = (axes[episode.pairKey] ?: SocialRelationAxes()).applying(episode.delta)
    }
    // The debug timeline merges both stages' entries newest first and keeps 120, and the
    // evaluation keeps its stored value when the world produced none.
    return runtime.copy(
        socialRelationAxes = axes,
        socialRelationshipEpisodes = episodes,
        socialWorldCandidates = world.candidates,
        socialActionCandidates = offscreen.actionCandidates,
        socialWorldMisunderstandings = offscreen.misunderstandings,
        socialRelationshipArcs = world.relationshipArcs,
        socialNormDecisions = world.normDecisions,
        socialDebugTimeline = (offscreen.debugTimeline + world.debugTimeline)
            .sortedByDescending { it.createdAtMillis }
            .take(120),
        userRelationshipStates = world.userRelationshipStates,
        socialSimulationEvaluation = world.simulationEvaluation ?: runtime.socialSimulationEvaluation,
        socialWorldLastCandidateAt = world.lastCandidateAtMillis,
        socialWorldLastTickAt = world.lastTickAtMillis,
        socialPerceptionRecords = resolved.records,
        privateBeliefExchanges = resolved.exchanges,
        privateBeliefLastExchangeAt = advanced.lastExchangeAtMillis,
        trustDisclosureBoundaries = resolved.disclosureBoundaries
    )
}
