/*
 * Builds a LazyListScope lambda that adds four items in a fixed order: the legal section, the
 * token usage guide row, the account section and a trailing spacer. Only the guide section
 * receives the shared showTokenUsageGuide state.
 */
package cn.fenririx.confession.android

import android.content.Context
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

fun AboutLazyListContent(context: Context, showTokenUsageGuide: MutableState<Boolean>): LazyListScope.() -> Unit = {
    item(content = LegalSectionItem(context))
    item(content = TokenUsageGuideSectionItem(showTokenUsageGuide))
    item(content = AccountSectionItem(context))
    item {
        // The 24 dp spacer leaves a gap below the last section.
        Spacer(Modifier.height(24.dp))
    }
}
