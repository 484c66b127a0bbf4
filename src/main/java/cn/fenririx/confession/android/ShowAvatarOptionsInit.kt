/*
 * Creates the avatar options visibility flag, which starts hidden and is restored by
 * rememberSaveable; the avatar actions reset it to false.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable

@Composable
internal fun ShowAvatarOptionsInit(): MutableState<Boolean> {
    return rememberSaveable { mutableStateOf(false) }
}
