package cn.fenririx.confession.android.data

/**
 * shouldReject is stored as given; reviewMomentOutputConsistency sets it when any reason was found.
 */
data class OutputConsistencyReview(
    val shouldReject: Boolean,
    val reasons: List<OutputConsistencyReason>
)
