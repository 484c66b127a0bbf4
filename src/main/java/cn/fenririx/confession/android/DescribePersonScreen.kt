/*
 * Drives the question-by-question friend builder from the view model's describe state. Each render
 * reads one snapshot of that state and derives from it whether a request is running and which turn
 * to show. It then shows either an intro or loading card, or hands the full list to
 * DescribePersonLazyColumnContent. Skip, submit, restart and error dismissal are small action
 * objects bound to the view model. The restart flag is local state shared by the top bar, the list
 * content and the confirmation dialog.
 */
package cn.fenririx.confession.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import cn.fenririx.confession.android.data.DescribePersonTurn
import cn.fenririx.confession.android.data.GenerateFriendDraft
import cn.fenririx.confession.android.ui.ExploreViewModel

/**
 * Shapes a friend through questions: answer each turn by options or free text, submit or skip it,
 * step back, or restart after a confirmation. The result opens in the friend editor as a draft.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun DescribePersonScreen(
    viewModel: ExploreViewModel,
    onBack: () -> Unit,
    onOpenDraftEditor: (GenerateFriendDraft) -> Unit,
) {
    val describeState = viewModel.describeState.collectAsState()
    val errorEvent = viewModel.errorEvent.collectAsState()
    val showRestartConfirmation = remember { RestartConfirmationStateFactory() }
    val state = describeState.value
    // Loading the next question and generating the result both count as busy, and either one
    // disables restart, skip and submit.
    val isBusy = state.isLoadingQuestion || state.isGeneratingResult
    // While the next question loads there is no current turn; the question just answered stands in.
    val currentTurn = state.currentTurn ?: state.completedTurns.lastOrNull()
    // Keyed on the view model, so the session request runs when the screen enters composition or
    // the view model changes, not on every recomposition.
    LaunchedEffect(viewModel) { viewModel.ensureDescribePersonSession() }
    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text(uiText("describePerson")) },
                navigationIcon = { GenerateFriendsBackButton(onBack)() },
                actions = {
                    TextButton(onClick = { showRestartConfirmation.value = true }, enabled = !isBusy) { Text(uiText("describePersonRestart")) }
                }
            )
        },
        bottomBar = {
            val turn = state.currentTurn
            if (state.generationResult == null && turn != null) {
                // Shown only for a live turn with no result yet. While the next question loads,
                // currentTurn is null, so the bar disappears even though the body still shows the
                // last answered turn.
                Row(
                    modifier = Modifier.fillMaxWidth().padding(16.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp, Alignment.End)
                ) {
                    if (turn.canSkip) {
                        TextButton(onClick = SkipDescribePersonTurnAction(viewModel), enabled = !isBusy) { Text(uiText("describePersonSkip")) }
                    }
                    // Submit needs both the state's own permission and no request in flight. Its
                    // label is read from the same state flow.
                    Button(onClick = SubmitDescribePersonTurnAction(viewModel), enabled = state.primaryActionEnabled && !isBusy) {
                        DescribePersonPrimaryActionLabel(describeState)
                    }
                }
            }
        },
        containerColor = appBackground,
    ) { innerPadding ->
        if (currentTurn == null && state.generationResult == null) {
            // Nothing to show yet: the first question is on its way, or its request failed.
            LazyColumn(modifier = Modifier.padding(innerPadding), contentPadding = PaddingValues(16.dp)) {
                item {
                    // Busy here can only mean the first question is loading. Otherwise the intro
                    // card is shown, and the bottom bar is absent too because there is no current
                    // turn.
                    if (isBusy) {
                        SectionBanner(uiText("describePersonLoadingQuestion"), uiText("describePersonLoadingQuestionSubtitle"))
                    } else {
                        EmptyStateCard(uiText("describePersonIntroTitle"), uiText("describePersonIntroSubtitle"))
                    }
                }
            }
        } else {
            // Reached when a turn exists or a result is ready. The empty DescribePersonTurn only
            // fills the parameter in the result-only case, where no turn is left to show.
            LazyColumn(
                modifier = Modifier.padding(innerPadding),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                content = DescribePersonLazyColumnContent(
                    describeState = describeState,
                    viewModel = viewModel,
                    showRestartConfirmation = showRestartConfirmation,
                    onAddDraft = onOpenDraftEditor,
                    isBusy = isBusy,
                    currentTurn = currentTurn ?: DescribePersonTurn(id = "", question = ""),
                )
            )
        }
    }
    // The dialog sits outside the Scaffold and appears whenever the flag set by the top bar's
    // restart button is true.
    if (showRestartConfirmation.value) {
        AlertDialog(
            onDismissRequest = DescribePersonDismissAction(showRestartConfirmation),
            title = { Text(uiText("describePersonRestartTitle")) },
            text = { Text(uiText("describePersonRestartMessage")) },
            confirmButton = { TextButton(onClick = DescribePersonRestartAction(viewModel, showRestartConfirmation)) { Text(uiText("confirm")) } },
            dismissButton = { TextButton(onClick = DescribePersonDismissAction(showRestartConfirmation)) { Text(uiText("cancel")) } }
        )
    }
    // A pending error is shown as a dialog, and a blank message is replaced by the generic error
    // text.
    errorEvent.value?.let { message ->
        MessageDialog(message.ifBlank { uiText("errorOccurred") }, ConsumeExploreError(viewModel))
    }
}
