/*
 * Fills a lazy list with the group names, showing one empty-state card when there are none and
 * otherwise one row per name. Each row's key comes from groupNameIdentity and its content type
 * from DefaultItemContentType. Its body comes from groupItemContent, which gets the shared
 * editing-name, editing-group and pending-delete states plus the view model.
 */
package cn.fenririx.confession.android

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import cn.fenririx.confession.android.ui.ChatsViewModel

internal class GroupManagementListContent(
    private val groups: State<List<String>>,
    private val editingName: MutableState<String>,
    private val editingGroup: MutableState<String?>,
    private val groupToDelete: MutableState<String?>,
    private val chatsViewModel: ChatsViewModel
) : (LazyListScope) -> Unit {

    override fun invoke(lazyColumn: LazyListScope) {
        if (groups.value.isEmpty()) {
            lazyColumn.item { EmptyStateCard(title = uiText("noFriendGroups"), message = uiText("addGroup")) }
        } else {
            // Reading the list once into a local means the key, contentType and itemContent
            // lambdas all index the same snapshot.
            val groupList = groups.value
            // Key and content type are resolved from the group at each index
            lazyColumn.items(
                count = groupList.size,
                key = { index -> groupNameIdentity(groupList[index]) },
                contentType = { index -> DefaultItemContentType(groupList[index]) },
                itemContent = groupItemContent(
                    items = groupList,
                    editingName = editingName,
                    editingGroup = editingGroup,
                    groupToDelete = groupToDelete,
                    chatsViewModel = chatsViewModel
                )
            )
        }
    }
}
