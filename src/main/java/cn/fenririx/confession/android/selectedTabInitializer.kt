/*
 * Supplies a fresh selected-tab state so the main screen opens on Chats.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal val selectedTabInitializer: () -> MutableState<MainTab> = {
    mutableStateOf(MainTab.Chats)
}
