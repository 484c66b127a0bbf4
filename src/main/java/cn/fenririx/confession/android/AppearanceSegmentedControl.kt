package cn.fenririx.confession.android

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Two segments, "light" and "dark" (the values the preferences store); a tap reports the value.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun AppearanceSegmentedControl(
    selectedAppearance: String,
    lightLabel: String,
    darkLabel: String,
    onAppearanceChange: (String) -> Unit,
) {
    SingleChoiceSegmentedButtonRow(Modifier.fillMaxWidth()) {
        listOf("light" to lightLabel, "dark" to darkLabel).forEachIndexed { index, (appearance, label) ->
            SegmentedButton(
                selected = selectedAppearance == appearance,
                onClick = { onAppearanceChange(appearance) },
                shape = SegmentedButtonDefaults.itemShape(index, 2),
            ) {
                Text(label)
            }
        }
    }
}
