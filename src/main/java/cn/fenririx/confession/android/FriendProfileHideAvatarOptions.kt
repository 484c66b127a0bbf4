/*
 * Callable that closes the avatar options by setting the shared flag to false.
 */
package cn.fenririx.confession.android

internal class FriendProfileHideAvatarOptions(
    private val showAvatarOptions: androidx.compose.runtime.MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showAvatarOptions.value = false
    }
}
