/*
 * Creates the initial zoom state at 1, so the crop preview starts unscaled.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object AvatarCropZoomInitializer : () -> MutableState<Float> {
    override fun invoke(): MutableState<Float> {
        return mutableStateOf(1f)
    }
}
