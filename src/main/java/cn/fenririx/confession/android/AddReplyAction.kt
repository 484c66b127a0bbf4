package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState
import cn.fenririx.confession.android.data.Moment
import cn.fenririx.confession.android.ui.MomentsViewModel

/**
 * 回复提交 Action。
 */
internal class AddReplyAction(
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
        // The draft and reply id were read as arguments before this reset; clearing the moment id
        // as well ends the inline edit entirely.
        inlineCommentTextDelegate.value = ""
        inlineReplyCommentIdDelegate.value = null
        inlineCommentMomentIdDelegate.value = null
    }
}
