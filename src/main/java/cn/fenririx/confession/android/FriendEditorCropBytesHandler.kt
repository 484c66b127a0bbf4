/*
 * Callback that turns downloaded image bytes into a new pending avatar crop request, replacing any
 * earlier one.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState

internal class FriendEditorCropBytesHandler(
    private val pendingAvatarCropRequest: MutableState<AvatarCropRequest?>
) : (ByteArray) -> Unit {
    override fun invoke(it: ByteArray) {
        // 记录弹窗或编辑态数据
        pendingAvatarCropRequest.value = AvatarCropRequest(sourceBytes = it)
    }
}
