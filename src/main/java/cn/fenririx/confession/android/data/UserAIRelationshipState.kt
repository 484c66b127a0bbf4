package cn.fenririx.confession.android.data

/**
 * Defaults read the clock at construction; copy() keeps the old timestamp unless
 * updatedAtMillis is passed.
 */
data class UserAIRelationshipState(
    val friendId: String,
    val axes: SocialRelationAxes = SocialRelationAxes(),
    val posture: SocialRelationshipPosture = SocialRelationshipPosture.Stable,
    val recentEventTypes: List<SocialGraphEventType> = emptyList(),
    val summaryZh: String = "",
    val summaryEn: String = "",
    val updatedAtMillis: Long = System.currentTimeMillis(),
)
