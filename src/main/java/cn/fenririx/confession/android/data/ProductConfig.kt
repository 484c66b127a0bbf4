/*
 * Immutable per-app settings: identity, display text, three service URLs and a backup schema
 * version kept as a string.
 */
package cn.fenririx.confession.android.data

data class ProductConfig(
    val appId: String,
    val displayName: String,
    val tagline: String,
    val apiBaseUrl: String,
    val supportUrl: String,
    val imageSearchBaseUrl: String,
    val backupSchemaVersion: String
)
