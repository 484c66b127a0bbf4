/*
 * Groups long-term goals, today's to-dos, an optional current intent and unkept commitments, all
 * empty by default.
 */
package cn.fenririx.confession.android.data

data class GoalStack(
    val longTerm: List<String> = emptyList(),  // 长期目标
    val today: List<String> = emptyList(),     // 今日待办
    val activeIntent: String? = null,          // 当前意图
    val unresolvedCommitments: List<String> = emptyList() // 未兑现的承诺
)
