/*
 * Immutable record of one evaluation: a readiness score, four risk values and two parallel note
 * lists.
 */
package cn.fenririx.confession.android.data

/**
 * evaluatedAtMillis defaults to construction time, and copy() keeps the original stamp.
 */
data class SocialSimulationEvaluation(
    val readinessScore: Int,
    val spamRisk: Int,
    val repetitionRisk: Int,
    val unresolvedRepairRisk: Int,
    val internalLeakRisk: Int,
    val notesZh: List<String>,
    val notesEn: List<String>,
    val evaluatedAtMillis: Long = System.currentTimeMillis()
)
