/*
 * Draws the header of the describe-person flow: a back button next to a right-aligned "step /
 * total" counter, and a progress bar below them.
 */
package cn.fenririx.confession.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

/**
 * The step counter and progress bar, with the button that goes back to the previous question.
 */
@Composable
internal fun DescribePersonProgressHeader(step: Int, totalSteps: Int, progress: Float, canGoBack: Boolean, onBack: () -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // The button is disabled when canGoBack is false, so onBack is called only while going
            // back is possible.
            TextButton(onClick = onBack, enabled = canGoBack) { Text(uiText("describePersonPreviousQuestion")) }
            // The numbers are printed as given, for example "3 / 10". The weight takes the
            // remaining width so the counter sits at the end of the row.
            Text("$step / $totalSteps", color = appMutedText, modifier = Modifier.weight(1f), textAlign = TextAlign.End)
        }
        // The progress value is passed in separately and not computed from step and totalSteps, so
        // the bar and the counter show only what the caller supplies, for example 0.3 for a bar
        // that is thirty per cent full.
        LinearProgressIndicator(progress = { progress }, modifier = Modifier.fillMaxWidth(), color = IosBlue)
    }
}
