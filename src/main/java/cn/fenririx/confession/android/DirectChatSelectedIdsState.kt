/*
 * Factory that creates a fresh list-of-ids state, starting empty, each time it is invoked.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object DirectChatSelectedIdsState : () -> MutableState<List<String>> {
    override fun invoke(): MutableState<List<String>> {
        return mutableStateOf(emptyList())
    }
}
