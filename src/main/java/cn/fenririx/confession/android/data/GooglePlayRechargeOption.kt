/*
 * Pairs a billing package with a product ID, display texts, a price label and an availability
 * flag.
 */
package cn.fenririx.confession.android.data

data class GooglePlayRechargeOption(
    val packageInfo: BillingPackageInfo,
    val productId: String,
    val title: String,
    val description: String,
    val priceLabel: String,
    val isAvailable: Boolean
)
