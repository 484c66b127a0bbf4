/*
 * Handles the copy choice for one debug item. It puts the item's detail text on the clipboard,
 * shows a short toast with the given label, and then clears the shared selection.
 */
package cn.fenririx.confession.android

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import cn.fenririx.confession.android.data.SocialRelationshipDebugItem

internal class SocialRelationshipDebugCopyAction(
    private val clipboard: ClipboardManager,
    private val item: SocialRelationshipDebugItem,
    private val context: Context,
    private val jsonCopiedLabel: String,
    private val selectedItem: MutableState<SocialRelationshipDebugItem?>,
) : () -> Unit {
    override fun invoke() {
        clipboard.setText(AnnotatedString(item.detail))
        Toast.makeText(
            context,
            jsonCopiedLabel,
            Toast.LENGTH_SHORT,
        ).show()
        // This is the same reset the dismiss action performs, so copying also ends the selection.
        selectedItem.value = null
    }
}
