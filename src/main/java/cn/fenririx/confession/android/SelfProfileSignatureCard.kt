/*
 * Shows the user's signature as a tappable form row or, while editing, as a multiline editor with
 * cancel and save. Two remembered states drive it: an editing flag and the draft text. The named
 * action factories reset or commit the draft and flip the flag. Saving hands the draft to
 * onSignatureSave, and the card never changes signatureText itself.
 */
package cn.fenririx.confession.android

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The user's signature; tapping it edits a copy, which is saved through onSignatureSave or
 * discarded.
 */
@Composable
internal fun SelfProfileSignatureCard(signatureText: String, onSignatureSave: (String) -> Unit) {
    val isEditingSignature = remember { SelfProfileSignatureCardIsEditingSignature() }
    // The draft is seeded from signatureText only on first composition, because remember has no
    // key. SignatureEditAction and SignatureCancelAction both receive the current signatureText.
    val editingSignature = remember { mutableStateOf(signatureText) }
    IosFormSection(title = uiText("personalitySignature")) {
        if (isEditingSignature.value) {
            IosMultilineTextEditor(
                value = editingSignature.value,
                onValueChange = SignatureEditChange(editingSignature),
                placeholder = uiText("personalitySignature"),
                modifier = Modifier.fillMaxWidth().padding(12.dp),
            )
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                TextButton(onClick = SignatureCancelAction(signatureText, editingSignature, isEditingSignature)) { Text(uiText("cancel")) }
                TextButton(onClick = SignatureSaveAction(onSignatureSave, editingSignature, isEditingSignature)) { Text(uiText("save")) }
            }
        } else {
            // A blank or whitespace-only signature shows the tap-to-edit prompt instead.
            IosFormRow(
                title = signatureText.ifBlank { uiText("clickToEditSignature") },
                onClick = SignatureEditAction(signatureText, editingSignature, isEditingSignature),
            )
        }
    }
}
