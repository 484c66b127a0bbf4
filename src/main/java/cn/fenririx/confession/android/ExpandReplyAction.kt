/*
 * Callback that adds one comment's id to the shared expanded-id list, the counterpart of the
 * collapse action.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState
import cn.fenririx.confession.android.data.Comment

internal class ExpandReplyAction(
    private val expandedState: MutableState<List<String>>,
    private val commentItem: Comment
) : () -> Unit {
    override fun invoke() {
        // The set step keeps an id from being listed twice if it is already there.
        expandedState.value = (expandedState.value.toSet() + commentItem.id).toList()
    }
}
