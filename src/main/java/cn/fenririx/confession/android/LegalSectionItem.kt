/*
 * Wraps the three legal rows in an IosFormSection for use as a lazy item.
 */
package cn.fenririx.confession.android

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

fun LegalSectionItem(context: Context): @Composable LazyItemScope.() -> Unit = {
    IosFormSection(content = LegalSectionContent(context))
}
