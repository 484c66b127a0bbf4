package cn.fenririx.confession.android.data

/**
 * Null lists become empty, and a missing date falls back to the current time.
 */
internal fun BackupDiaryEntryDto.toDomain(): DiaryEntry = DiaryEntry(
    id = id,
    date = date?.let { appleSecondsToEpochMillis(it) } ?: System.currentTimeMillis(),
    events = events ?: emptyList(),
    eventsEnglish = eventsEnglish ?: emptyList(),
    rewrittenDiary = rewrittenDiary,
    rewrittenDiaryEnglish = rewrittenDiaryEnglish,
    sourceBeatIds = sourceBeatIds ?: emptyList(),
    sourceSocialEventIds = sourceSocialEventIds ?: emptyList()
)
