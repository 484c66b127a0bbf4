package cn.fenririx.confession.android.data

/**
 * Private to this file, so nothing outside it can construct or read one.
 */
private data class PersonaFallbackActiveChatCandidateScore(
    val friend: Friend,
    val lastActiveChatAtMillis: Long,
    val socialNeed: Int,
    val trust: Int
)
