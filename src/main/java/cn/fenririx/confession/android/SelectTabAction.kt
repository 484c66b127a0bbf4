/*
 * A reusable click handler that, when invoked, writes its fixed tab into the shared selectedTab
 * state.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState

internal class SelectTabAction(
    private val tab: MainTab,
    private val selectedTab: MutableState<MainTab>,
) : () -> Unit {
    override fun invoke() {
        selectedTab.value = tab
    }
}
