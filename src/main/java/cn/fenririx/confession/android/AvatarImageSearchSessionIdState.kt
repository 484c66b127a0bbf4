/*
 * Creates a separate Compose mutable string state, starting empty, each time it is invoked.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private object AvatarImageSearchSessionIdState : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("")
}
