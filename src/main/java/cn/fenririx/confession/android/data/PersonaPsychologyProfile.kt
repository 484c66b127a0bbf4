/*
 * Holds a persona's needs and drives as integer scores and turns them into a social rhythm action
 * or a prompt line. preferredAction checks its rules in a fixed order, so the first match wins.
 * promptSummary lists all eight scores in Chinese or English.
 */
package cn.fenririx.confession.android.data

data class PersonaPsychologyProfile(
    val safetyNeed: Int = 55,
    val solitudeNeed: Int = 45,
    val affiliationDrive: Int = 50,
    val autonomyDrive: Int = 55,
    val noveltyDrive: Int = 45,
    val publicExpressionDrive: Int = 45,
    val conflictAvoidance: Int = 45,
    val repairReadiness: Int = 48
) {
    fun preferredAction(
        relationshipTension: Int,
        lifeIntensity: Int,
        hasRecentPublicExposure: Boolean
    ): SocialLifeRhythmAction {
        // Order matters: tension 70, intensity 85, recent exposure, safety 75 and avoidance 60
        // match both of the first two rules but yield DigestPrivately.
        return when {
            relationshipTension >= 68 && hasRecentPublicExposure && safetyNeed >= 65 -> {
                SocialLifeRhythmAction.DigestPrivately
            }
            lifeIntensity >= 82 && safetyNeed >= 72 && conflictAvoidance >= 58 -> {
                SocialLifeRhythmAction.StaySilent
            }
            // With default scores (safety 55, public expression 45), none of the three rules
            // match, so a default profile always gets SpeakNow.
            publicExpressionDrive >= 62 && lifeIntensity >= 55 -> SocialLifeRhythmAction.PostMoment
            else -> SocialLifeRhythmAction.SpeakNow
        }
    }

    fun promptSummary(languageCode: String): String {
        return if (normalizeAppLanguageCode(languageCode) == "zh") {
            "安全需求 $safetyNeed、独处需求 $solitudeNeed、连接驱动 $affiliationDrive、自主驱动 $autonomyDrive、新奇驱动 $noveltyDrive、公开表达 $publicExpressionDrive、冲突回避 $conflictAvoidance、修复准备 $repairReadiness"
        } else {
            "safety $safetyNeed, solitude $solitudeNeed, affiliation $affiliationDrive, autonomy $autonomyDrive, novelty $noveltyDrive, public expression $publicExpressionDrive, conflict avoidance $conflictAvoidance, repair readiness $repairReadiness"
        }
    }
}
