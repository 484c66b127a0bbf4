/*
 * Reusable function object that lowercases a regex match with Locale.ROOT, independent of device
 * language.
 */
package cn.fenririx.confession.android.data

import java.util.Locale
import kotlin.text.MatchResult

internal object LowercaseMatchValue : (MatchResult) -> String {
    override fun invoke(it: MatchResult): String = it.value.lowercase(Locale.ROOT)
}
