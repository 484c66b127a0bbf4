/*
 * Snapshot of a friend's mood: label, intensity and last-update time in milliseconds.
 */
package cn.fenririx.confession.android.data

data class FriendMood(
    val mood: String = "平静",
    val intensity: Int = 50,
    val lastUpdate: Long = System.currentTimeMillis()
)
