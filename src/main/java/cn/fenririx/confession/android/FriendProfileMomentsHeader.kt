package cn.fenririx.confession.android

import androidx.compose.runtime.Composable
import cn.fenririx.confession.android.data.Moment

/**
 * The heading of the friend's moments with their number.
 */
@Composable
internal fun FriendProfileMomentsHeader(friendMoments: List<Moment>) {
    SectionBanner(title = uiText("moments"), subtitle = "${friendMoments.size}${uiText("momentsCount")}")
}
