/*
 * Removes one comment's id from the shared list of comments whose replies are expanded, then
 * writes a new list back into state.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState
import cn.fenririx.confession.android.data.Comment

/**
 * 收起回复 Action。
 */
internal class CollapseRepliesAction(
    private val expandedReplyIdsState: MutableState<List<String>>,
    private val comment: Comment
) : () -> Unit {
    override fun invoke() {
        // A set makes removal of a missing id a no-op and merges any duplicates; the list order is
        // otherwise kept.
        val expanded = expandedReplyIdsState.value.toMutableSet()
        expanded.remove(comment.id)
        expandedReplyIdsState.value = expanded.toList()
    }
}
