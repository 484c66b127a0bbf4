/*
 * Returns a lambda that sets the shared guide flag to false when it runs.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState

fun HideTokenUsageGuide(showTokenUsageGuide: MutableState<Boolean>) = {
    showTokenUsageGuide.value = false
}
