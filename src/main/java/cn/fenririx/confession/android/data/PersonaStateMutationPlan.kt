/*
 * Immutable value bundling a classified social event's affected attributes, risk cost and
 * follow-up flags.
 */
package cn.fenririx.confession.android.data

data class PersonaStateMutationPlan(
    val classification: SocialEventTier,
    val affectedAttributeKeys: List<String>,
    val driftTier: String?,
    val riskCost: Int,
    val recordDiary: Boolean,
    val updateSocialWorld: Boolean,
)
