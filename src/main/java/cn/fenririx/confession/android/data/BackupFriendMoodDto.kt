/*
 * Moves a friend's mood between backup form and FriendMood, converting lastUpdate between Double
 * seconds and epoch milliseconds.
 */
package cn.fenririx.confession.android.data

data class BackupFriendMoodDto(
    val mood: String? = null,
    val intensity: Int? = null,
    val lastUpdate: Double? = null
) {
    /**
     * Missing values fall back to mood "平静", intensity 50 and the current time, so an empty DTO
     * still yields a full FriendMood.
     */
    fun toDomain(): FriendMood {
        return FriendMood(
            mood = mood ?: "平静",
            intensity = intensity ?: 50,
            lastUpdate = lastUpdate?.let { appleSecondsToEpochMillis(it) } ?: System.currentTimeMillis()
        )
    }

    companion object {
        fun fromDomain(mood: FriendMood): BackupFriendMoodDto {
            return BackupFriendMoodDto(
                mood = mood.mood,
                intensity = mood.intensity,
                lastUpdate = epochMillisToAppleSeconds(mood.lastUpdate)
            )
        }
    }
}
