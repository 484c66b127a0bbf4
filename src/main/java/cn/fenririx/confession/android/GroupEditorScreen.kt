package cn.fenririx.confession.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cn.fenririx.confession.android.data.GroupChat
import cn.fenririx.confession.android.ui.ChatsViewModel

/**
 * Edits a group chat's name and members; groupId "new" (or any id not in the list) makes a new
 * group chat on save.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun GroupEditorScreen(viewModel: ChatsViewModel, groupId: String, onBack: () -> Unit, onDeleted: () -> Unit) {
    val groupChats = viewModel.groupChats.collectAsState()
    val friends = viewModel.friends.collectAsState()
    val existing = groupChats.value.firstOrNull { it.id == groupId }
    // Keyed on the found group, so the fields fill in once the group list has loaded.
    val name = remember(existing?.id) { mutableStateOf(existing?.name.orEmpty()) }
    val memberIds = remember(existing?.id) { mutableStateOf(existing?.memberIds.orEmpty()) }
    Scaffold(
        containerColor = appBackground,
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text(uiText(if (existing == null) "createGroupChat" else "editGroupChat")) },
                navigationIcon = { MomentDetailScreenBackButton(onBack)() },
                actions = {
                    TextButton(onClick = {
                        viewModel.saveGroupChat(existing?.copy(name = name.value, memberIds = memberIds.value) ?: GroupChat(name = name.value, memberIds = memberIds.value))
                        onBack()
                    }) { Text(uiText("save")) }
                }
            )
        }
    ) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(padding),
            contentPadding = PaddingValues(16.dp),
            verticalArrangement = Arrangement.spacedBy(20.dp)
        ) {
            item {
                IosFormSection(title = uiText("groupChatName")) {
                    IosTransparentTextField(value = name.value, onValueChange = { name.value = it }, placeholder = uiText("inputGroupChatName"), modifier = Modifier.fillMaxWidth().padding(16.dp))
                }
            }
            item {
                IosFormSection(title = uiText("groupMembers")) {
                    if (friends.value.isEmpty()) {
                        Text(uiText("noFriends"), color = appMutedText, modifier = Modifier.padding(16.dp))
                    }
                    friends.value.forEachIndexed { index, friend ->
                        if (index > 0) IosFormDivider()
                        val selected = friend.id in memberIds.value
                        IosSelectionRow(title = friend.name, selected = selected, onClick = {
                            memberIds.value = if (selected) memberIds.value - friend.id else memberIds.value + friend.id
                        })
                    }
                }
            }
            if (existing != null) {
                item {
                    IosFormSection {
                        IosFormRow(title = uiText("delete"), isDestructive = true, onClick = {
                            viewModel.deleteGroupChat(existing.id)
                            onDeleted()
                        })
                    }
                }
            }
        }
    }
}
