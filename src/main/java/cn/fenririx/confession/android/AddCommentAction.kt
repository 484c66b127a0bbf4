/*
 * Submits the inline draft for one moment through the view model, then clears the shared Compose
 * states for draft text, reply target and open moment id.
 */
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
    private val inlineCommentTextState: MutableState<String>,
    private val inlineReplyCommentIdState: MutableState<String?>,
    private val inlineCommentMomentIdState: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        // The states are read at call time, so any reply id still set, null included, goes along
        // with the moment id and text.
        momentsViewModel.addComment(
            moment.id,
            inlineCommentTextState.value,
            inlineReplyCommentIdState.value
        )
        // Clearing runs only after addComment has read the values; resetting first would submit an
        // empty draft.
        inlineCommentTextState.value = ""
        inlineReplyCommentIdState.value = null
        inlineCommentMomentIdState.value = null
    }
}
