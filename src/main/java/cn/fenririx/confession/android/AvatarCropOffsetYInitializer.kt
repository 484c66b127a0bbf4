/*
 * Creates the initial vertical crop offset state at 0, so the image starts with no vertical shift.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object AvatarCropOffsetYInitializer : () -> MutableState<Float> {
    override fun invoke(): MutableState<Float> {
        return mutableStateOf(0f)
    }
}
