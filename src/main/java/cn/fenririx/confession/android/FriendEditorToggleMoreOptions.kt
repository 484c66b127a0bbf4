/*
 * Callback that flips the more-options flag, so each tap opens or closes the section.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState

internal class FriendEditorToggleMoreOptions(
    private val showMoreOptions: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // 记录弹窗或编辑态数据
        showMoreOptions.value = !showMoreOptions.value
    }
}
