package cn.fenririx.confession.android

import androidx.compose.runtime.Composable
import cn.fenririx.confession.android.data.Moment

/**
 * Heads the user's own moments with their count.
 */
@Composable
internal fun SelfProfileMomentsHeader(selfMoments: List<Moment>) {
    SectionBanner(title = uiText("moments"), subtitle = "${selfMoments.size} ${uiText("momentsCount")}")
}
