/*
 * Toggles whether a moment's comments are expanded. Collapsing also clears expanded-reply entries
 * for that moment's comments.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState
import cn.fenririx.confession.android.data.Moment

/**
 * 切换评论展开/收起 Action。
 */
internal class ToggleMomentCommentsAction(
    private val expandedCommentIdsState: MutableState<List<String>>,
    private val moment: Moment,
    private val expandedReplyIdsState: MutableState<List<String>>
) : () -> Unit {
    override fun invoke() {
        val expanded = expandedCommentIdsState.value.toMutableSet()
        // add returns false when the id is already present, which marks this call as a collapse.
        if (!expanded.add(moment.id)) {
            expanded.remove(moment.id)
            // Only this moment's comment ids are dropped, so expanded replies under other moments
            // survive.
            val commentIds = moment.comments.map { it.id }.toSet()
            val keptReplyIds = expandedReplyIdsState.value.filter { it !in commentIds }
            // Reply state is written before the moment list, and only on collapse.
            expandedReplyIdsState.value = keptReplyIds
        }
        expandedCommentIdsState.value = expanded.toList()
    }
}
