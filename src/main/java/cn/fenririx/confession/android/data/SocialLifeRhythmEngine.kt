/*
 * Picks speaking, silence or private digestion from tension, mood intensity and recent public
 * exposure, and the first matching rule wins.
 */
package cn.fenririx.confession.android.data

object SocialLifeRhythmEngine {
    fun decision(
        relationshipTension: Int,
        moodIntensity: Int,
        hasRecentPublicExposure: Boolean,
    ): SocialLifeRhythmDecision =
        when {
            // Public exposure with tension 70 or more wins even if mood is extreme, so tension 80
            // with mood 90 gives DigestPrivately.
            relationshipTension >= 70 && hasRecentPublicExposure ->
                SocialLifeRhythmDecision(
                    action = SocialLifeRhythmAction.DigestPrivately,
                    reason = "public tension is high; silence or delayed replies can be intentional",
                )
            // Tension 60 and mood 80 without exposure land here, while tension 50 falls through to
            // SpeakNow.
            moodIntensity >= 78 && relationshipTension >= 55 ->
                SocialLifeRhythmDecision(
                    action = SocialLifeRhythmAction.StaySilent,
                    reason = "emotion is too intense for another visible move",
                )
            else ->
                SocialLifeRhythmDecision(
                    action = SocialLifeRhythmAction.SpeakNow,
                    reason = "no strong silence pressure",
                )
        }
}
