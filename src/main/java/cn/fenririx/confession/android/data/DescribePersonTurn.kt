/*
 * Describes one question step: its answer mode, its choices, and flags for skipping and readiness
 * to generate.
 */
package cn.fenririx.confession.android.data

data class DescribePersonTurn(
    val id: String,
    val question: String,
    val helperText: String? = null,
    val answerMode: DescribePersonAnswerMode = DescribePersonAnswerMode.Text,
    val options: List<DescribePersonOption> = emptyList(),
    val textPlaceholder: String? = null,
    val canSkip: Boolean = false,
    val isReadyToGenerate: Boolean = false
)
