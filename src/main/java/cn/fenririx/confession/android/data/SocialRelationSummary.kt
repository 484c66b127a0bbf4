/*
 * A character pair's ids, names, status and the reasons supporting that status.
 */
package cn.fenririx.confession.android.data

data class SocialRelationSummary(
    val leftCharacterId: String,
    val rightCharacterId: String,
    val leftName: String,
    val rightName: String,
    val status: SocialRelationStatus,
    val reasons: List<String>,
)
