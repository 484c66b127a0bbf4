/*
 * Describes one selectable app language and its text direction.
 */
package cn.fenririx.confession.android.data

data class AppLanguageOption(
    val code: String,
    val displayName: String,
    val nativeName: String,
    val outputLabel: String,
    val promptSourceIsChinese: Boolean,
    val isRtl: Boolean,
) {
    /**
     * Computed on each read, so it always follows isRtl.
     */
    val layoutResetKey: String
        get() = if (isRtl) "rtl" else "ltr"
}
