/*
 * Immutable snapshot of billing screen state; the defaults describe an idle screen with no
 * purchase, options or error.
 */
package cn.fenririx.confession.android.data

data class GooglePlayBillingUiState(
    val isConnecting: Boolean = false,
    val isLoadingProducts: Boolean = false,
    val purchaseInProgressProductId: String? = null,
    val options: List<GooglePlayRechargeOption> = emptyList(),
    val errorMessage: String? = null
)
