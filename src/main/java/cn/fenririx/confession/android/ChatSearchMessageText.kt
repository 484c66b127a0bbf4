/*
 * Shows a message's content with the current search query highlighted in background style. Reading
 * queryState.value during composition makes the text recompose whenever the query changes.
 */
package cn.fenririx.confession.android

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import cn.fenririx.confession.android.data.Message

internal class ChatSearchMessageText(
    private val message: Message,
    private val queryState: MutableState<String>
) {
    @Composable
    operator fun invoke() {
        Text(
            text = highlightedSearchText(
                message.content,
                queryState.value,
                SearchHighlightStyle.Background
            )
        )
    }
}
