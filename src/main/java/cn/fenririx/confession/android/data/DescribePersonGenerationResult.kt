/*
 * Bundles a generated friend draft with its matching reveal model.
 */
package cn.fenririx.confession.android.data

data class DescribePersonGenerationResult(
    val draft: GenerateFriendDraft,
    val reveal: DescribePersonRevealModel,
)
