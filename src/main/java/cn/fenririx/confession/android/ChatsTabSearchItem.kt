/*
 * Adds one lazy-list entry: a padded search field whose query is read from, and written straight
 * back to, the caller-owned searchText state.
 */
package cn.fenririx.confession.android

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal fun androidx.compose.foundation.lazy.LazyListScope.chatsTabSearchItem(searchText: MutableState<String>) {
    item { FriendsSearchField(query = searchText.value, onQueryChange = { searchText.value = it }, modifier = Modifier.padding(horizontal = 16.dp, vertical = 10.dp)) }
}
