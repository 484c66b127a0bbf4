/*
 * Writes each new value from the name text field into the name state.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState

internal class NameChange(
    private val name: MutableState<String>
) : Function1<String, Unit> {
    override fun invoke(it: String) {
        name.value = it
    }
}
