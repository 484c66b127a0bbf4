/*
 * Collects one scenario's simulation results, coverage counts and violations; the scenario passes
 * only when no violations were recorded.
 */
package cn.fenririx.confession.android.data

data class LiveSocialQaScenarioReport(
    val scenarioId: String,
    val daysSimulated: Int,
    val replayReport: SocialSystemTuningReport,
    val coverage: LiveSocialQaCoverage,
    val internalLeakCount: Int,
    val reviewedSceneCount: Int,
    val violations: List<LiveSocialQaViolation>
) {
    val isPassing: Boolean
        get() = violations.isEmpty()
}
