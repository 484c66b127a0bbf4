package cn.fenririx.confession.android.data

/**
 * Data class, so equality covers all six fields, including the background key list contents.
 */
data class PersonaStateMutationPlan(
    val tier: SocialEventTier,
    val longTermBackgroundKeys: List<String>,
    val midTermArcTag: String?,
    val shortTermStressDelta: Int,
    val shouldWriteDiary: Boolean,
    val shouldUpdateSocialWorld: Boolean,
)
