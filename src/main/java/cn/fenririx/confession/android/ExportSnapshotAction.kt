/*
 * A click handler object that captures a context, two labels and one snapshot when it is built.
 * When invoked, it passes the snapshot's JSON to shareDebugJson. Because the snapshot is fixed at
 * construction, sharing a newer one needs a new instance.
 */
package cn.fenririx.confession.android

import android.content.Context
import cn.fenririx.confession.android.data.SocialRelationshipDebugSnapshot

/**
 * Shares the snapshot it was built with as JSON (SocialRelationshipDebugSnapshot.exportJson).
 */
internal class ExportSnapshotAction(
    private val context: Context,
    private val exportSnapshotLabel: String,
    private val relationshipDebugTitle: String,
    private val snapshot: SocialRelationshipDebugSnapshot
) : () -> Unit {
    override fun invoke() {
        shareDebugJson(context, exportSnapshotLabel, relationshipDebugTitle, snapshot.exportJson())
    }
}
