package cn.fenririx.confession.android.data

/**
 * Internal, so only this module can construct or read one.
 */
internal data class PersonaFallbackActiveChatCandidateScore(
    val friend: Friend,
    val lastActiveChatAtMillis: Long,
    val socialNeed: Int,
    val trust: Int
)
