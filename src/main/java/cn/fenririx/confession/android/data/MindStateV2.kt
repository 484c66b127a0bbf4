package cn.fenririx.confession.android.data

/**
 * 内部状态 MVP。
 *
 * 把“驱动力、情绪、注意、目标、叙事”收束成一份数据。
 */
data class MindStateV2(
    val drives: DriveState = DriveState(),
    val affect: AffectState = AffectState(),
    val attention: AttentionFrame = AttentionFrame(),
    val goals: GoalStack = GoalStack(),
    val narrative: SelfNarrativeState = SelfNarrativeState(),
    val lastUpdatedAt: Long = System.currentTimeMillis()
)
