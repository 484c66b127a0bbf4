/*
 * Creates the name-editing flag, which starts false and is restored by rememberSaveable after
 * recreation.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable

@Composable
internal fun IsEditingNameInit(): MutableState<Boolean> {
    return rememberSaveable { mutableStateOf(false) }
}
