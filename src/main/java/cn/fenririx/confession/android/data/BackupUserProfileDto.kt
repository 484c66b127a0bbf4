/*
 * Converts a user profile between the backup DTO and UserProfile. The avatar goes through
 * encodeBytes when written and decodeBackupImageBytes when read.
 */
package cn.fenririx.confession.android.data

data class BackupUserProfileDto(
    val nickname: String,
    val avatar: String? = null,
    val userId: String
) {
    fun toDomain(): UserProfile {
        return UserProfile(
            nickname = nullableBackupString(nickname) ?: "我",
            avatar = avatar?.let { decodeBackupImageBytes(it) },
            userId = nullableBackupString(userId) ?: "android-local-self"
        )
    }

    companion object {
        fun fromDomain(profile: UserProfile): BackupUserProfileDto {
            return BackupUserProfileDto(
                nickname = profile.nickname,
                avatar = profile.avatar?.encodeBytes(),
                userId = profile.userId
            )
        }
    }
}
