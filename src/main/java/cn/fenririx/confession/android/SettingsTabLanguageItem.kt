/*
 * Renders the language section as a single row whose value is the current option's nativeName and
 * whose tap runs the handler that OpenLanguageDialog builds from the caller's flag.
 */
package cn.fenririx.confession.android

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import cn.fenririx.confession.android.data.AppLanguageOption

@Composable
internal fun LazyItemScope.SettingsTabLanguageItem(
    currentLanguage: AppLanguageOption,
    showLanguageDialog: MutableState<Boolean>
) {
    IosFormSection(uiText("language")) {
        IosFormRow(
            title = uiText("language"),
            value = currentLanguage.nativeName,
            icon = Icons.Default.Settings,
            onClick = OpenLanguageDialog(showLanguageDialog),
            trailing = { Icon(Icons.Default.ChevronRight, contentDescription = null) }
        )
    }
}
