/*
 * Copies each edit of the reply field into the shared draft text state.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState

/**
 * 回复输入变化 Action。
 */
internal class ReplyTextChangeAction(
    private val inlineCommentTextState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(changedText: String) {
        inlineCommentTextState.value = changedText
    }
}
