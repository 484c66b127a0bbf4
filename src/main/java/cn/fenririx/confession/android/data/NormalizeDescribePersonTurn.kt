package cn.fenririx.confession.android.data

/**
 * Holds a parsed turn to the flow's rules: at most 5 distinct options, a choice turn without
 * options becomes a text turn, a placeholder is always there, and readiness is false before turn 5
 * and true at turn 7.
 */
internal fun normalizeDescribePersonTurn(
    turn: DescribePersonTurn,
    safeTurn: Int,
    fallback: DescribePersonTurn,
): DescribePersonTurn {
    val options = turn.options.distinctBy { it.id }.take(5)
    val answerMode = if (turn.answerMode.supportsOptions && options.isEmpty()) DescribePersonAnswerMode.Text else turn.answerMode
    return turn.copy(
        answerMode = answerMode,
        options = if (answerMode.supportsOptions) options else emptyList(),
        textPlaceholder = turn.textPlaceholder?.takeIf { it.isNotBlank() } ?: fallback.textPlaceholder,
        isReadyToGenerate = when {
            safeTurn < 5 -> false
            safeTurn >= 7 -> true
            else -> turn.isReadyToGenerate
        },
    )
}
