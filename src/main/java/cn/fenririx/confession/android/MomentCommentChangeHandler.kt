/*
 * Stores each edit of the moment comment field in the shared draft state.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState

internal class MomentCommentChangeHandler(
    private val comment: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        comment.value = it
    }
}
