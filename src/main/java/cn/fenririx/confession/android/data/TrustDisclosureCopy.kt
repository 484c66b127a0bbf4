/*
 * Groups four disclosure strings, two plain and two prompt forms, visible only within this module.
 */
package cn.fenririx.confession.android.data

internal data class TrustDisclosureCopy(
    val zh: String,
    val en: String,
    val promptZh: String,
    val promptEn: String,
)
