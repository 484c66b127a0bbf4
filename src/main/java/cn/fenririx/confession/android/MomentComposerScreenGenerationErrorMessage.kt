package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

// Initial state of the generation error message; null while there is no error.
internal object MomentComposerScreenGenerationErrorMessage : Function0<MutableState<String?>> {
    /**
     * The failure callback sets this, and a blank reason is replaced with the fallback failure
     * text.
     */
    override fun invoke(): MutableState<String?> = mutableStateOf<String?>(
        null
    )
}
