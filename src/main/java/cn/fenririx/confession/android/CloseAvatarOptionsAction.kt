/*
 * Action that hides the avatar options by setting their shared visibility flag to false.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState

internal class CloseAvatarOptionsAction(
    private val showAvatarOptions: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showAvatarOptions.value = false
    }
}
