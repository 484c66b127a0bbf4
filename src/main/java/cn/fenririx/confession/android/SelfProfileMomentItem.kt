/*
 * Draws the moment at a list index as a preview card that opens that moment by id when tapped; the
 * item at that index must be a Moment, or the cast throws.
 */
package cn.fenririx.confession.android

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import cn.fenririx.confession.android.data.Moment

internal class SelfProfileMomentItem(
    private val items: List<Any?>,
    private val onOpenMoment: (String) -> Unit
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        val moment = items[index] as Moment
        SelfMomentPreviewCard(moment = moment) {
            onOpenMoment(moment.id)
        }
    }
}
