/*
 * Mirrors the repository's friend, group, group-chat, message and preference streams as
 * lifecycle-scoped StateFlows for the UI, and forwards every UI action to the repository as a
 * coroutine. Writes go through launchRepositoryAction with the repository and a suspend block, so
 * callers never suspend and get no result back. The two exceptions are the read callbacks, which
 * run after the mark completes, and generateFriendSignature, which launches on viewModelScope
 * itself and reports its outcome through onReady or onError. Per-conversation message streams are
 * handed out directly rather than held as fields.
 */
package cn.fenririx.confession.android.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cn.fenririx.confession.android.data.AppPreferencesSnapshot
import cn.fenririx.confession.android.data.ConfessionRepository
import cn.fenririx.confession.android.data.Friend
import cn.fenririx.confession.android.data.GroupChat
import cn.fenririx.confession.android.data.GroupMessage
import cn.fenririx.confession.android.data.Message
import cn.fenririx.confession.android.data.SocialCadenceTuningProfile
import cn.fenririx.confession.android.data.deleteDirectMessage
import cn.fenririx.confession.android.data.deleteGroupMessage
import cn.fenririx.confession.android.data.generateFriendSignature
import cn.fenririx.confession.android.data.reportAiContent
import cn.fenririx.confession.android.data.sendDirectMessage
import cn.fenririx.confession.android.data.sendGroupMessage
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class ChatsViewModel(
    private val repository: ConfessionRepository,
) : ViewModel() {
    /**
     * WhileSubscribed(5_000) keeps the upstream collection running for five seconds after the last
     * collector stops, so a collector that returns within that window does not restart it. Until
     * the first upstream emission, readers see the default snapshot or an empty list. The same
     * policy applies to every StateFlow below.
     */
    val preferences: StateFlow<AppPreferencesSnapshot> = repository.preferencesFlow
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), AppPreferencesSnapshot())
    val friends: StateFlow<List<Friend>> = repository.friendsFlow
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
    val groups: StateFlow<List<String>> = repository.groupsFlow
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
    val groupChats: StateFlow<List<GroupChat>> = repository.groupChatsFlow
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
    val allDirectMessages: StateFlow<List<Message>> = repository.allDirectMessagesFlow
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())
    val allGroupMessages: StateFlow<List<GroupMessage>> = repository.allGroupMessagesFlow
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /**
     * These are not wrapped with stateIn, so they have no initial value and nothing is cached
     * here. Each call returns whatever flow the repository builds for that id.
     */
    fun directMessages(friendId: String): Flow<List<Message>> = repository.directMessagesFlow(friendId)
    fun groupMessages(groupId: String): Flow<List<GroupMessage>> = repository.groupMessagesFlow(groupId)

    fun saveFriend(friend: Friend) {
        launchRepositoryAction(repository) { repository.saveFriend(friend) }
    }
    fun setFriendMuted(friendId: String, muted: Boolean) {
        launchRepositoryAction(repository) {
            // first() takes a single current snapshot of the friend list instead of observing it.
            // If no friend has this id, firstOrNull yields null and nothing is saved. Only isMuted
            // changes in the copy that is written back.
            repository.friendsFlow.first().firstOrNull { it.id == friendId }
                ?.let { repository.saveFriend(it.copy(isMuted = muted)) }
        }
    }
    fun deleteFriend(friendId: String) {
        launchRepositoryAction(repository) { repository.deleteFriend(friendId) }
    }
    fun saveGroup(name: String) {
        launchRepositoryAction(repository) { repository.saveGroup(name) }
    }
    fun deleteGroup(name: String) {
        launchRepositoryAction(repository) { repository.deleteGroup(name) }
    }
    fun renameGroup(oldName: String, newName: String) {
        launchRepositoryAction(repository) { repository.renameGroup(oldName, newName) }
    }
    fun moveFriendsToGroup(friendIds: List<String>, groupName: String?) {
        launchRepositoryAction(repository) { repository.moveFriendsToGroup(friendIds, groupName) }
    }
    fun saveGroupChat(groupChat: GroupChat) {
        launchRepositoryAction(repository) { repository.saveGroupChat(groupChat) }
    }
    fun deleteGroupChat(groupId: String) {
        launchRepositoryAction(repository) { repository.deleteGroupChat(groupId) }
    }
    fun sendDirectMessage(friendId: String, text: String, imageData: ByteArray?) {
        launchRepositoryAction(repository) { repository.sendDirectMessage(friendId, text, imageData) }
    }
    fun deleteDirectMessage(friendId: String, messageId: String) {
        launchRepositoryAction(repository) { repository.deleteDirectMessage(friendId, messageId) }
    }
    fun sendGroupMessage(groupId: String, text: String, imageData: ByteArray?) {
        launchRepositoryAction(repository) { repository.sendGroupMessage(groupId, text, imageData) }
    }
    fun deleteGroupMessage(groupId: String, messageId: String) {
        launchRepositoryAction(repository) { repository.deleteGroupMessage(groupId, messageId) }
    }
    /**
     * onMarked runs in the same coroutine only after markFriendRead returns normally. If the mark
     * throws, the callback is skipped.
     */
    fun markFriendRead(friendId: String, onMarked: (() -> Unit)? = null) {
        launchRepositoryAction(repository) {
            repository.markFriendRead(friendId)
            onMarked?.invoke()
        }
    }
    /**
     * This is the group counterpart of markFriendRead, with the same ordering: the callback runs
     * only after markGroupRead completes.
     */
    fun markGroupRead(groupId: String, onMarked: (() -> Unit)? = null) {
        launchRepositoryAction(repository) {
            repository.markGroupRead(groupId)
            onMarked?.invoke()
        }
    }
    fun applySocialCadenceTuningProfile(profile: SocialCadenceTuningProfile) {
        launchRepositoryAction(repository) { repository.updateSocialCadenceTuningProfile(profile) }
    }
    fun reportAiContent(source: String, contentId: String, contentText: String, contextLabel: String? = null) {
        launchRepositoryAction(repository) {
            repository.reportAiContent(source = source, contentId = contentId, contentText = contentText, contextLabel = contextLabel)
        }
    }

    /**
     * This method launches on viewModelScope directly instead of using launchRepositoryAction, so
     * that runCatching can route the generated text to onReady and any failure to onError. Both
     * callbacks default to no-ops.
     */
    fun generateFriendSignature(friendId: String, onReady: (String) -> Unit = {}, onError: (String) -> Unit = {}) {
        viewModelScope.launch {
            runCatching { repository.generateFriendSignature(friendId) }
                .onSuccess(onReady)
                .onFailure {
                    // Cancellation must keep propagating instead of being shown as an error
                    if (it is CancellationException) throw it
                    // A failure whose message is null reaches onError as an empty string, so the
                    // callback always receives a non-null String.
                    onError(it.message.orEmpty())
                }
        }
    }

    /**
     * The observed interactions between characters, grouped by pair key, for the relationship
     * debug snapshot.
     */
    suspend fun loadSocialRelationGraphDebugEntries() = repository.loadSocialRelationGraphDebugEntries()
}
