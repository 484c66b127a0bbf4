/*
 * Renders the moments section header, handing it the whole self-moments list given at
 * construction.
 */
package cn.fenririx.confession.android

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import cn.fenririx.confession.android.data.Moment

internal class SelfProfileMomentsHeaderItem(
    private val selfMoments: List<Moment>
) {
    @Composable
    fun invoke(scope: LazyItemScope) {
        SelfProfileMomentsHeader(selfMoments = selfMoments)
    }
}
