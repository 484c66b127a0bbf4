/*
 * Builds every ViewModel by calling the supplied creator lambda and casting the result, ignoring
 * the requested modelClass.
 */
package cn.fenririx.confession.android.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ConfessionViewModelFactory<T>(
    private val creator: () -> T,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <VM : ViewModel> create(modelClass: Class<VM>): VM = creator() as VM
}
