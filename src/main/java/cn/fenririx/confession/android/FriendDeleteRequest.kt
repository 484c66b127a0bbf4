/*
 * A no-argument callback that marks one friend as pending deletion by writing that friend's id
 * into shared state.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState
import cn.fenririx.confession.android.data.Friend

internal class FriendDeleteRequest(
    private val friend: Friend,
    private val friendToDeleteId: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        // This only records the id; nothing is removed here, so whatever watches the state must
        // act on it.
        friendToDeleteId.value = friend.id
    }
}
