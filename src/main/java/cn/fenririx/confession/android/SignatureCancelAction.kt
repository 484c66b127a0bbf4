/*
 * Returns a remembered cancel handler that discards the draft. It copies the saved signature back
 * into editingSignature and leaves edit mode.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
internal fun SignatureCancelAction(
    signature: String,
    editingSignature: MutableState<String>,
    isEditingSignature: MutableState<Boolean>
): () -> Unit {
    // The key includes signature because the lambda captures that string, so a changed saved value
    // yields a new handler.
    return remember(signature, editingSignature, isEditingSignature) {
        {
            editingSignature.value = signature
            isEditingSignature.value = false
        }
    }
}
