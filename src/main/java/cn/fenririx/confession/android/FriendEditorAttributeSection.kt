/*
 * Composable column content that draws one PersonaAttributeEditorRow for each background
 * attribute, in list order. Each row gets a value setter and a direction-based move handler. The
 * move-up action is null for the first row and the move-down action is null for the last row, so
 * the ends cannot move past the list bounds.
 */
package cn.fenririx.confession.android

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList

import cn.fenririx.confession.android.data.PersonaBackgroundAttribute

internal class FriendEditorAttributeSection(
    private val backgroundAttributes: SnapshotStateList<PersonaBackgroundAttribute>
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(columnScope: ColumnScope) {
        backgroundAttributes.forEachIndexed { index, attribute ->
            PersonaAttributeEditorRow(
                attribute,
                FriendEditorAttributeValueSetter(backgroundAttributes, index, attribute),
                if (index > 0) FriendEditorMoveUpAction(backgroundAttributes, index) else null,
                if (index < backgroundAttributes.lastIndex) FriendEditorMoveDownAction(backgroundAttributes, index) else null,
                BackgroundAttributeMoveHandler(index, backgroundAttributes)
            )
            // Dividers go only between rows: with three attributes, rows 0 and 1 get one and row 2
            // gets none.
            if (index < backgroundAttributes.lastIndex) IosFormDivider()
        }
    }
}
