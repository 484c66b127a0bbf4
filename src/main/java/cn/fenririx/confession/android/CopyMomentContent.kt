/*
 * Copies a moment's content to the clipboard as an AnnotatedString without styling, then clears
 * momentContentActionId.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString
import cn.fenririx.confession.android.data.Moment

internal class CopyMomentContent(
    private val momentClipboard: ClipboardManager,
    private val moment: Moment,
    private val momentContentActionId: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        momentClipboard.setText(AnnotatedString(moment.content))
        // The id is cleared only after setText returns, so a throwing clipboard call leaves it
        // set.
        momentContentActionId.value = null
    }
}
