package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

// Initial state of the composer's custom prompt text.
internal object MomentComposerScreenCustomPrompt : Function0<MutableState<String>> {
    /**
     * Starting empty keeps the self-post button disabled until non-blank text is typed.
     */
    override fun invoke(): MutableState<String> = mutableStateOf<String>("")
}
