/*
 * Creates the initial horizontal crop offset state at 0, so the image starts with no horizontal
 * shift.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object AvatarCropOffsetXInitializer : () -> MutableState<Float> {
    override fun invoke(): MutableState<Float> {
        return mutableStateOf(0f)
    }
}
