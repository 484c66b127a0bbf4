/*
 * Picks the save button's label by whether an existing friend is given and draws it in semibold.
 */
package cn.fenririx.confession.android

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight

import cn.fenririx.confession.android.data.Friend

internal class FriendEditorSaveLabel(
    private val existing: Friend?
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        // With no existing friend the label key is "add"; with one it is "save".
        val value = if (existing == null) {
            uiText("add")
        } else {
            uiText("save")
        }
        Text(text = value, fontWeight = FontWeight.SemiBold)
    }
}
