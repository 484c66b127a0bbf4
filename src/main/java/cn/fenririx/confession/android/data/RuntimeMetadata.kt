/*
 * Keeps the app's runtime social state in one immutable value: maps keyed by strings, lists of
 * records, and optional timestamps, grouped under the section comments. All properties have
 * defaults, so a bare constructor call gives empty maps and lists, null timestamps, a Balanced
 * cadence profile and auto backup switched off. Because it is a data class, changes are made with
 * copy, which keeps every field that is not named.
 */
package cn.fenririx.confession.android.data

/**
 * Equality is structural: two instances are equal only when every property is equal, and maps and
 * lists are compared by their contents. Some per-key state is held as raw strings in the maps
 * ending in Json, while other maps hold typed values such as MindStateV2 or FriendMood. The class
 * itself does no parsing or checking. Timestamps are nullable Longs that default to null rather
 * than 0, so a value that was never set stays distinct from a stored zero. The per-day count maps
 * sit beside their own track-date fields, but nothing here links them. Any reset of those counts
 * has to be done by the code that builds the copies.
 */
data class RuntimeMetadata(
    // 人际关系
    val friendIntimacy: Map<String, Int> = emptyMap(),

    // 人格
    val friendPersonaCoresJson: Map<String, String> = emptyMap(),
    val friendRelationshipStatesJson: Map<String, String> = emptyMap(),
    val friendRuntimeStatesJson: Map<String, String> = emptyMap(),  // 运行时状态
    val friendMindStates: Map<String, MindStateV2> = emptyMap(),
    val friendSocialStyleProfiles: Map<String, SocialStyleProfile> = emptyMap(),
    val friendPersonaMemoriesJson: Map<String, String> = emptyMap(),
    val friendCloneProfilesJson: Map<String, String> = emptyMap(),
    val friendChatMemoryZh: Map<String, List<String>> = emptyMap(),
    val friendChatMemoryEn: Map<String, List<String>> = emptyMap(),
    val friendMoods: Map<String, FriendMood> = emptyMap(),
    val friendDiaries: Map<String, FriendDiary> = emptyMap(),
    val signatures: Map<String, String> = emptyMap(),

    // 自动社交时间追踪
    /** 最后一次主动聊天时间戳。 */
    val lastActiveChatTime: Map<String, Long> = emptyMap(),
    /** 最后一次自动每日朋友圈发布时间戳。 */
    val lastDailyMomentTime: Map<String, Long> = emptyMap(),
    /** 最后一次群聊讨论消息时间戳。 */
    val lastGroupChatDiscussionTime: Map<String, Long> = emptyMap(),
    /** 最后一次用户聊天消息时间戳。 */
    val lastUserChatTime: Map<String, Long> = emptyMap(),

    // 主动聊天追踪
    val globalLastActiveChatTime: Long? = null,
    val lastAutoMomentTime: Long? = null,
    val activeChatCountToday: Map<String, Int> = emptyMap(),
    val activeChatCountTrackDate: Long? = null,
    val autoMomentCountToday: Map<String, Int> = emptyMap(),
    val autoMomentCountTrackDate: Long? = null,

    // 关系轴与关系 episode
    val socialRelationAxes: Map<String, SocialRelationAxes> = emptyMap(),
    val socialRelationshipEpisodes: Map<String, List<RelationshipEpisode>> = emptyMap(),

    // 社交世界状态
    val socialWorldCandidates: List<SocialWorldCandidate> = emptyList(),
    val socialActionCandidates: List<SocialActionCandidate> = emptyList(),
    val socialWorldMisunderstandings: Map<String, SocialWorldMisunderstanding> = emptyMap(),
    val socialNormDecisions: List<SocialNormDecision> = emptyList(),
    val userRelationshipStates: Map<String, UserAIRelationshipState> = emptyMap(),
    val socialDebugTimeline: List<SocialDebugTimelineEntry> = emptyList(),
    val socialSimulationEvaluation: SocialSimulationEvaluation? = null,
    val socialSystemTuningReport: SocialSystemTuningReport? = null,
    val liveSocialQaReport: LiveSocialQaSuiteReport? = null,
    val liveSocialQaComparison: LiveSocialQaBaselineComparison? = null,
    val socialCadenceTuningProfile: SocialCadenceTuningProfile = SocialCadenceTuningProfile.Balanced,
    val socialWorldLastCandidateAt: Long? = null,
    val socialWorldLastTickAt: Long? = null,

    // 记忆碎片 / 关系叙事 / 误会冷却 / 关系弧 / 感知记录
    val socialMemoryFragments: List<RelationshipMemoryFragment> = emptyList(),
    val socialRelationshipNarratives: Map<String, SocialRelationshipNarrative> = emptyMap(),
    val socialMisunderstandingCooldowns: Map<String, SocialMisunderstandingCooldown> = emptyMap(),
    val socialRelationshipArcs: Map<String, SocialRelationshipArc> = emptyMap(),
    val socialPerceptionRecords: List<SocialPerceptionRecord> = emptyList(),
    val socialMemoryLastConsolidatedAt: Long? = null,

    // 私密信念交换 / 信任边界 / 修复
    val privateBeliefExchanges: List<PrivateBeliefExchange> = emptyList(),
    val privateBeliefLastExchangeAt: Long? = null,
    val trustDisclosureBoundaries: Map<String, TrustDisclosureBoundary> = emptyMap(),
    val repairIntentions: List<RepairIntention> = emptyList(),
    val repairDebts: Map<String, RepairDebtState> = emptyMap(),
    val pendingAiContentReports: List<AiContentReport> = emptyList(),

    // 自动备份
    val autoBackupEnabled: Boolean = false,
)
