/*
 * Toggles whether a friend group is collapsed by adding or removing its key in the shared key
 * list.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState

internal fun toggleFriendGroupAction(collapsedGroupKeys: MutableState<List<String>>, section: FriendGroupSection) {
    // add returns false if the key is present, so it is removed; [a] with key a gives [], and
    // duplicates drop.
    collapsedGroupKeys.value = collapsedGroupKeys.value.toMutableSet().apply { if (!add(section.key)) remove(section.key) }.toList()
}
