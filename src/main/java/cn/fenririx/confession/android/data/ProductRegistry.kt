/*
 * Singleton that holds the single product configuration, built once when the object is first
 * accessed.
 */
package cn.fenririx.confession.android.data

object ProductRegistry {
    /**
     * All three URLs share one host, and only the support URL ends with a slash.
     */
    val confession = ProductConfig(
        appId = "confession",
        displayName = "Confession",
        tagline = "与幻想中的一切建立链接",
        apiBaseUrl = "https://service-host.example",
        supportUrl = "https://service-host.example/support/confession/",
        imageSearchBaseUrl = "https://service-host.example/api",
        backupSchemaVersion = "1"
    )
}
