/*
 * Implements Function0, so it can be passed wherever a no-argument click callback is expected.
 * Each call runs both steps in order.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString

import cn.fenririx.confession.android.data.Moment

// Copies the moment text to the clipboard and closes the actions menu.
internal class MomentDetailScreenCopyContent(
    private val momentClipboard: ClipboardManager,
    private val moment: Moment,
    private val showMomentContentActions: MutableState<Boolean>,
) : Function0<Unit> {
    override fun invoke() {
        // Wraps the raw moment text in an AnnotatedString with no styles, which replaces the
        // clipboard's current contents.
        momentClipboard.setText(AnnotatedString(text = moment.content))
        showMomentContentActions.value = false
    }
}
