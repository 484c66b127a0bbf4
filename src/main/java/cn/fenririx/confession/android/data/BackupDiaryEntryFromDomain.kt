package cn.fenririx.confession.android.data

/**
 * The entry date goes back to Apple reference-date seconds; every other field is copied as is.
 */
internal fun backupDiaryEntryFromDomain(entry: DiaryEntry): BackupDiaryEntryDto = BackupDiaryEntryDto(
    id = entry.id,
    date = epochMillisToAppleSeconds(entry.date),
    events = entry.events,
    eventsEnglish = entry.eventsEnglish,
    rewrittenDiary = entry.rewrittenDiary,
    rewrittenDiaryEnglish = entry.rewrittenDiaryEnglish,
    sourceBeatIds = entry.sourceBeatIds,
    sourceSocialEventIds = entry.sourceSocialEventIds
)
