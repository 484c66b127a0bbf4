package cn.fenririx.confession.android.data

/**
 * 好友生活状态快照：今日计划、当前进行中的节拍、近期节拍与个人日程。
 */
data class FriendLifeState(
    val todayPlan: List<LifeBeat> = emptyList(),
    val activeBeatId: String? = null,
    val recentBeats: List<LifeBeat> = emptyList(),
    val agenda: PersonalAgenda = PersonalAgenda()
)
