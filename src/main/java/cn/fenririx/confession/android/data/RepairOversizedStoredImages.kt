package cn.fenririx.confession.android.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Scales stored avatars, chat backgrounds and moment images larger than STORED_IMAGE_MAX_SIDE
 * down to it; images within the size, or that do not decode, stay as they are.
 */
internal suspend fun ConfessionRepository.repairOversizedStoredImages() = withContext(Dispatchers.IO) {
    val shrink = { bytes: ByteArray -> resizeImageBytes(bytes, squareCrop = false)?.takeIf { it !== bytes } }
    dao.listFriends().forEach { friend ->
        val avatar = friend.avatar?.let(shrink)
        val chatBackground = friend.chatBackground?.let(shrink)
        if (avatar != null || chatBackground != null) {
            dao.upsertFriend(friend.copy(avatar = avatar ?: friend.avatar, chatBackground = chatBackground ?: friend.chatBackground))
        }
    }
    dao.listAllMoments().forEach { moment ->
        moment.imageData?.let(shrink)?.let { dao.upsertMoment(moment.copy(imageData = it)) }
    }
    preferences.snapshot().userProfile.avatar?.let(shrink)?.let { avatar ->
        preferences.updateUserProfile { it.copy(avatar = avatar) }
    }
}
