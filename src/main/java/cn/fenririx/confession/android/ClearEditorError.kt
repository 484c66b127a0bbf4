/*
 * Clears the editor error message by setting its shared state to null.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState

internal class ClearEditorError(
    private val editorErrorMessage: MutableState<String?>
) : Function0<Unit> {
    override fun invoke() {
        editorErrorMessage.value = null
    }
}
