/*
 * Returns a remembered save handler that passes the current draft to onSave and then leaves edit
 * mode.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
internal fun SignatureSaveAction(
    onSave: (String) -> Unit,
    editingSignature: MutableState<String>,
    isEditingSignature: MutableState<Boolean>
): () -> Unit {
    return remember(onSave, editingSignature, isEditingSignature) {
        {
            // The draft is read when the handler runs rather than when it is built, so the latest
            // typed text is saved.
            onSave(editingSignature.value)
            isEditingSignature.value = false
        }
    }
}
