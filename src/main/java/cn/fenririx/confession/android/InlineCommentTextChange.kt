/*
 * Text-change callback that stores each new string in the shared inline comment text state.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState

internal class InlineCommentTextChange(
    private val inlineCommentText: MutableState<String>
) : Function1<String, Unit> {
    override operator fun invoke(value: String) {
        inlineCommentText.value = value
    }
}
