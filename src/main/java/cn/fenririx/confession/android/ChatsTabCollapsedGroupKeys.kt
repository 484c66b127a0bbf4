/*
 * Supplies a new Compose state holding an empty string list on every invocation.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object ChatsTabCollapsedGroupKeys : () -> MutableState<List<String>> {
    override fun invoke(): MutableState<List<String>> = mutableStateOf(emptyList())
}
