/*
 * Ends the current debug item selection by setting the shared holder to null when invoked; nothing
 * else is changed.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState
import cn.fenririx.confession.android.data.SocialRelationshipDebugItem

internal class SocialRelationshipDebugDismissAction(
    private val selectedItem: MutableState<SocialRelationshipDebugItem?>,
) : () -> Unit {
    override fun invoke() {
        selectedItem.value = null
    }
}
