/*
 * Holds the describe-a-person question flow and derives the step number, progress, reveal
 * readiness and primary-action availability from the answers, current turn and draft.
 */
package cn.fenririx.confession.android.ui

import cn.fenririx.confession.android.data.DescribePersonAnswerDraft
import cn.fenririx.confession.android.data.DescribePersonGenerationResult
import cn.fenririx.confession.android.data.DescribePersonTurn

data class DescribePersonUiState(
    val answers: List<DescribePersonAnswerDraft> = emptyList(),
    val completedTurns: List<DescribePersonTurn> = emptyList(),
    val currentTurn: DescribePersonTurn? = null,
    val currentDraft: DescribePersonAnswerDraft = DescribePersonAnswerDraft.Empty,
    val generationResult: DescribePersonGenerationResult? = null,
    val isLoadingQuestion: Boolean = false,
    val isGeneratingResult: Boolean = false,
    val minimumTurns: Int = 5,
    val maximumTurns: Int = 7,
) {
    /**
     * While no result exists, this counts the step in progress, so 2 answers gives step 3;
     * clamping keeps 7 answers at 7 when maximumTurns is 7.
     */
    val currentStepNumber: Int
        get() = (answers.size + if (generationResult == null) 1 else 0).coerceIn(1, maximumTurns)

    val progress: Float
        get() = (currentStepNumber.toFloat() / maximumTurns.toFloat()).coerceIn(0f, 1f)

    /**
     * minimumTurns is not consulted here.
     */
    val isReadyToReveal: Boolean
        get() = currentTurn?.isReadyToGenerate == true || answers.size >= maximumTurns

    /**
     * False when there is no current turn; turns with options accept a selection or non-blank
     * text.
     */
    val primaryActionEnabled: Boolean
        get() = currentTurn?.let { turn ->
            if (turn.answerMode.supportsOptions) {
                currentDraft.selectedOptionIds.isNotEmpty() || currentDraft.trimmedFreeformText.isNotEmpty()
            } else {
                currentDraft.trimmedFreeformText.isNotEmpty()
            }
        } == true
}
