package cn.fenririx.confession.android

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Image
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import cn.fenririx.confession.android.data.GroupChat
import cn.fenririx.confession.android.data.resizeImageBytes
import cn.fenririx.confession.android.ui.ChatsViewModel

/**
 * A group chat: its messages (GroupChatMessageItems), a text and image input sent with
 * SendMessageAction, and the selected messages' deletion in the top bar.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun GroupChatScreen(
    viewModel: ChatsViewModel,
    groupId: String,
    targetMessageId: String?,
    onBack: () -> Unit,
    onOpenEditor: () -> Unit
) {
    val groupChats = viewModel.groupChats.collectAsState()
    val friends = viewModel.friends.collectAsState()
    val messages = remember(groupId) { viewModel.groupMessages(groupId) }.collectAsState(initial = emptyList())
    // Until the group list has loaded, or after the group is deleted, an empty group stands in.
    val group = groupChats.value.firstOrNull { it.id == groupId } ?: GroupChat(id = groupId, name = "", memberIds = emptyList())
    val selectedMessageIds = remember { mutableStateOf(emptyList<String>()) }
    val isSelectionMode = remember { mutableStateOf(false) }
    val text = remember { mutableStateOf("") }
    val pendingImage = remember { mutableStateOf<ByteArray?>(null) }
    val scrolledToTarget = remember { mutableStateOf(false) }
    val listState = rememberLazyListState()
    val picker = rememberImagePicker { bytes -> pendingImage.value = bytes?.let { resizeImageBytes(it, squareCrop = false) } }
    // Every change of the list (the user's message, each member's reply) marks the group read and
    // scrolls to the newest message; the first time messageId is in the list it scrolls there.
    LaunchedEffect(messages.value.size) {
        viewModel.markGroupRead(groupId)
        val list = messages.value
        val target = list.indexOfFirst { it.id == targetMessageId }
        if (target >= 0 && !scrolledToTarget.value) {
            scrolledToTarget.value = true
            listState.scrollToItem(target)
        } else if (list.isNotEmpty()) {
            listState.scrollToItem(list.lastIndex)
        }
    }
    val sendLabel = uiText("send")
    Scaffold(
        containerColor = appBackground,
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text(group.name, maxLines = 1, overflow = TextOverflow.Ellipsis) },
                navigationIcon = {
                    if (isSelectionMode.value) {
                        TextButton(onClick = ClearMessageSelectionAction(selectedMessageIds, isSelectionMode)) { Text(uiText("cancel")) }
                    } else {
                        MomentDetailScreenBackButton(onBack)()
                    }
                },
                actions = {
                    if (isSelectionMode.value) {
                        IconButton(onClick = {
                            selectedMessageIds.value.forEach { viewModel.deleteGroupMessage(groupId, it) }
                            selectedMessageIds.value = emptyList()
                            isSelectionMode.value = false
                        }) { Icon(Icons.Default.Delete, contentDescription = uiText("delete")) }
                    } else {
                        IconButton(onClick = onOpenEditor) { Icon(Icons.Default.Edit, contentDescription = uiText("editGroupChat")) }
                    }
                }
            )
        },
        bottomBar = {
            Column(Modifier.background(appCardBackground).navigationBarsPadding().imePadding().padding(horizontal = 8.dp, vertical = 6.dp)) {
                PendingImagePreview(pendingImage)
                Row(verticalAlignment = Alignment.CenterVertically) {
                    IconButton(onClick = LaunchImagePicker(picker)) { Icon(Icons.Default.Image, contentDescription = uiText("selectImage"), tint = appMutedText) }
                    IosTransparentTextField(value = text.value, onValueChange = { text.value = it }, placeholder = uiText("sendGroupMessage"), modifier = Modifier.weight(1f), singleLine = false, maxLines = 4)
                    IconButton(onClick = SendMessageAction(viewModel, groupId, text, pendingImage), modifier = Modifier.semantics { contentDescription = sendLabel }) {
                        DirectChatSendIcon(text, pendingImage)()
                    }
                }
            }
        }
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            state = listState,
            contentPadding = PaddingValues(12.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            content = GroupChatMessageItems(messages, friends, selectedMessageIds, isSelectionMode, viewModel, groupId, group)
        )
    }
}
