/*
 * Maps each Moment to its id, the value SelectMomentAction stores.
 */
package cn.fenririx.confession.android

import cn.fenririx.confession.android.data.Moment

private class MomentIdSelector : (Moment) -> String {
    override fun invoke(moment: Moment): String = moment.id
}
