/*
 * Wraps the account rows in an IosFormSection for use as a lazy item's content.
 */
package cn.fenririx.confession.android

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

fun AccountSectionItem(context: Context): @Composable LazyItemScope.() -> Unit = {
    IosFormSection(content = AccountSectionContent(context))
}
