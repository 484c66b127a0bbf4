/*
 * Turns each diary entry into a bullet line, e.g. "rain" becomes "- rain".
 */
package cn.fenririx.confession.android.data

internal object DiaryLineFormatter : (String) -> CharSequence {
    override fun invoke(it: String): CharSequence = "- $it"
}
