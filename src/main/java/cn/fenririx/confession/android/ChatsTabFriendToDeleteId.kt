/*
 * Supplies a new Compose state for a nullable string, starting at null, on every invocation.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object ChatsTabFriendToDeleteId : () -> MutableState<String?> {
    override fun invoke(): MutableState<String?> = mutableStateOf(null)
}
