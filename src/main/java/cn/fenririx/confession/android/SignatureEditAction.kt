/*
 * Returns a remembered handler that enters signature edit mode, with the draft seeded from the
 * saved signature.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
internal fun SignatureEditAction(
    signature: String,
    editingSignature: MutableState<String>,
    isEditingSignature: MutableState<Boolean>
): () -> Unit {
    // Re-keying on signature keeps the captured string current; a stale lambda would seed the
    // draft with an old value.
    return remember(signature, editingSignature, isEditingSignature) {
        {
            editingSignature.value = signature
            isEditingSignature.value = true
        }
    }
}
