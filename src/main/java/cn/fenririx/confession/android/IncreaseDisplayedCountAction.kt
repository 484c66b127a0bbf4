/*
 * Click action that raises a shared Compose-state display count.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState

internal class IncreaseDisplayedCountAction(
    private val displayedCount: MutableState<Int>
) : Function0<Unit> {
    override operator fun invoke() {
        // Each call adds 12, so a count of 24 becomes 36.
        displayedCount.value += 12
    }
}
