/*
 * Returns a remembered text-change handler that writes each new value straight into the draft,
 * reused while the same state object is passed.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
internal fun SignatureEditChange(
    editingSignature: MutableState<String>
): (String) -> Unit {
    return remember(editingSignature) { { value -> editingSignature.value = value } }
}
