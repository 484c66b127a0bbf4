package cn.fenririx.confession.android.data

/**
 * An unfinished thread in a friend's life. The agenda engine takes the highest-pressure loop, the
 * oldest on a tie, and uses its summary when the project gives no next step.
 */
data class OpenLifeLoop(
    val summary: String,
    val pressure: Int,
    val createdAtMillis: Long
)
