/*
 * Wraps the single guide row in an IosFormSection so the flag state reaches the row's click
 * handler.
 */
package cn.fenririx.confession.android

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

fun TokenUsageGuideSectionItem(showTokenUsageGuide: MutableState<Boolean>): @Composable LazyItemScope.() -> Unit = {
    IosFormSection(content = TokenUsageGuideSectionContent(showTokenUsageGuide))
}
