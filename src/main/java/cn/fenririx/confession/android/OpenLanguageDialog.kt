/*
 * Callback that opens the language dialog by setting its shared visibility flag to true.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState

internal class OpenLanguageDialog(private val showLanguageDialog: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        showLanguageDialog.value = true
    }
}
