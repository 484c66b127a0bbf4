/*
 * Holds whether the interface runs right-to-left, plus two string keys.
 */
package cn.fenririx.confession.android.data

data class AppLanguageDirection(
    val isRtl: Boolean,
    val layoutResetKey: String,
    val interfaceDirectionKey: String,
)
