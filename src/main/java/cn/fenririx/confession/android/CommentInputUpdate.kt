/*
 * Text-change callback that writes each new string straight into the shared comment input state.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState

internal class CommentInputUpdate(private val commentState: MutableState<String>) : (String) -> Unit {
    override fun invoke(v: String) {
        commentState.value = v
    }
}
