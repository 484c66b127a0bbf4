/*
 * Fixed set of five goals that a social-world scene can take.
 */
package cn.fenririx.confession.android.data

internal enum class SocialWorldSceneGoal {
    IndirectAcknowledge,
    RepairBid,
    SharedRecall,
    WitnessBridge,
    LightContinuation
}
