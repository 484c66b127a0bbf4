package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState
import cn.fenririx.confession.android.data.Comment
import cn.fenririx.confession.android.data.Moment

// Opens the inline editor on the moment as a reply to the given comment.
internal class OpenCommentReply(
    private val moment: Moment,
    private val comment: Comment,
    private val inlineCommentMomentId: MutableState<String?>,
    private val inlineReplyCommentId: MutableState<String?>,
    private val inlineCommentText: MutableState<String>,
) : () -> Unit {
    /**
     * Points the editor at this moment and comment and discards any draft, so text typed for
     * another target is not carried over.
     */
    override fun invoke() {
        inlineCommentMomentId.value = moment.id
        inlineReplyCommentId.value = comment.id
        inlineCommentText.value = ""
    }
}
