/*
 * Renders the chat search input bound to queryState. It shows the current value and writes edits
 * back through ChatSearchQueryChanged.
 */
package cn.fenririx.confession.android

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

internal class ChatSearchQueryField(
    private val queryState: MutableState<String>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Keying remember on queryState keeps the same callback instance across recompositions.
        IosSearchField(
            queryState.value,
            remember(queryState) { ChatSearchQueryChanged(queryState) },
            uiText("searchChatContent")
        )
    }
}
