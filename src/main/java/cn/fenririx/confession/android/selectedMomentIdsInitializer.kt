/*
 * Supplies a fresh selected-moment-ids state that starts as an empty list.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal val selectedMomentIdsInitializer: () -> MutableState<List<String>> = {
    mutableStateOf<List<String>>(emptyList())
}
