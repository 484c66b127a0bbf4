/*
 * Writes each new query string into the shared state, replacing the previous value.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState

internal class ChatSearchQueryChanged(
    private val queryState: MutableState<String>
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        queryState.value = it
    }
}
