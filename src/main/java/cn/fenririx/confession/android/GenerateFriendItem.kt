/*
 * Draws the card where the user types a prompt and asks for candidate friends. The text lives in
 * the caller-owned prompt state, which the editor updates on each change. The button hands that
 * text to the view model's generateFriends and then empties the field. isGenerating disables the
 * button, and it drives the button's label together with generated.
 */
package cn.fenririx.confession.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import cn.fenririx.confession.android.data.GenerateFriendDraft
import cn.fenririx.confession.android.ui.ExploreViewModel

@Composable
internal fun LazyItemScope.GenerateFriendItem(
    prompt: MutableState<String>,
    isGenerating: Boolean,
    viewModel: ExploreViewModel,
    generated: List<GenerateFriendDraft>
) {
    Card(shape = IosCardShape, colors = CardDefaults.cardColors(containerColor = appCardBackground)) {
        Column(Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Text(uiText("generateCandidateFriends"), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
            IosMultilineTextEditor(
                value = prompt.value,
                onValueChange = { prompt.value = it },
                placeholder = uiText("inputPrompt"),
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 88.dp),
            )
            // The prompt is read before it is cleared; swapping the two steps would send an empty
            // string. A blank prompt is not checked here and is passed through unchanged.
            Button(
                onClick = {
                    viewModel.generateFriends(prompt.value)
                    prompt.value = ""
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = !isGenerating,
                content = { GenerateFriendsButtonLabel(isGenerating, generated)(this) }
            )
        }
    }
}
