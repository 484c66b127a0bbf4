/*
 * Factory that returns a new mutable flag, starting as false, for whether the signature is being
 * edited.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object SelfProfileSignatureCardIsEditingSignature : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> = mutableStateOf(false)
}
