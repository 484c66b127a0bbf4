/*
 * Copies each string it receives into the prototype state, replacing the old value.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState

internal class PrototypeChange(
    private val prototype: MutableState<String>
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        prototype.value = it
    }
}
