/*
 * Builds fixed seed scenarios for live social QA and provides helpers that act on a scenario's
 * state. Each scenario function makes two friends with hard-coded ids, derives their pair key with
 * socialPairKey, and keys the relation axes (and any episodes, misunderstandings or style
 * profiles) by that key or by friend id inside a LiveSocialQaScenarioSeed. The remaining helpers
 * take a SocialWorldCandidate plus current maps or lists and return new values: fallback visible
 * text, the friends involved, a narrative forced to Stable, and episode lists with the candidate's
 * trigger episodes removed. The helpers return new maps and leave their inputs unchanged.
 */
package cn.fenririx.confession.android.data

import java.util.concurrent.TimeUnit

private fun liveSocialQaSharedMomentScenario(startMillis: Long): LiveSocialQaScenarioSeed {
    // The ids are constant strings, so every run gives the same pair key and the same map keys for
    // this pair.
    val friend = Friend(id = "10000000-0000-0000-0000-000000000201", name = "Iris", occupation = "photographer", persona = "quiet, loyal, notices details", relationship = "friend", affinity = 50)
    val friend2 = Friend(id = "10000000-0000-0000-0000-000000000202", name = "Len", occupation = "writer", persona = "soft-spoken, reflective, steady", relationship = "friend", affinity = 50)
    val pairKey = socialPairKey(friend.id, friend2.id)
    val relation = SocialRelationAxes(trust = 70, warmth = 74, respect = 72, distance = 16, jealousy = 6, annoyance = 12)
    // The same axes object is both appraised here and stored in the seed, so the episode's
    // appraisal matches the relation the scenario starts with.
    val appraisal = appraiseSocialInteraction(
        axes = relation,
        channel = SocialGraphChannel.Moment,
        eventType = SocialGraphEventType.Support,
        salience = 84,
        nowMillis = startMillis - TimeUnit.HOURS.toMillis(2),
    )
    // Both calls use the same channel, event type, salience and timestamp, two hours before
    // startMillis, so the stored episode stays consistent with the appraisal it carries.
    val episode = relationshipEpisodeForInteraction(
        pairKey = pairKey,
        actorId = friend.id,
        targetId = friend2.id,
        channel = SocialGraphChannel.Moment,
        eventType = SocialGraphEventType.Support,
        appraisal = appraisal,
        salience = 84,
        nowMillis = startMillis - TimeUnit.HOURS.toMillis(2),
    )
    // The arguments are positional, so their order must follow the LiveSocialQaScenarioSeed
    // constructor; here only the friends, the relation axes and the single-episode list under
    // pairKey are filled in.
    return LiveSocialQaScenarioSeed(
        "shared-moment",
        listOf(friend, friend2),
        emptyList(),
        mapOf(pairKey to relation),
        mapOf(pairKey to listOf(episode)),
        emptyList(),
        emptyMap(),
        emptyList(),
        emptyMap(),
        emptyMap(),
        emptyMap(),
        emptyMap(),
        null,
    )
}

private fun liveSocialQaPrivateRepairScenario(startMillis: Long): LiveSocialQaScenarioSeed {
    val friend = Friend(id = "10000000-0000-0000-0000-000000000301", name = "Ren", occupation = "engineer", persona = "practical, blunt, loyal", relationship = "friend", affinity = 50)
    val friend2 = Friend(id = "10000000-0000-0000-0000-000000000302", name = "Sol", occupation = "illustrator", persona = "avoidant, needs space after awkward moments", relationship = "friend", affinity = 50)
    val pairKey = socialPairKey(friend.id, friend2.id)
    // firstSeenAt and startedAt are both set to twelve hours before startMillis; for example, a
    // startMillis of 100,000,000 gives 56,800,000 for each.
    val misunderstanding = SocialWorldMisunderstanding(
        pairKey = pairKey,
        userId = friend.id,
        actorId = friend2.id,
        topic = "tone_mismatch",
        firstSeenAt = startMillis - TimeUnit.HOURS.toMillis(12),
        startedAt = startMillis - TimeUnit.HOURS.toMillis(12),
    )
    // The misunderstanding is stored under its own key property, not under pairKey.
    return LiveSocialQaScenarioSeed(
        "private-repair",
        listOf(friend, friend2),
        emptyList(),
        mapOf(pairKey to SocialRelationAxes(trust = 62, warmth = 48, respect = 42, distance = 60, jealousy = 20, annoyance = 8)),
        emptyMap(),
        emptyList(),
        mapOf(misunderstanding.key to misunderstanding),
        emptyList(),
        emptyMap(),
        emptyMap(),
        emptyMap(),
        mapOf(
            friend2.id to SocialStyleProfile(
                friendId = friend2.id,
                boundaryStyle = AttachmentBoundaryStyle.Avoidant,
                repairPreference = SocialRepairPreference.GiveSpace,
                fearOfLoss = 18,
                avoidance = 92,
                ambivalence = 48,
                rejectionSensitivity = 34,
                repairNeed = 84,
                confidence = 4,
                updatedAt = startMillis,
                promptHint = "Sol 修复时需要先留空间。",
                englishHint = "Sol needs space before repair.",
                repairHint = "私下、轻一点，不追问。",
                englishRepairHint = "Keep it private and light; do not press.",
            ),
        ),
        null,
    )
}

