/*
 * Runs a live, case-insensitive text search over one friend's direct messages. The query lives in
 * a saveable state that is shared with the search field and with each hit's text. The hits are
 * filtered again on every recomposition. The list shows either a prompt, a no-results card or one
 * card per hit, and a card click passes the message to onOpenMessage.
 */
package cn.fenririx.confession.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cn.fenririx.confession.android.ui.ChatsViewModel
import java.text.DateFormat
import java.util.Date
import java.util.Locale

/**
 * Searches one friend's chat history; a hit opens the chat at that message.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ChatSearchScreen(
    chatsViewModel: ChatsViewModel,
    friendId: String,
    onBack: () -> Unit,
    onOpenMessage: (String) -> Unit,
) {
    // The flow is requested inside remember keyed on friendId, so a new flow is fetched only when
    // the friend changes. collectAsState starts from an empty list, so a query typed before the
    // first emission shows the no-results card.
    val messages by remember(friendId) { chatsViewModel.directMessages(friendId) }.collectAsState(initial = emptyList())
    // The MutableState itself is handed to ChatSearchQueryField and ChatSearchMessageText, so both
    // read and write the same text. rememberSaveable keeps it across configuration changes.
    val queryState = rememberSaveable { mutableStateOf("") }
    // Trimming means a query of only spaces counts as empty, and "  tea " searches for "tea".
    val query = queryState.value.trim()
    // Any message whose content contains the query as a substring in any letter case is a hit,
    // kept in the flow's order. For example, "Tea" matches "green tea".
    val hits = if (query.isEmpty()) emptyList() else messages.filter { it.content.contains(query, ignoreCase = true) }
    val languageCode = LocalAppLanguage.current
    Scaffold(
        containerColor = appBackground,
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text(uiText("searchChat")) },
                navigationIcon = { Row { ChatSearchBackButton(onBack)(this) } }
            )
        }
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            item { ChatSearchQueryField(queryState)(this) }
            when {
                // The empty query is tested before the hits, so an empty field never shows "no
                // results".
                query.isEmpty() -> item { EmptyStateCard(title = uiText("searchChat"), message = uiText("inputKeywordToSearch")) }
                hits.isEmpty() -> item { EmptyStateCard(title = uiText("searchResults"), message = uiText("noSearchResults")) }
                else -> items(hits, key = ChatSearchMessageId) { message ->
                    Card(onClick = OpenChatMessageAction(onOpenMessage, message), shape = IosCardShape, colors = CardDefaults.cardColors(containerColor = appCardBackground)) {
                        Column(Modifier.fillMaxWidth().padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                            ChatSearchMessageText(message, queryState)()
                            // Both the date and the time are shown in SHORT style, in the app
                            // language's locale rather than the device's.
                            Text(
                                DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.forLanguageTag(languageCode)).format(Date(message.timestamp)),
                                color = appMutedText,
                                style = MaterialTheme.typography.labelSmall
                            )
                        }
                    }
                }
            }
        }
    }
}
