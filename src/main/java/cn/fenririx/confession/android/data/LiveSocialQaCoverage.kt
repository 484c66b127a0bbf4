/*
 * Counts how many group-chat scenes, moment scenes, private actions and offscreen actions were
 * covered, each defaulting to zero; partial tallies merge by adding each field pairwise.
 */
package cn.fenririx.confession.android.data

data class LiveSocialQaCoverage(
    val groupChatSceneCount: Int = 0,
    val momentSceneCount: Int = 0,
    val privateActionCount: Int = 0,
    val offscreenActionCount: Int = 0
) {
    /**
     * False as soon as any one of the four counts is zero or negative.
     */
    val hasAllSurfaces: Boolean
        get() = groupChatSceneCount > 0 &&
            momentSceneCount > 0 &&
            privateActionCount > 0 &&
            offscreenActionCount > 0

    /**
     * Example: counts 1,0,2,0 combined with 0,3,0,1 give 1,3,2,1.
     */
    fun combined(other: LiveSocialQaCoverage): LiveSocialQaCoverage {
        return LiveSocialQaCoverage(
            groupChatSceneCount = groupChatSceneCount + other.groupChatSceneCount,
            momentSceneCount = momentSceneCount + other.momentSceneCount,
            privateActionCount = privateActionCount + other.privateActionCount,
            offscreenActionCount = offscreenActionCount + other.offscreenActionCount
        )
    }
}
