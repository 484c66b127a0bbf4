package cn.fenririx.confession.android.data

data class BackupFriendDiaryDto(
    val entries: List<BackupDiaryEntryDto>? = emptyList(),
    val lastGenerationDate: Double? = null
) {
    // Backup dates are stored as Apple reference-date seconds; the domain uses epoch millis.
    fun toDomain(): FriendDiary = FriendDiary(
        entries = (entries ?: emptyList()).map { it.toDomain() },
        lastGenerationDate = lastGenerationDate?.let { appleSecondsToEpochMillis(it) }
    )

    companion object {
        // Domain entries are mapped without a null check, so the backup always gets a concrete
        // list, while a null date stays null.
        fun fromDomain(diary: FriendDiary): BackupFriendDiaryDto = BackupFriendDiaryDto(
            entries = diary.entries.map { backupDiaryEntryFromDomain(it) },
            lastGenerationDate = diary.lastGenerationDate?.let { epochMillisToAppleSeconds(it) }
        )
    }
}
