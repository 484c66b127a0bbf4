/*
 * Places a single download icon button in a top-bar row. Clicking it runs an ExportSnapshotAction
 * built from the context, both labels and the filtered snapshot.
 */
package cn.fenririx.confession.android

import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FileDownload
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import cn.fenririx.confession.android.data.SocialRelationshipDebugSnapshot

// Export button in the top bar; disabled while the filtered snapshot has no items.
@Composable
internal fun RowScope.SocialRelationshipDebugTopBarActions(
    filteredSnapshot: SocialRelationshipDebugSnapshot,
    context: Context,
    exportSnapshotLabel: String,
    relationshipDebugTitle: String
) {
    // The action is rebuilt on each recomposition, so a click exports the snapshot from the latest
    // call. The export label doubles as the icon's accessibility description.
    IconButton(
        onClick = ExportSnapshotAction(context, exportSnapshotLabel, relationshipDebugTitle, filteredSnapshot),
        enabled = filteredSnapshot.totalItemCount > 0
    ) {
        Icon(
            imageVector = Icons.Default.FileDownload,
            contentDescription = exportSnapshotLabel
        )
    }
}
