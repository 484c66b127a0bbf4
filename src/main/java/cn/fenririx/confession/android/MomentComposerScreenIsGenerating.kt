/*
 * Creates a new Compose state holding false, the starting value of the moment-generation flag.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object MomentComposerScreenIsGenerating : Function0<MutableState<Boolean>> {
    override fun invoke(): MutableState<Boolean> = mutableStateOf<Boolean>(false)
}
