/*
 * Creates a new Compose state holding false, so a new moment starts unrestricted until it is
 * changed.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object MomentComposerScreenRestricted : Function0<MutableState<Boolean>> {
    override fun invoke(): MutableState<Boolean> = mutableStateOf<Boolean>(false)
}
