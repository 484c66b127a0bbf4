/*
 * Renders one question turn in a card. All of its content comes from parameters. The turn supplies
 * the question, helper text, options and placeholder. The draft supplies what is already chosen
 * and typed. Taps and typing go straight back through onToggleOption and onUpdateFreeform, and the
 * panel keeps no state of its own. While isBusy is set, a spinner row replaces the whole body and
 * isGenerating picks its wording, so the turn cannot be changed while a request runs.
 */
package cn.fenririx.confession.android

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import cn.fenririx.confession.android.data.DescribePersonAnswerDraft
import cn.fenririx.confession.android.data.DescribePersonTurn

/**
 * The current question: its options (when the turn has them) and a free-text answer. While the
 * next question or the result is being made, it shows that instead.
 */
@Composable
internal fun DescribePersonQuestionPanel(
    turn: DescribePersonTurn,
    draft: DescribePersonAnswerDraft,
    isBusy: Boolean,
    isGenerating: Boolean,
    onToggleOption: (String) -> Unit,
    onUpdateFreeform: (String) -> Unit,
) {
    Card(shape = IosCardShape, colors = CardDefaults.cardColors(containerColor = appCardBackground)) {
        Column(modifier = Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // isBusy takes precedence over the turn: no option rows and no text field are
            // composed, so nothing can be edited mid-request. isGenerating only chooses between
            // the result wording and the next-question wording, and it has no effect while isBusy
            // is false.
            if (isBusy) {
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
                    CircularProgressIndicator(modifier = Modifier.size(20.dp), strokeWidth = 2.dp)
                    Column {
                        Text(uiText(if (isGenerating) "describePersonGenerating" else "describePersonLoadingQuestion"), fontWeight = FontWeight.SemiBold)
                        Text(
                            uiText(if (isGenerating) "describePersonGeneratingSubtitle" else "describePersonLoadingQuestionSubtitle"),
                            color = appMutedText,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                }
            } else {
                Text(turn.question, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
                turn.helperText?.let { Text(it, color = appMutedText, style = MaterialTheme.typography.bodySmall) }
                // Option rows appear only when the turn's answer mode supports options. Otherwise
                // the turn is answered by free text alone, and the text editor below is shown in
                // both cases.
                if (turn.answerMode.supportsOptions) {
                    turn.options.forEach { option ->
                        Row(
                            modifier = Modifier.fillMaxWidth().clickable { onToggleOption(option.id) }.padding(vertical = 8.dp),
                            horizontalArrangement = Arrangement.spacedBy(12.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Column(modifier = Modifier.weight(1f)) {
                                Text(option.title)
                                option.subtitle?.let { Text(it, color = appMutedText, style = MaterialTheme.typography.bodySmall) }
                            }
                            // The check mark follows the draft, not the row. A tap only passes the
                            // option id up, and the mark appears once the caller's draft contains
                            // that id, so whether one or several options may be chosen is decided
                            // by the caller.
                            if (option.id in draft.selectedOptionIds) {
                                Icon(Icons.Default.Check, contentDescription = null, tint = IosBlue)
                            }
                        }
                    }
                }
                // A placeholder set on the turn overrides the built-in ones. Without it, the
                // prompt invites the user to write their own answer when options are shown, and is
                // a plain input prompt otherwise.
                IosMultilineTextEditor(
                    value = draft.freeformText,
                    onValueChange = onUpdateFreeform,
                    placeholder = turn.textPlaceholder
                        ?: uiText(if (turn.answerMode.supportsOptions) "describePersonWriteOwnAnswer" else "describePersonInput"),
                    modifier = Modifier.fillMaxWidth().heightIn(min = 88.dp)
                )
            }
        }
    }
}
