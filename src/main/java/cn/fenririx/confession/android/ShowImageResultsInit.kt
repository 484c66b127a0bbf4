/*
 * Creates the flag that shows the avatar search item in the profile list, false at first and kept
 * by rememberSaveable.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable

@Composable
internal fun ShowImageResultsInit(): MutableState<Boolean> {
    return rememberSaveable { mutableStateOf(false) }
}
