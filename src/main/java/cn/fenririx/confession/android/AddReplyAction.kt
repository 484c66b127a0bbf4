/*
 * Submits the inline reply draft with the moment id, draft text and current reply target, then
 * resets all three shared inline states.
 */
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
    private val inlineCommentTextState: MutableState<String>,
    private val inlineReplyCommentIdState: MutableState<String?>,
    private val inlineCommentMomentIdState: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        // The body matches the main comment submit: reply and comment differ only through the
        // reply id held in state.
        momentsViewModel.addComment(
            moment.id,
            inlineCommentTextState.value,
            inlineReplyCommentIdState.value
        )
        // Text, reply target and open moment id are all cleared, so the next draft starts with
        // nothing selected.
        inlineCommentTextState.value = ""
        inlineReplyCommentIdState.value = null
        inlineCommentMomentIdState.value = null
    }
}
