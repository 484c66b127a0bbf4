/*
 * Callback that drops one comment's id from the shared list of expanded comment ids.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState
import cn.fenririx.confession.android.data.Comment

internal class CollapseReplyAction(
    private val expandedState: MutableState<List<String>>,
    private val commentItem: Comment
) : () -> Unit {
    override fun invoke() {
        // Going through a set also removes duplicates, and an id not in the list leaves its
        // contents as they were.
        expandedState.value = (expandedState.value.toSet() - commentItem.id).toList()
    }
}
