package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState

/**
 * The friend's moment is generated: the spinner stops and the composer closes.
 */
internal class MomentComposerScreenGenerateSuccess(
    private val onBack: () -> Unit,
    private val isGenerating: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        isGenerating.value = false
        onBack()
    }
}
