/*
 * Uses a moment's id as its list key.
 */
package cn.fenririx.confession.android

import cn.fenririx.confession.android.data.Moment

private object SelfProfileMomentKey : (Moment) -> Any {
    override fun invoke(moment: Moment): Any = moment.id
}
