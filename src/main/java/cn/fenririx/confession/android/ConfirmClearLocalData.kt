/*
 * Confirm handler for the clear-local-data dialog: it hides the dialog, then asks the settings
 * view model to erase all data.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState
import cn.fenririx.confession.android.ui.SettingsViewModel

internal class ConfirmClearLocalData(
    private val settingsViewModel: SettingsViewModel,
    private val showClearLocalDataConfirm: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showClearLocalDataConfirm.value = false
        settingsViewModel.clearAllData()
    }
}
