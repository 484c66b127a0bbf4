/*
 * A padded heading with a semibold title and, below it, an optional smaller muted subtitle.
 */
package cn.fenririx.confession.android

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * A heading between list sections; a blank subtitle is not shown.
 */
@Composable
internal fun SectionBanner(title: String, subtitle: String) {
    Column(modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp)) {
        Text(title, fontWeight = FontWeight.SemiBold, style = MaterialTheme.typography.titleMedium)
        // isNotBlank treats a whitespace-only subtitle as empty. For example, " " shows only the
        // title.
        if (subtitle.isNotBlank()) {
            Text(subtitle, color = appMutedText, style = MaterialTheme.typography.bodySmall)
        }
    }
}
