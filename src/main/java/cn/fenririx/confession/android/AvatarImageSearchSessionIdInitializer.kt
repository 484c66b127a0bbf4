/*
 * Builds a new observable string state starting empty, used for an avatar image search session id.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object AvatarImageSearchSessionIdInitializer : () -> MutableState<String> {
    override fun invoke(): MutableState<String> {
        return mutableStateOf("")
    }
}