private fun liveSocialQaActionProofScenario(startMillis: Long): LiveSocialQaScenarioSeed {
    val friend = Friend(id = "10000000-0000-0000-0000-000000000401", name = "June", occupation = "planner", persona = "responsible, sometimes overpromises", relationship = "friend", affinity = 50)
    val friend2 = Friend(id = "10000000-0000-0000-0000-000000000402", name = "Kai", occupation = "chef", persona = "notices follow-through more than apologies", relationship = "friend", affinity = 50)
    val pairKey = socialPairKey(friend.id, friend2.id)
    // This is built the same way as the private-repair misunderstanding, but with a different
    // topic and a ten-hour offset.
    val misunderstanding = SocialWorldMisunderstanding(
        pairKey = pairKey,
        userId = friend.id,
        actorId = friend2.id,
        topic = "missed_promise",
        firstSeenAt = startMillis - TimeUnit.HOURS.toMillis(10),
        startedAt = startMillis - TimeUnit.HOURS.toMillis(10),
    )
    return LiveSocialQaScenarioSeed(
        "action-proof",
        listOf(friend, friend2),
        emptyList(),
        mapOf(pairKey to SocialRelationAxes(trust = 64, warmth = 46, respect = 40, distance = 58, jealousy = 18, annoyance = 10)),
        emptyMap(),
        emptyList(),
        mapOf(misunderstanding.key to misunderstanding),
        emptyList(),
        emptyMap(),
        emptyMap(),
        emptyMap(),
        mapOf(
            friend2.id to SocialStyleProfile(
                friendId = friend2.id,
                boundaryStyle = AttachmentBoundaryStyle.ActionProof,
                repairPreference = SocialRepairPreference.ActionProof,
                fearOfLoss = 44,
                avoidance = 42,
                ambivalence = 92,
                rejectionSensitivity = 40,
                repairNeed = 58,
                confidence = 4,
                updatedAt = startMillis,
                promptHint = "Kai 更相信行动兑现。",
                englishHint = "Kai trusts concrete follow-through.",
                repairHint = "用行动修复。",
                englishRepairHint = "Repair through action.",
            ),
        ),
        null,
    )
}

private fun liveSocialQaDefaultVisibleText(
    candidate: SocialWorldCandidate,
    friends: List<Friend>,
): String {
    val actorName = friends.firstOrNull { it.id == candidate.actorId }?.name ?: "Someone"
    val targetName = friends.firstOrNull { it.id == candidate.targetId }?.name ?: "you"
    // The when has no else branch, so each candidate kind needs its own branch here; actorName is
    // used only by OffscreenBeat.
    return when (candidate.kind) {
        SocialWorldCandidateKind.RepairAttempt -> "$targetName, no worries. I got what you meant."
        SocialWorldCandidateKind.Misunderstanding -> "I think that came out sharper than intended. Let's keep it easy."
        SocialWorldCandidateKind.SharedMemory -> "That reminded me of the thing we handled last week."
        SocialWorldCandidateKind.TriadicRipple -> "Wait, that sounded like your old bit with $targetName."
        SocialWorldCandidateKind.OffscreenBeat -> "$actorName kept the small promise and handled their part quietly."
    }
}

private fun liveSocialQaMembersFor(
    candidate: SocialWorldCandidate,
    friends: List<Friend>,
    groupChats: List<GroupChat>,
): List<Friend> {
    // Group member ids that are not in friends are dropped, so a group whose members are all
    // unknown counts as empty and falls through.
    val group = candidate.groupChatId?.let { id -> groupChats.firstOrNull { it.id == id } }
    val groupMembers = group?.memberIds?.toSet()
        ?.let { ids -> friends.filter { it.id in ids } }
        .orEmpty()
    if (groupMembers.isNotEmpty()) return groupMembers
    // Fall back to the candidate's participants, then to everyone.
    val ids = listOfNotNull(candidate.actorId, candidate.targetId, candidate.witnessId).toSet()
    // Example: actorId A, targetId B and witnessId null give {A, B}. If neither id is among
    // friends, the filter is empty and every friend is returned, so the result is empty only when
    // friends is empty.
    return friends.filter { it.id in ids }.ifEmpty { friends }
}

private fun liveSocialQaStabilizeNarrative(
    pairKey: String,
    narratives: Map<String, SocialRelationshipNarrative>,
    now: Long,
): Map<String, SocialRelationshipNarrative> {
    // If the pair has no narrative, the same map is returned unchanged and no narrative is
    // created.
    val narrative = narratives[pairKey] ?: return narratives
    // Adding the pair to the map replaces only this pair's entry; the copy keeps every other
    // narrative field and changes only the posture and updatedAt.
    return narratives + (
        pairKey to narrative.copy(
            posture = SocialRelationshipPosture.Stable,
            updatedAt = now,
        )
        )
}

private fun liveSocialQaRemoveConsumedTriggerEpisodes(
    candidate: SocialWorldCandidate,
    episodes: Map<String, List<RelationshipEpisode>>,
): Map<String, List<RelationshipEpisode>> {
    // With no trigger ids, the original map is returned as is, so no entry is added for the pair.
    if (candidate.triggerEpisodeIds.isEmpty()) return episodes
    val pairEpisodes = episodes[candidate.pairKey].orEmpty()
    // Example: {k: [e1, e2]} with trigger ids [e1] gives {k: [e2]}. If the pair had no episodes,
    // the result gains an empty list under candidate.pairKey.
    return episodes + (
        candidate.pairKey to pairEpisodes.filterNot { episode ->
            episode.id in candidate.triggerEpisodeIds
        }
        )
}
