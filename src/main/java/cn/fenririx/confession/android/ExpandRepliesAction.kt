/*
 * Adds one comment's id to the shared list of expanded-reply ids and stores the result as a new
 * list.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState
import cn.fenririx.confession.android.data.Comment

/**
 * 展开回复 Action。
 */
internal class ExpandRepliesAction(
    private val expandedReplyIdsState: MutableState<List<String>>,
    private val comment: Comment
) : () -> Unit {
    override fun invoke() {
        val expanded = expandedReplyIdsState.value.toMutableSet()
        // The set ignores an id already present, so repeated taps never add a duplicate entry.
        expanded.add(comment.id)
        expandedReplyIdsState.value = expanded.toList()
    }
}
