/*
 * Supplies a fresh Moments selection-mode state that starts switched off.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal val isMomentSelectionModeInitializer: () -> MutableState<Boolean> = {
    mutableStateOf(false)
}
