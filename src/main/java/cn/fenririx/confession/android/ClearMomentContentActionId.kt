/*
 * Sets momentContentActionId to null, the same reset CopyMomentContent and ReportMoment do after
 * acting.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState

internal class ClearMomentContentActionId(
    private val momentContentActionId: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        momentContentActionId.value = null
    }
}
