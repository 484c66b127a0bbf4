/*
 * Summarizes one QA suite run: it passes exactly when the violations list is empty, while the peak
 * pressures and the leak total are recomputed from the scenario reports on each read.
 */
package cn.fenririx.confession.android.data

data class LiveSocialQaSuiteReport(
    val daysSimulated: Int,
    val scenarioReports: List<LiveSocialQaScenarioReport>,
    val coverage: LiveSocialQaCoverage,
    val violations: List<LiveSocialQaViolation>
) {
    val isPassing: Boolean
        get() = violations.isEmpty()

    /**
     * With no scenario reports, each peak value falls back to 0 instead of throwing.
     */
    val maxSpamPressure: Int
        get() = scenarioReports.maxOfOrNull { it.replayReport.spamPressure } ?: 0

    val maxRepetitionPressure: Int
        get() = scenarioReports.maxOfOrNull { it.replayReport.repetitionPressure } ?: 0

    val maxRepairLagRisk: Int
        get() = scenarioReports.maxOfOrNull { it.replayReport.repairLagRisk } ?: 0

    val internalLeakCount: Int
        get() = scenarioReports.sumOf { it.internalLeakCount }
}
