package cn.fenririx.confession.android.data

/**
 * The review of the rejected moment and the prompt that asks for its rewrite.
 */
data class OutputConsistencyRepair(
    val review: OutputConsistencyReview,
    val rewritePrompt: String
)
