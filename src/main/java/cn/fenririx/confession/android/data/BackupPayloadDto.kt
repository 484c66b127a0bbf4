/*
 * Holds one whole backup snapshot as an immutable value: friend and group-chat lists, per-key
 * message maps, many per-key state maps, timestamps, moments, a user profile and backup metadata.
 * State whose shape this class does not fix is kept as Gson JsonElement trees, so it passes
 * through unparsed and other code must interpret it. Times are plain Double values, not typed
 * dates. Nested records use the Backup*Dto types, and the data class supplies equality and copy.
 */
package cn.fenririx.confession.android.data

import com.google.gson.JsonElement

/**
 * Every property is nullable and has a default, so a field left out at construction becomes an
 * empty list or map, or null for the scalars, the profile and groups. A field set to null
 * explicitly stays null, so callers must treat null and empty alike. Because all constructor
 * parameters have defaults, Kotlin on the JVM also emits a no-argument constructor, which
 * reflective readers can use so that these defaults apply.
 */
data class BackupPayloadDto(
    val friends: List<BackupFriendDto>? = emptyList(),
    val messages: Map<String, List<BackupMessageDto>>? = emptyMap(),
    val groupChats: List<BackupGroupChatDto>? = emptyList(),
    val groupMessages: Map<String, List<BackupGroupMessageDto>>? = emptyMap(),
    val friendIntimacy: Map<String, Int>? = emptyMap(),
    val friendPersonaCores: Map<String, JsonElement>? = emptyMap(),
    val friendRelationshipStates: Map<String, JsonElement>? = emptyMap(),
    val friendRuntimeStates: Map<String, JsonElement>? = emptyMap(),
    val friendMindStates: Map<String, JsonElement>? = emptyMap(),
    val friendSocialStyleProfiles: Map<String, JsonElement>? = emptyMap(),
    val friendPersonaMemories: Map<String, JsonElement>? = emptyMap(),
    val friendCloneProfiles: Map<String, JsonElement>? = emptyMap(),
    val friendChatMemoryZh: Map<String, List<String>>? = emptyMap(),
    val friendChatMemoryEn: Map<String, List<String>>? = emptyMap(),
    val friendMoods: Map<String, BackupFriendMoodDto>? = emptyMap(),
    val friendDiaries: Map<String, BackupFriendDiaryDto>? = emptyMap(),
    val lastReadMessageTime: Map<String, Double>? = emptyMap(),
    val lastReadGroupMessageTime: Map<String, Double>? = emptyMap(),
    val lastActiveChatTime: Map<String, Double>? = emptyMap(),
    val lastAutoMomentTime: Double? = null,
    val lastDailyMomentTime: Map<String, Double>? = emptyMap(),
    val lastGroupChatDiscussionTime: Map<String, Double>? = emptyMap(),
    val moments: List<BackupMomentDto>? = emptyList(),
    val chatBackgrounds: Map<String, String>? = emptyMap(),
    val signatures: Map<String, String>? = emptyMap(),
    val socialRelationAxes: Map<String, JsonElement>? = emptyMap(),
    val socialRelationshipEpisodes: Map<String, JsonElement>? = emptyMap(),
    val socialWorldCandidates: List<JsonElement>? = emptyList(),
    val socialActionCandidates: List<JsonElement>? = emptyList(),
    val socialWorldMisunderstandings: Map<String, JsonElement>? = emptyMap(),
    val socialNormDecisions: List<JsonElement>? = emptyList(),
    val userRelationshipStates: Map<String, JsonElement>? = emptyMap(),
    val socialDebugTimeline: List<JsonElement>? = emptyList(),
    val socialSimulationEvaluation: JsonElement? = null,
    val socialCadenceTuningProfile: JsonElement? = null,
    val socialWorldLastCandidateAt: Double? = null,
    val socialWorldLastTickAt: Double? = null,
    val socialMemoryFragments: List<JsonElement>? = emptyList(),
    val socialRelationshipNarratives: Map<String, JsonElement>? = emptyMap(),
    val socialMisunderstandingCooldowns: Map<String, JsonElement>? = emptyMap(),
    val socialRelationshipArcs: Map<String, JsonElement>? = emptyMap(),
    val socialPerceptionRecords: List<JsonElement>? = emptyList(),
    val socialMemoryLastConsolidatedAt: Double? = null,
    val privateBeliefExchanges: List<JsonElement>? = emptyList(),
    val privateBeliefLastExchangeAt: Double? = null,
    val trustDisclosureBoundaries: Map<String, JsonElement>? = emptyMap(),
    val repairIntentions: List<JsonElement>? = emptyList(),
    val repairDebts: Map<String, JsonElement>? = emptyMap(),
    val userProfile: BackupUserProfileDto? = null,
    val backupDate: Double? = null,
    val appVersion: String? = null,
    val groups: List<String>? = null
)
