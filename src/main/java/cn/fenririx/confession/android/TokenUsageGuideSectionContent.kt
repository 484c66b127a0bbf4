/*
 * Returns the body of a section with one guide row. Tapping the row only sets showTokenUsageGuide
 * to true through ShowTokenUsageGuide. Whatever reads that state decides what is shown.
 */
package cn.fenririx.confession.android

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

fun TokenUsageGuideSectionContent(showTokenUsageGuide: MutableState<Boolean>): @Composable ColumnScope.() -> Unit = {
    IosFormRow(
        title = uiText("tokenUsageGuideTitle"),
        onClick = ShowTokenUsageGuide(showTokenUsageGuide)
    ) {
        // The chevron is decorative, so it has no content description.
        Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, contentDescription = null)
    }
}
