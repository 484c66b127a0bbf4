package cn.fenririx.confession.android

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import cn.fenririx.confession.android.data.AppLanguageOption
import cn.fenririx.confession.android.data.supportedAppLanguages

/**
 * One row per supported language, by its native name; choosing one reports its code and closes the
 * dialog.
 */
@Composable
internal fun SettingsLanguageDialog(
    currentLanguage: AppLanguageOption,
    showLanguageDialog: MutableState<Boolean>,
    onSelect: (String) -> Unit,
) {
    AlertDialog(
        onDismissRequest = { showLanguageDialog.value = false },
        title = { Text(uiText("chooseLanguage")) },
        text = {
            Column {
                supportedAppLanguages().forEach { language ->
                    IosSelectionRow(
                        title = language.nativeName,
                        selected = language.code == currentLanguage.code,
                        onClick = LanguageSelectionAction({ onSelect(it); showLanguageDialog.value = false }, language),
                    )
                }
            }
        },
        confirmButton = { TextButton(onClick = { showLanguageDialog.value = false }) { Text(uiText("cancel")) } },
    )
}
