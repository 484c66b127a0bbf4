/*
 * Room database holding the six entity tables at schema version 4, with schema export off;
 * confessionDao() is its only data accessor.
 */
package cn.fenririx.confession.android.data

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(
    entities = [
        FriendEntity::class,
        FriendGroupEntity::class,
        DirectMessageEntity::class,
        GroupChatEntity::class,
        GroupMessageEntity::class,
        MomentEntity::class,
    ],
    version = 4,
    exportSchema = false,
)
abstract class ConfessionDatabase : RoomDatabase() {
    abstract fun confessionDao(): ConfessionDao
}
