package cn.fenririx.confession.android.data

/**
 * Generated equals and hashCode compare imageData by array reference, not contents.
 */
data class MomentEntity(
    val id: String,
    val authorId: String,
    val content: String,
    val timestamp: Long,
    val imageData: ByteArray? = null,
    val likesJson: String,
    val dislikesJson: String,
    val commentsJson: String,
    val isAudienceRestricted: Boolean,
    val allowedGroupsJson: String,
    val allowedFriendIdsJson: String
)
