/*
 * Lowercases an attribute's value under Locale.ROOT, so the device's language setting never
 * changes the result.
 */
package cn.fenririx.confession.android.data

import java.util.Locale

private object QuantizePersonaPsychologyLowercase : (PersonaBackgroundAttribute) -> CharSequence {
    override fun invoke(it: PersonaBackgroundAttribute): CharSequence {
        return it.value.lowercase(Locale.ROOT)
    }
}
