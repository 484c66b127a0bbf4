/*
 * Pairs diary entries with an optional last-generation time, empty by default.
 */
package cn.fenririx.confession.android.data

data class FriendDiary(
    val entries: List<DiaryEntry> = emptyList(),
    val lastGenerationDate: Long? = null
)
