/*
 * Reads the backup URI as UTF-8 JSON, decodes it, restores it, then emits a success event; a null
 * stream throws before anything is restored.
 */
package cn.fenririx.confession.android.data

import android.content.ContentResolver
import android.net.Uri

suspend fun ConfessionRepository.importBackup(resolver: ContentResolver, uri: Uri) {
    val json = resolver.openInputStream(uri)?.use { it.readBytes().decodeToString() }
        ?: error("Unable to read backup file")
    val payload = decodeBackupPayload(json, gson)
    restoreBackupPayload(payload)
    _events.emit("Backup restored")
}
