package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState
import cn.fenririx.confession.android.data.Moment

/**
 * 切换评论展开/收起 Action。
 */
internal class ToggleMomentCommentsAction(
    private val expandedCommentIdsDelegate: MutableState<List<String>>,
    private val moment: Moment,
    private val expandedReplyIdsDelegate: MutableState<List<String>>
) : () -> Unit {
    override fun invoke() {
        val expanded = expandedCommentIdsDelegate.value.toMutableSet()
        // add returns false when the moment is already expanded, so one call both tests and
        // toggles.
        if (!expanded.add(moment.id)) {
            expanded.remove(moment.id)
            // Collapsing also forgets expanded reply lists of this moment's comments, so reopening
            // shows them collapsed.
            val commentIds = moment.comments.map { it.id }.toSet()
            val keptReplyIds = expandedReplyIdsDelegate.value.filter { it !in commentIds }
            expandedReplyIdsDelegate.value = keptReplyIds
        }
        expandedCommentIdsDelegate.value = expanded.toList()
    }
}
