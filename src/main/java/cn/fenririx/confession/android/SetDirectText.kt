/*
 * Callback that writes each new text value into the shared draft text state.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState

internal class SetDirectText(
    private val text: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        text.value = it
    }
}
