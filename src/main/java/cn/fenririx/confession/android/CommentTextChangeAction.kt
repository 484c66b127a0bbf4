/*
 * Mirrors each edit of the comment field into the shared draft text state.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState

/**
 * 评论输入变化 Action。
 */
internal class CommentTextChangeAction(
    private val inlineCommentTextState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(changedText: String) {
        inlineCommentTextState.value = changedText
    }
}
