/*
 * Holds seven integer drive values, each defaulting to a number between 45 and 55.
 */
package cn.fenririx.confession.android.data

data class DriveState(
    val affiliation: Int = 50,
    val solitudeNeed: Int = 45,
    val curiosity: Int = 50,
    val safety: Int = 55,
    val autonomy: Int = 55,
    val competence: Int = 50,
    val socialBattery: Int = 55,
)
