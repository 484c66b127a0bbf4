/*
 * Carries one planned scene for a group chat or moment and renders it as prompt text in English or
 * Chinese. promptContext picks the matching language form of each cue, adds relationship and
 * profile blocks only when those cues are present, and joins everything under a fixed guardrail.
 */
package cn.fenririx.confession.android.data

/**
 * The default empty relationship cues and null profile cues drop those blocks from the prompt.
 * promptContext does not read actorId, targetId, witnessId, avoidanceRules or forbiddenTerms.
 */
internal data class SocialWorldScenePlan(
    val candidateId: String,
    val surface: SocialWorldSurface,
    val primaryGoal: SocialWorldSceneGoal,
    val actorId: String,
    val targetId: String,
    val witnessId: String? = null,
    val openingMove: String,
    val subtext: String,
    val speakerInstruction: String,
    val avoidanceRules: List<String>,
    val forbiddenTerms: List<String>,
    val cueZh: String,
    val cueEn: String,
    val relationshipCueZh: String = "",
    val relationshipCueEn: String = "",
    val profileCueZh: String? = null,
    val profileCueEn: String? = null
) {
    fun promptContext(isEnglish: Boolean): String {
        val cue = if (isEnglish) cueEn else cueZh
        val relationshipCue = if (isEnglish) relationshipCueEn else relationshipCueZh
        val profileCue = if (isEnglish) profileCueEn else profileCueZh
        val guardrail = if (isEnglish) {
            "Keep this as behavior and subtext. Do not name hidden mechanics, labels, scores, or system categories. Return ordinary visible speech only."
        } else {
            "只把它当作行为和潜台词。不要说出隐藏机制、标签、分数或系统分类。只输出普通可见的话。"
        }
        // A cue with only whitespace counts as absent. trimIndent removes only the first blank
        // line, so the empty line after it stays and each block starts with a blank separator.
        val relationshipBlock = if (relationshipCue.isBlank()) {
            ""
        } else {
            if (isEnglish) {
                """

                Memory cue:
                $relationshipCue
                Use this only as subtext, timing, and attention. Do not explain the relationship directly.
                """.trimIndent()
            } else {
                """

                关系记忆线索：
                $relationshipCue
                只把它变成潜台词、时机和注意力分配。不要直白解释关系。
                """.trimIndent()
            }
        }
        // isNullOrBlank treats null like a blank cue, so either one leaves profileBlock empty.
        val profileBlock = if (profileCue.isNullOrBlank()) {
            ""
        } else {
            if (isEnglish) {
                """

                Profile cue:
                $profileCue
                Use this as concrete visible behavior, not as a label or explanation.
                """.trimIndent()
            } else {
                """

                人格/边界线索：
                $profileCue
                把它变成可见行为，不要说成标签或解释。
                """.trimIndent()
            }
        }
        // trimMargin runs on the text after interpolation. An empty block still leaves a blank
        // line. Any cue line that starts with optional spaces and | also loses that margin.
        return if (isEnglish) {
            """
            |Scene intention:
            |$cue

            |Opening move:
            |$openingMove

            |Subtext:
            |$subtext

            |Speaker instruction:
            |$speakerInstruction

            |Guardrail:
            |$guardrail
            |$relationshipBlock
            |$profileBlock
            """.trimMargin()
        } else {
            """
            |场景意图：
            |$cue

            |起话方式：
            |$openingMove

            |潜台词：
            |$subtext

            |发言指令：
            |$speakerInstruction

            |约束：
            |$guardrail
            |$relationshipBlock
            |$profileBlock
            """.trimMargin()
        }
    }
}
