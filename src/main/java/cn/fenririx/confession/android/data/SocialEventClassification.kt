/*
 * Classification result: a tier, preferred persona keys, three boolean update flags and a reason.
 */
package cn.fenririx.confession.android.data

data class SocialEventClassification(
    val tier: SocialEventTier,
    val preferredPersonaKeys: List<String>,
    val shouldUpdatePersonaBackground: Boolean,
    val shouldCreateDiaryEvent: Boolean,
    val shouldUpdateSocialWorld: Boolean,
    val reason: String
)
