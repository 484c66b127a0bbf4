/*
 * Creates the avatar search error state, null while there is no error, and kept across recreation
 * by rememberSaveable.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable

@Composable
internal fun AvatarSearchErrorInit(): MutableState<String?> {
    return rememberSaveable { mutableStateOf<String?>(null) }
}
