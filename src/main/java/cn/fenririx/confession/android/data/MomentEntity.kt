/*
 * Room row for one moment in the moments table, keyed by its string id.
 */
package cn.fenririx.confession.android.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * List-like fields are plain strings that callers must encode and decode; only imageData may be
 * null.
 */
@Entity(tableName = "moments")
data class MomentEntity(
    @PrimaryKey val id: String,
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
