/*
 * Building blocks for settings-style forms: a titled card section and the rows that go inside it.
 * The row variants build on IosFormRow and add either a switch or a check mark as trailing
 * content. IosFormDivider separates rows, and IosFormTextRow embeds an inline text field instead
 * of a tap target.
 */
package cn.fenririx.confession.android

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

/**
 * A rounded card of rows, with an optional muted title above it.
 */
@Composable
internal fun IosFormSection(title: String? = null, content: @Composable ColumnScope.() -> Unit) {
    // The optional title and the card are stacked 6dp apart.
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        // A null title leaves out the label entirely, while an empty string would still take up
        // its line.
        if (title != null) {
            Text(title, color = appMutedText, style = MaterialTheme.typography.labelLarge, modifier = Modifier.padding(horizontal = 16.dp))
        }
        // The content runs in the card's ColumnScope, so the rows a caller emits stack vertically
        // inside the card.
        Card(shape = IosSectionShape, colors = CardDefaults.cardColors(containerColor = appCardBackground), content = content)
    }
}

/**
 * A tappable row: optional icon, the title, an optional muted value and optional trailing content.
 */
@Composable
internal fun IosFormRow(
    title: String,
    value: String? = null,
    icon: ImageVector? = null,
    isDestructive: Boolean = false,
    onClick: () -> Unit,
    trailing: (@Composable () -> Unit)? = null
) {
    // Unspecified keeps the surrounding content color; only destructive rows switch to the theme's
    // error color.
    val titleColor = if (isDestructive) MaterialTheme.colorScheme.error else Color.Unspecified
    // clickable comes before padding, so the whole padded row is the tap target.
    Row(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // With no icon there is no child, so spacedBy leaves no empty gap.
        if (icon != null) {
            // Decorative only, so it has no content description.
            Icon(icon, contentDescription = null, tint = IosBlue)
        }
        // With a value, the title keeps its width and the value takes what is left, on one line.
        Text(title, color = titleColor, modifier = if (value == null) Modifier.weight(1f) else Modifier)
        if (value != null) {
            // End-aligned, so a short value sits at the right edge and a long one is cut off with
            // an ellipsis.
            Text(value, color = appMutedText, maxLines = 1, overflow = TextOverflow.Ellipsis, textAlign = TextAlign.End, modifier = Modifier.weight(1f))
        }
        // Drawn after the weighted text, so the trailing content always stays at the row's end.
        trailing?.invoke()
    }
}

/**
 * The 16dp start inset lines the divider up with the rows' text.
 */
@Composable
internal fun IosFormDivider() {
    // Uses the app's border color.
    HorizontalDivider(modifier = Modifier.padding(start = 16.dp), color = appBorder)
}

/**
 * A label followed by an editable field. The row itself is not clickable.
 */
@Composable
internal fun IosFormTextRow(title: String, value: String, onValueChange: (String) -> Unit) {
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(title)
        // The title also serves as the placeholder, and the field takes the width left after the
        // label.
        IosTransparentTextField(value = value, onValueChange = onValueChange, placeholder = title, modifier = Modifier.weight(1f))
    }
}

/**
 * A tap on the row and a tap on the switch both go to onCheckedChange; the row passes the negated
 * current value.
 */
@Composable
internal fun IosFormSwitchRow(title: String, checked: Boolean, onCheckedChange: (Boolean) -> Unit, icon: ImageVector) {
    IosFormRow(title = title, icon = icon, onClick = { onCheckedChange(!checked) }, trailing = { Switch(checked = checked, onCheckedChange = onCheckedChange) })
}

/**
 * A row of a single-choice list; the chosen one carries a check mark.
 */
@Composable
internal fun IosSelectionRow(title: String, selected: Boolean, onClick: () -> Unit) {
    // Holds no state of its own; the caller decides which row is selected and passes it in.
    IosFormRow(title = title, onClick = onClick, trailing = { if (selected) Icon(Icons.Default.Check, contentDescription = null, tint = IosBlue) })
}
