/*
 * Composes the friend editor form body: a text row bound to the name state, a divider, then an
 * avatar row that opens the avatar options.
 */
package cn.fenririx.confession.android

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class FriendEditorFormSection(
    private val name: MutableState<String>,
    private val showAvatarOptions: MutableState<Boolean>,
    private val avatarBytes: MutableState<ByteArray?>,
    private val avatarFallbackText: String
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(columnScope: ColumnScope) {
        val friendNameTitle = uiText("friendName")
        // Read once, so the text row and the avatar fallback see the same name in this
        // composition.
        val currentName = name.value
        IosFormTextRow(
            title = friendNameTitle,
            value = currentName,
            onValueChange = NameChange(name)
        )
        IosFormDivider()
        // A blank name such as "  " makes the avatar row use avatarFallbackText instead of the
        // name.
        FriendEditorAvatarRow(
            avatarBytes = avatarBytes.value,
            fallback = currentName.ifBlank { avatarFallbackText },
            onOpenAvatarOptions = ShowAvatarOptions(showAvatarOptions)
        )
    }
}
