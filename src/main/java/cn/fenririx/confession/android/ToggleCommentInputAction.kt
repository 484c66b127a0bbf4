package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState

/**
 * Opening always clears the draft and any reply target. If a reply input is open, clicking turns
 * it into a fresh top-level comment rather than closing it.
 */
internal class ToggleCommentInputAction(
    private val showCommentInput: MutableState<Boolean>,
    private val replyToCommentId: MutableState<String?>,
    private val comment: MutableState<String>,
) : () -> Unit {
    override fun invoke() {
        // Closes an open top-level comment input; otherwise opens it without a reply target
        if (showCommentInput.value && replyToCommentId.value == null) {
            showCommentInput.value = false
            comment.value = ""
        } else {
            replyToCommentId.value = null
            showCommentInput.value = true
            comment.value = ""
        }
    }
}
