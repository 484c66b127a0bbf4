package cn.fenririx.confession.android

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * The chats tab's search field over friends, group chats and chat history.
 */
@Composable
internal fun FriendsSearchField(query: String, onQueryChange: (String) -> Unit, modifier: Modifier = Modifier) {
    Box(modifier = modifier) {
        IosSearchField(value = query, onValueChange = onQueryChange, placeholder = uiText("searchFriendsOrChats"))
    }
}
