/*
 * Wraps a backup payload string with identifying app, schema, time and format.
 */
package cn.fenririx.confession.android.data

data class BackupEnvelope(
    val appId: String,
    val schemaVersion: String,
    val createdAt: String,
    val payloadFormat: String,
    val payload: String
)
