/*
 * Assembles a one-to-one chat from ChatsViewModel. The friend comes from the friends flow and the
 * messages from a per-friend flow, both collected as state. The text, pending image, selected ids,
 * selection mode and search baseline are local holders passed by reference to the top bar, the
 * message list builder and the send action. An effect on the message count decides where the list
 * scrolls: first to a highlighted message, then to the newest one. Picked images are resized
 * before they wait in the preview.
 */
package cn.fenririx.confession.android

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Image
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import cn.fenririx.confession.android.data.Friend
import cn.fenririx.confession.android.data.resizeImageBytes
import cn.fenririx.confession.android.ui.ChatsViewModel

/**
 * A direct chat: the messages (DirectChatMessagesBuilder) over the chat background, a text and
 * image input sent with SendDirectMessage, and the selection's deletion in the top bar. Leaving,
 * by the back button or the system back, marks the chat read.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun DirectChatScreen(
    chatsViewModel: ChatsViewModel,
    friendId: String,
    highlightedMessageId: String?,
    onBack: () -> Unit,
    onOpenFriendProfile: () -> Unit,
    onOpenChatSettings: () -> Unit,
) {
    val friends = chatsViewModel.friends.collectAsState()
    // Remembered per friendId, so recomposition reuses one flow instead of asking the view model
    // for a new one. The list starts empty until the flow emits.
    val messages = remember(friendId) { chatsViewModel.directMessages(friendId) }.collectAsState(initial = emptyList())
    // Until the friend list has loaded, a nameless friend with this id stands in.
    val friend = friends.value.firstOrNull { it.id == friendId } ?: Friend(id = friendId, name = "")
    val text = remember { DirectChatTextState() }
    val pendingImage = remember { mutableStateOf<ByteArray?>(null) }
    val selectedMessageIds = remember { DirectChatSelectedIdsState() }
    val isSelectionMode = remember { DirectChatSelectionModeState() }
    // The list size when the chat scrolled to highlightedMessageId; only later messages scroll on.
    val searchBaseline = remember { DirectChatSearchBaselineState() }
    val listState = rememberLazyListState()
    // A cancelled pick (null) leaves no pending image, and a null from resizeImageBytes does too.
    // Otherwise the resized, uncropped bytes wait until sent.
    val picker = rememberImagePicker { bytes -> pendingImage.value = bytes?.let { resizeImageBytes(it, squareCrop = false) } }
    // Built from the same inputs as the top bar's back button, so both ways out behave alike.
    BackHandler(onBack = DirectChatLeaveAction(chatsViewModel, friendId, onBack))
    // Runs again whenever the message count changes, not when existing messages only change
    // content.
    LaunchedEffect(messages.value.size) {
        val list = messages.value
        val target = list.indexOfFirst { it.id == highlightedMessageId }
        val baseline = searchBaseline.value
        // The first time the highlighted message is in the list, the count is stored and the list
        // jumps to it. After that, only a count above that baseline scrolls to the end. For
        // example, a highlight at index 3 of 20 sets baseline 20 and scrolls to 3, and a 21st
        // message then scrolls to index 20. With no highlight found, the baseline stays null and
        // every count change scrolls to the last message.
        if (target >= 0 && baseline == null) {
            searchBaseline.value = list.size
            listState.scrollToItem(target)
        } else if (list.isNotEmpty() && (baseline == null || list.size > baseline)) {
            listState.scrollToItem(list.lastIndex)
        }
    }
    // Resolved once during composition and captured by the send button's semantics block, which
    // gives the icon-only button its accessible name.
    val sendLabel = uiText("send")
    Scaffold(
        containerColor = appBackground,
        topBar = {
            CenterAlignedTopAppBar(
                title = { DirectChatTitle(friend)() },
                navigationIcon = { DirectChatBackButton(chatsViewModel, friendId, onBack)() },
                actions = { DirectChatTopBarActions(selectedMessageIds, isSelectionMode, onOpenChatSettings, chatsViewModel, friendId)(this) }
            )
        },
        bottomBar = {
            Column(Modifier.background(appCardBackground).navigationBarsPadding().imePadding().padding(horizontal = 8.dp, vertical = 6.dp)) {
                PendingImagePreview(pendingImage)
                Row(verticalAlignment = Alignment.CenterVertically) {
                    IconButton(onClick = LaunchImagePicker(picker)) { Icon(Icons.Default.Image, contentDescription = uiText("selectImage"), tint = appMutedText) }
                    IosTransparentTextField(value = text.value, onValueChange = SetDirectText(text), placeholder = uiText("inputMessagePlaceholder"), modifier = Modifier.weight(1f), singleLine = false, maxLines = 4)
                    IconButton(onClick = SendDirectMessage(chatsViewModel, friendId, text, pendingImage), modifier = Modifier.semantics { contentDescription = sendLabel }) {
                        DirectChatSendIcon(text, pendingImage)()
                    }
                }
            }
        }
    ) { padding ->
        Box(Modifier.fillMaxSize().padding(padding)) {
            // Drawn first inside the Box, so the message list lies on top of the background image.
            // Without an image, the screen's background colour shows through.
            friend.chatBackground?.let { ByteImage(bytes = it, modifier = Modifier.fillMaxSize()) }
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                state = listState,
                contentPadding = PaddingValues(12.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                content = DirectChatMessagesBuilder(messages, friend, onOpenFriendProfile, selectedMessageIds, isSelectionMode, chatsViewModel, friendId)
            )
        }
    }
}
