/*
 * Holds one backed-up diary entry; every list is nullable with an empty-list default, so a reader
 * may get either null or empty.
 */
package cn.fenririx.confession.android.data

data class BackupDiaryEntryDto(
    val id: String,
    val date: Double? = null,
    val events: List<String>? = emptyList(),
    val eventsEnglish: List<String>? = emptyList(),
    val rewrittenDiary: String? = null,
    val rewrittenDiaryEnglish: String? = null,
    val sourceBeatIds: List<String>? = emptyList(),
    val sourceSocialEventIds: List<String>? = emptyList()
)
