/*
 * Callback that stores each switch position into the shared restricted flag state.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState

class RestrictedToggleHandler(
    private val restricted: MutableState<Boolean>,
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        restricted.value = value
    }
}
