/*
 * Sets the avatar options flag to true; nothing here ever sets it back.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState

internal class ShowAvatarOptions(
    private val showAvatarOptions: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        showAvatarOptions.value = true
    }
}
