package cn.fenririx.confession.android.data

import com.google.gson.Gson

/**
 * Reads the envelope exportBackup writes and decodes its JSON payload. Text that is no such
 * envelope, or an envelope of another app, fails with a message the restore result shows.
 */
internal fun decodeBackupPayload(json: String, gson: Gson): BackupPayloadDto {
    val envelope = runCatching { gson.fromJson(json, BackupEnvelope::class.java) }.getOrNull()
    // Gson leaves keys missing from the file null, although the envelope declares them non-null.
    @Suppress("SENSELESS_COMPARISON")
    if (envelope == null || envelope.appId != ProductRegistry.confession.appId || envelope.payload == null) {
        error("Not a ${ProductRegistry.confession.displayName} backup file")
    }
    return gson.fromJson(envelope.payload, BackupPayloadDto::class.java)
        ?: error("Not a ${ProductRegistry.confession.displayName} backup file")
}
