/*
 * Stores each string passed to invoke in the shared Compose search text state.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState

internal class SearchTextChangeListener(
    private val searchText: MutableState<String>
) : Function1<String, Unit> {
    override fun invoke(text: String) {
        searchText.value = text
    }
}
