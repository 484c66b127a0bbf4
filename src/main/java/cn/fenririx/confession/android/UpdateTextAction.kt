/*
 * Copies each new string from the text field into the shared text state.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState

private class UpdateTextAction(private val text: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        text.value = it
    }
}
