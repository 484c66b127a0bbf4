/*
 * Fills a lazy list for the describe-person screen. When the UI state holds a generation result,
 * it adds one reveal card with add, adjust and restart actions. Otherwise it adds a progress
 * header, a spacer, a traits card once any answers exist, and the question panel for the current
 * turn. Every item reads the state through the shared State holder, and back, adjust and edit
 * actions all go to the view model's reopen-previous-answer method.
 */
package cn.fenririx.confession.android

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cn.fenririx.confession.android.data.DescribePersonTurn
import cn.fenririx.confession.android.data.GenerateFriendDraft
import cn.fenririx.confession.android.ui.DescribePersonUiState
import cn.fenririx.confession.android.ui.ExploreViewModel

/**
 * Implements the lazy-list content lambda as a class. isBusy and currentTurn are fixed when it is
 * built, while describeState.value is read again inside each item.
 */
internal class DescribePersonLazyColumnContent(
    private val describeState: State<DescribePersonUiState>,
    private val viewModel: ExploreViewModel,
    private val showRestartConfirmation: MutableState<Boolean>,
    private val onAddDraft: (GenerateFriendDraft) -> Unit,
    private val isBusy: Boolean,
    private val currentTurn: DescribePersonTurn,
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
                // A non-null generationResult replaces the whole question flow, so no progress,
                // traits or question items are added in that branch.
                describeState.value.generationResult?.let { result ->
                    lazyColumn.item {
                        // Restart only raises the confirmation flag; whatever observes that flag
                        // decides whether to restart.
                        DescribePersonRevealCard(
                            result = result,
                            onAdd = { onAddDraft(result.draft) },
                            onAdjust = { viewModel.reopenPreviousDescribePersonAnswer() },
                            onRestart = { showRestartConfirmation.value = true },
                        )
                    }
                } ?: run {
                    lazyColumn.item {
                        // Back is offered only after at least one answer and while nothing is
                        // busy; with zero answers there is nothing to reopen.
                        DescribePersonProgressHeader(
                            step = describeState.value.currentStepNumber,
                            totalSteps = describeState.value.maximumTurns,
                            progress = describeState.value.progress,
                            canGoBack = describeState.value.answers.isNotEmpty() && !isBusy,
                            onBack = viewModel::reopenPreviousDescribePersonAnswer,
                        )
                    }
                    // Static item that captures no screen state
                    lazyColumn.item {
                        Spacer(modifier = Modifier.height(4.dp))
                    }
                    if (describeState.value.answers.isNotEmpty()) {
                        lazyColumn.item {
                            DescribePersonCapturedTraitsCard(
                                answers = describeState.value.answers,
                                onEditAnswer = viewModel::reopenPreviousDescribePersonAnswer,
                                isEnabled = !isBusy,
                            )
                        }
                    }
                    // The question panel is always the last item, so it sits below the traits card
                    // whenever answers exist.
                    lazyColumn.item {
                        DescribePersonQuestionPanel(
                            turn = currentTurn,
                            draft = describeState.value.currentDraft,
                            isBusy = isBusy,
                            isGenerating = describeState.value.isGeneratingResult,
                            onToggleOption = viewModel::toggleDescribePersonOption,
                            onUpdateFreeform = viewModel::updateDescribePersonFreeform,
                        )
                    }
                }
    }
}
