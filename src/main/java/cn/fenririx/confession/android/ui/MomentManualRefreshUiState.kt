/*
 * Tracks whether a manual moment refresh is running and its last error message.
 */
package cn.fenririx.confession.android.ui

data class MomentManualRefreshUiState(
    val isManualRefreshRunning: Boolean = false,
    val errorMessage: String? = null
)
