/*
 * Forwards each changed prompt text straight into the given mutable state, acting as a
 * one-argument callback.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState

private class GeneratePromptChanged(
    private val prompt: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(value: String) {
        prompt.value = value
    }
}
