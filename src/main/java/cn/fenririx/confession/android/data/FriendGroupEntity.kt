/*
 * Room row for friend_groups, one per unique group name.
 */
package cn.fenririx.confession.android.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * createdAt defaults to construction time in epoch milliseconds.
 */
@Entity(tableName = "friend_groups")
data class FriendGroupEntity(
    @PrimaryKey val name: String,
    @ColumnInfo(name = "timestamp") val createdAt: Long = System.currentTimeMillis()
)
