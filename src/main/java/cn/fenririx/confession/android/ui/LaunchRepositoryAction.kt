package cn.fenririx.confession.android.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import cn.fenririx.confession.android.data.ConfessionRepository
import cn.fenririx.confession.android.data.reportUserActionError
import kotlinx.coroutines.launch

/**
 * Fire-and-forget: runs the block in viewModelScope and hands a failure to the repository's error
 * reporting instead of letting it escape the coroutine.
 */
internal fun ViewModel.launchRepositoryAction(repository: ConfessionRepository, block: suspend () -> Unit) {
    viewModelScope.launch {
        runCatching { block() }.onFailure(repository::reportUserActionError)
    }
}
