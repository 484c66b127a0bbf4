/*
 * Hides the avatar options by setting their flag false.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState

internal fun DismissAvatarOptions(
    showAvatarOptions: MutableState<Boolean>
) {
    showAvatarOptions.value = false
}
