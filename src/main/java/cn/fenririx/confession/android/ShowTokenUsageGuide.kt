package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState

/**
 * Returns a click handler that sets the shared guide flag to true.
 */
fun ShowTokenUsageGuide(showTokenUsageGuide: MutableState<Boolean>) = {
    showTokenUsageGuide.value = true
}
