package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState
import cn.fenririx.confession.android.data.Moment
import cn.fenririx.confession.android.ui.MomentsViewModel

/**
 * 主评论提交 Action。
 */
internal class AddCommentAction(
    private val momentsViewModel: MomentsViewModel,
    private val moment: Moment,
    private val inlineCommentTextDelegate: MutableState<String>,
    private val inlineReplyCommentIdDelegate: MutableState<String?>,
    private val inlineCommentMomentIdDelegate: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        momentsViewModel.addComment(
            moment.id,
            inlineCommentTextDelegate.value,
            inlineReplyCommentIdDelegate.value
        )
        // Arguments are read before this reset, so the submitted draft survives; clearing all
        // three returns the inline edit state to its empty defaults.
        inlineCommentTextDelegate.value = ""
        inlineReplyCommentIdDelegate.value = null
        inlineCommentMomentIdDelegate.value = null
    }
}
