/*
 * Stores a fixed debug item into a shared Compose state when invoked, so an instance can be passed
 * directly as a no-argument click callback.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState
import cn.fenririx.confession.android.data.SocialRelationshipDebugItem

internal class SelectSocialRelationshipItemAction(
    private val item: SocialRelationshipDebugItem,
    private val selectedItem: MutableState<SocialRelationshipDebugItem?>,
) : () -> Unit {
    override fun invoke() {
        selectedItem.value = item
    }
}
