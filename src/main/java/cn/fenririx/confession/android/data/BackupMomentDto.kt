/*
 * Post record tied to one friend id, with likes, dislikes, nested comments and
 * audience-restriction fields.
 */
package cn.fenririx.confession.android.data

/**
 * Each list defaults to empty but its type also accepts null, so readers must handle both.
 */
data class BackupMomentDto(
    val id: String,
    val friendId: String,
    val content: String,
    val timestamp: Double? = null,
    val imageData: String? = null,
    val likes: List<String>? = emptyList(),
    val dislikes: List<String>? = emptyList(),
    val comments: List<BackupCommentDto>? = emptyList(),
    val isAudienceRestricted: Boolean? = null,
    val allowedGroups: List<String>? = emptyList(),
    val allowedFriendIds: List<String>? = emptyList()
)
