/*
 * Holds a text's score, the reasons for it and whether to reject it.
 */
package cn.fenririx.confession.android.data

internal data class SocialWorldTextReview(
    val score: Int,
    val reasons: List<String>,
    val shouldReject: Boolean
)
