/*
 * Opens the inline editor on one moment with a chosen reply as target, starting from an empty
 * draft.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState
import cn.fenririx.confession.android.data.Comment
import cn.fenririx.confession.android.data.Moment

/**
 * 开始回复某条回复 Action。
 */
internal class ReplyInlineEditAction(
    private val moment: Moment,
    private val reply: Comment,
    private val inlineCommentMomentIdState: MutableState<String?>,
    private val inlineReplyCommentIdState: MutableState<String?>,
    private val inlineCommentTextState: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // Moment id and reply id are both set, so a later submit sends this reply's id to
        // addComment.
        inlineCommentMomentIdState.value = moment.id
        inlineReplyCommentIdState.value = reply.id
        // Any earlier draft is dropped when switching the target.
        inlineCommentTextState.value = ""
    }
}
