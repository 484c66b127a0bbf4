/*
 * Room access layer for six local tables: friends, friend groups, direct messages, group chats,
 * group messages and moments. Observe methods return Flows that Room re-runs whenever a queried
 * table changes, list methods are one-shot suspend reads, and load methods read on the caller's
 * thread. Writes are REPLACE inserts and keyed deletes. replaceAll swaps the whole stored snapshot
 * in one transaction by running clearAll and then inserting every list.
 */
package cn.fenririx.confession.android.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import kotlinx.coroutines.flow.Flow

@Dao
interface ConfessionDao {
    @Query("SELECT * FROM friends ORDER BY timestamp DESC")
    fun observeFriends(): Flow<List<FriendEntity>>

    @Query("SELECT * FROM friend_groups ORDER BY timestamp DESC")
    fun observeGroups(): Flow<List<FriendGroupEntity>>

    /**
     * Per-conversation queries sort oldest first, unlike the table-wide ones, which sort newest
     * first; rows with equal timestamps have no guaranteed relative order.
     */
    @Query("SELECT * FROM direct_messages WHERE friendId = :friendId ORDER BY timestamp ASC")
    fun observeDirectMessages(friendId: String): Flow<List<DirectMessageEntity>>

    @Query("SELECT * FROM direct_messages ORDER BY timestamp DESC")
    fun observeAllDirectMessages(): Flow<List<DirectMessageEntity>>

    @Query("SELECT * FROM group_chats ORDER BY timestamp DESC")
    fun observeGroupChats(): Flow<List<GroupChatEntity>>

    @Query("SELECT * FROM group_messages WHERE groupId = :groupId ORDER BY timestamp ASC")
    fun observeGroupMessages(groupId: String): Flow<List<GroupMessageEntity>>

    @Query("SELECT * FROM group_messages ORDER BY timestamp DESC")
    fun observeAllGroupMessages(): Flow<List<GroupMessageEntity>>

    /**
     * 获取按时间倒序的所有动态。
     */
    @Query("SELECT * FROM moments ORDER BY timestamp DESC")
    fun observeMoments(): Flow<List<MomentEntity>>

    /**
     * One-shot reads that return the rows present at call time and never emit later changes,
     * unlike the observe variants over the same tables.
     */
    @Query("SELECT * FROM friends ORDER BY timestamp DESC")
    suspend fun listFriends(): List<FriendEntity>

    @Query("SELECT * FROM direct_messages ORDER BY timestamp DESC")
    suspend fun listAllDirectMessages(): List<DirectMessageEntity>

    @Query("SELECT * FROM group_chats ORDER BY timestamp DESC")
    suspend fun listAllGroupChats(): List<GroupChatEntity>

    @Query("SELECT * FROM group_messages ORDER BY timestamp DESC")
    suspend fun listAllGroupMessages(): List<GroupMessageEntity>

    @Query("SELECT * FROM moments ORDER BY timestamp DESC")
    suspend fun listAllMoments(): List<MomentEntity>

    /**
     * Blocking reads for the repository's message preview flows, which query from Room's
     * invalidation observer.
     */
    @Query("SELECT * FROM direct_messages ORDER BY timestamp DESC")
    fun loadAllDirectMessages(): List<DirectMessageEntity>

    /**
     * Not suspend, so Room runs the query on the calling thread; under Room's default settings a
     * call from the main thread throws.
     */
    @Query("SELECT * FROM group_messages ORDER BY timestamp DESC")
    fun loadAllGroupMessages(): List<GroupMessageEntity>

    @Query("DELETE FROM friends")
    suspend fun clearFriends()

    @Query("DELETE FROM friend_groups")
    suspend fun clearGroups()

    @Query("DELETE FROM direct_messages")
    suspend fun clearDirectMessages()

    @Query("DELETE FROM group_chats")
    suspend fun clearGroupChats()

    @Query("DELETE FROM group_messages")
    suspend fun clearGroupMessages()

    @Query("DELETE FROM moments")
    suspend fun clearMoments()

    /**
     * REPLACE deletes any row that conflicts on a primary key or unique index and then inserts the
     * new one, so a repeated key updates the row instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertFriend(friend: FriendEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertGroup(group: FriendGroupEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertDirectMessage(message: DirectMessageEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertGroupChat(groupChat: GroupChatEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertGroupMessage(message: GroupMessageEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertMoment(moment: MomentEntity)

    /**
     * Keyed deletes affect zero rows without error when nothing matches; deleteGroup matches
     * friend groups by name.
     */
    @Query("DELETE FROM friends WHERE friendId = :friendId")
    suspend fun deleteFriend(friendId: String)

    @Query("DELETE FROM friend_groups WHERE name = :name")
    suspend fun deleteGroup(name: String)

    @Query("DELETE FROM direct_messages WHERE friendId = :friendId")
    suspend fun deleteDirectMessages(friendId: String)

    @Query("DELETE FROM group_messages WHERE groupId = :groupId")
    suspend fun deleteGroupMessages(groupId: String)

    /**
     * The query itself touches only group_chats; rows in group_messages with the same groupId need
     * deleteGroupMessages.
     */
    @Query("DELETE FROM group_chats WHERE groupId = :groupId")
    suspend fun deleteGroupChat(groupId: String)

    /**
     * Both ids must match, so a messageId stored under another friendId is left untouched.
     */
    @Query("DELETE FROM direct_messages WHERE friendId = :friendId AND messageId = :messageId")
    suspend fun deleteDirectMessage(friendId: String, messageId: String)

    @Query("DELETE FROM group_messages WHERE groupId = :groupId AND messageId = :messageId")
    suspend fun deleteGroupMessage(groupId: String, messageId: String)

    @Query("DELETE FROM moments WHERE id = :momentId")
    suspend fun deleteMoment(momentId: String)

    /**
     * Returns null when no row has that id, as do getFriend and getGroupChat.
     */
    @Query("SELECT * FROM moments WHERE id = :momentId")
    suspend fun getMoment(momentId: String): MomentEntity?

    @Query("SELECT * FROM friends WHERE friendId = :friendId")
    suspend fun getFriend(friendId: String): FriendEntity?

    @Query("SELECT * FROM group_chats WHERE groupId = :groupId")
    suspend fun getGroupChat(groupId: String): GroupChatEntity?

    @Transaction
    /**
     * 清空并重建快照。
     */
    suspend fun replaceAll(
        friends: List<FriendEntity>,
        groups: List<FriendGroupEntity>,
        directMessages: List<DirectMessageEntity>,
        groupChats: List<GroupChatEntity>,
        groupMessages: List<GroupMessageEntity>,
        moments: List<MomentEntity>,
    ) {
        // Clearing first drops rows missing from the new lists; clearAll joins this outer
        // transaction, so observers never see the emptied tables, and a failure rolls back to the
        // old snapshot.
        clearAll()
        // Rows are inserted one by one in list order, so a key repeated within a list keeps its
        // later entry; an empty list leaves its table empty.
        friends.forEach { upsertFriend(it) }
        groups.forEach { upsertGroup(it) }
        directMessages.forEach { upsertDirectMessage(it) }
        groupChats.forEach { upsertGroupChat(it) }
        groupMessages.forEach { upsertGroupMessage(it) }
        moments.forEach { upsertMoment(it) }
    }

    @Transaction
    suspend fun clearAll() {
        // Called on its own, it runs as a single transaction, so either all six tables are emptied
        // or none are.
        clearMoments()
        clearGroupMessages()
        clearGroupChats()
        clearDirectMessages()
        clearFriends()
        clearGroups()
    }
}
