/*
 * Text inputs without Material decoration, built on BasicTextField. IosTransparentTextField
 * supplies the shared text style, blue cursor and placeholder. The search field and the multiline
 * editor wrap it in a rounded gray background, and the search field also adds a leading icon.
 */
package cn.fenririx.confession.android

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.unit.dp

/**
 * A borderless text field; the placeholder shows while the text is empty.
 */
@Composable
internal fun IosTransparentTextField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    modifier: Modifier = Modifier,
    singleLine: Boolean = true,
    maxLines: Int = if (singleLine) 1 else Int.MAX_VALUE
) {
    // The text color comes from LocalContentColor, so the field matches the text around it. By
    // default maxLines follows singleLine: 1 when single-line, otherwise no limit.
    BasicTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        textStyle = MaterialTheme.typography.bodyLarge.copy(color = LocalContentColor.current),
        singleLine = singleLine,
        maxLines = maxLines,
        cursorBrush = SolidColor(IosBlue),
        decorationBox = { innerTextField ->
            Box {
                // Checks isEmpty rather than isBlank, so a value made only of spaces already hides
                // the placeholder.
                if (value.isEmpty()) {
                    Text(placeholder, color = appMutedText, style = MaterialTheme.typography.bodyLarge)
                }
                // Drawn after the placeholder in the same Box, so the typed text and the cursor
                // sit over it at the same origin.
                innerTextField()
            }
        }
    )
}

/**
 * A single-line field with a search icon, on a rounded gray5 background.
 */
@Composable
internal fun IosSearchField(value: String, onValueChange: (String) -> Unit, placeholder: String) {
    // Clip comes before background, so the fill follows the rounded shape; the padding after them
    // keeps the content inside it.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(IosSectionShape)
            .background(LocalConfessionColors.current.systemGray5)
            .padding(horizontal = 10.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(Icons.Default.Search, contentDescription = null, tint = appMutedText)
        // Weighted to take all the width the icon leaves.
        IosTransparentTextField(value = value, onValueChange = onValueChange, placeholder = placeholder, modifier = Modifier.weight(1f))
    }
}

@Composable
internal fun IosMultilineTextEditor(value: String, onValueChange: (String) -> Unit, placeholder: String, modifier: Modifier = Modifier) {
    // The caller's modifier comes first, so any size it sets applies to the whole gray box, and
    // the text sits 12dp inside it. Passing singleLine false lifts the line limit.
    IosTransparentTextField(
        value = value,
        onValueChange = onValueChange,
        placeholder = placeholder,
        modifier = modifier.clip(IosSectionShape).background(LocalConfessionColors.current.systemGray6).padding(12.dp),
        singleLine = false
    )
}
