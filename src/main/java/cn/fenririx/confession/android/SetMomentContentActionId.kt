/*
 * Stores the moment's id in momentContentActionId, the state that the copy, report and clear
 * actions reset to null.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState
import cn.fenririx.confession.android.data.Moment

internal class SetMomentContentActionId(
    private val moment: Moment,
    private val momentContentActionId: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        momentContentActionId.value = moment.id
    }
}
