/*
 * Group chat record with required id and name; members, mute flag and creation time may be null.
 */
package cn.fenririx.confession.android.data

data class BackupGroupChatDto(
    val id: String,
    val name: String,
    val memberIds: List<String>? = emptyList(),
    val isMuted: Boolean? = null,
    val createdAt: Double? = null
)
