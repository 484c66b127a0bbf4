/*
 * Creates the avatar search session id state, which starts empty and is kept across recreation by
 * rememberSaveable.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable

@Composable
internal fun AvatarImageSearchSessionIdInit(): MutableState<String> {
    return rememberSaveable { mutableStateOf("") }
}
