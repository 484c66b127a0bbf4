/*
 * Flips the shared group-chat collapsed flag each time it is invoked; for example, false becomes
 * true.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState

internal class GroupChatsToggle(
    private val groupChatsCollapsed: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        groupChatsCollapsed.value = !groupChatsCollapsed.value
    }
}
