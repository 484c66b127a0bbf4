/*
 * Factory that creates a fresh observable holder for the group awaiting deletion, initially null.
 */
package cn.fenririx.confession.android

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object GroupToDeleteState : () -> MutableState<String?> {

    override fun invoke(): MutableState<String?> = mutableStateOf<String?>(null)
}
