package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

// Initial state of the selected author; null until a friend is picked.
internal object MomentComposerScreenSelectedAuthorId : Function0<MutableState<String?>> {
    /**
     * Null keeps the generate button disabled and makes its click return early.
     */
    override fun invoke(): MutableState<String?> = mutableStateOf<String?>(
        null
    )
}
