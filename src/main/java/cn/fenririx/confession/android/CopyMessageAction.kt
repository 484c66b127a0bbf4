/*
 * Copies the message content to the clipboard as annotated text, then closes the message actions
 * by setting the shared flag to false. The copy always happens before the close.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.text.AnnotatedString

import cn.fenririx.confession.android.data.Message

internal class CopyMessageAction(
    private val clipboard: ClipboardManager,
    private val message: Message,
    private val showMessageActionsState: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        clipboard.setText(AnnotatedString(message.content))
        showMessageActionsState.value = false
    }
}
