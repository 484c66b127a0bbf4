/*
 * Renders the moment composer's submit button, which either publishes the user's own moment or
 * asks the view model to generate a moment for a chosen friend. Every input arrives as a Compose
 * state holder shared with the rest of the screen, so reading it here makes the button recompose
 * when the prompt, the author or the generating flag changes. In generate mode the click sets
 * isGenerating to true before it calls the view model. The success or failure callback then has to
 * clear it, and the failure path also fills generationErrorMessage.
 */
package cn.fenririx.confession.android

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import cn.fenririx.confession.android.data.UserProfile
import cn.fenririx.confession.android.ui.MomentsViewModel

internal class MomentComposerScreenFormSection(
    private val isSelfPost: MutableState<Boolean>,
    private val momentsViewModel: MomentsViewModel,
    private val userProfile: UserProfile,
    private val selectedGroups: SnapshotStateList<String>,
    private val selectedFriendIds: SnapshotStateList<String>,
    private val onBack: () -> Unit,
    private val customPrompt: MutableState<String>,
    private val imageData: MutableState<ByteArray?>,
    private val restricted: MutableState<Boolean>,
    private val isGenerating: MutableState<Boolean>,
    private val selectedAuthorId: MutableState<String?>,
    private val generateMomentFallbackFailure: String,
    private val generationErrorMessage: MutableState<String?>,
) {
    // Submit button: posts directly for the user's own moment, otherwise generates one for the selected friend.
    @Composable
    operator fun invoke(
        columnScope: ColumnScope,
    ) {
        // The self-post flag alone picks the mode, so the same slot shows either the publish
        // button or the generate button, never both.
        if (isSelfPost.value) {
            // Publishing needs prompt text after trimming. For example, "   " trims to length 0,
            // which keeps the button disabled, as does a generation still in progress.
            Button(
                onClick = MomentComposerScreenSelfPostAction(momentsViewModel, userProfile, selectedGroups, selectedFriendIds, onBack, customPrompt, imageData, restricted),
                modifier = Modifier.fillMaxWidth().padding(16.dp),
                enabled = customPrompt.value.trim().length > 0 && !isGenerating.value,
                content = { Text(text = uiText("publishMoment"), fontWeight = FontWeight.SemiBold) },
            )
        } else {
            // Generation is enabled only once an author is picked and while nothing is generating,
            // so a second tap cannot send a duplicate request. The early return in onClick still
            // guards a null author. toList passes copies of the selections, so edits made later do
            // not change the request.
            Button(
                onClick = {
                    val authorId = selectedAuthorId.value ?: return@Button
                    isGenerating.value = true
                    momentsViewModel.generateFriendMoment(
                        authorId,
                        customPrompt.value.trim(),
                        imageData.value,
                        restricted.value,
                        selectedGroups.toList(),
                        selectedFriendIds.toList(),
                        MomentComposerScreenGenerateSuccess(onBack, isGenerating),
                        { reason: String ->
                            isGenerating.value = false
                            // A blank reason, such as "" or "  ", is replaced with the fallback
                            // text, so the user never sees an empty error.
                            generationErrorMessage.value = reason.ifBlank { generateMomentFallbackFailure }
                        },
                    )
                },
                modifier = Modifier.fillMaxWidth().padding(16.dp),
                enabled = selectedAuthorId.value != null && !isGenerating.value,
            ) {
                // While isGenerating is true, a small spinner takes the place of the label. The
                // label comes back once a callback sets the flag to false.
                if (isGenerating.value) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(18.dp),
                        strokeWidth = 2.dp,
                    )
                } else {
                    Text(
                        text = uiText("generateMoment"),
                        fontWeight = FontWeight.SemiBold,
                    )
                }
            }
        }
    }
}
