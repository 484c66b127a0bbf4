/*
 * Resets the avatar search error to null, its starting value.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState

internal fun ClearAvatarSearchError(
    avatarSearchError: MutableState<String?>
) {
    avatarSearchError.value = null
}
