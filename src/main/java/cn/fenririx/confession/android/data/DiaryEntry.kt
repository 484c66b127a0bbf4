/*
 * Represents one diary day as event lists, optional rewritten text, and the ids of its source
 * beats and social events.
 */
package cn.fenririx.confession.android.data

import java.util.UUID

/**
 * Each new entry gets a random UUID string as its id unless one is passed in.
 */
data class DiaryEntry(
    val id: String = UUID.randomUUID().toString(),
    val date: Long,
    val events: List<String> = emptyList(),
    val eventsEnglish: List<String> = emptyList(),
    val rewrittenDiary: String? = null,
    val rewrittenDiaryEnglish: String? = null,
    val sourceBeatIds: List<String> = emptyList(),
    val sourceSocialEventIds: List<String> = emptyList()
)
