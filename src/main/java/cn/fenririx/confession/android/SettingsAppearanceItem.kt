/*
 * Renders the appearance entry of a settings list as a segmented control with light and dark
 * options, fed the current choice.
 */
package cn.fenririx.confession.android

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import cn.fenririx.confession.android.ui.SettingsViewModel

@Composable
internal fun LazyItemScope.SettingsAppearanceItem(
    currentAppearance: String,
    settingsViewModel: SettingsViewModel,
) = SettingsAppearanceSection(title = uiText("appearance")) {
    AppearanceSegmentedControl(
        selectedAppearance = currentAppearance,
        lightLabel = uiText("appearanceLight"),
        darkLabel = uiText("appearanceDark"),
        onAppearanceChange = settingsViewModel::setAppearance,
    )
}
