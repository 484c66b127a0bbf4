/*
 * Describes one purchasable token package, with an optional Google Play product id.
 */
package cn.fenririx.confession.android.data

data class BillingPackageInfo(
    val id: String,
    val title: String,
    val tokens: Long,
    val amountLabel: String,
    val googlePlayProductId: String? = null
)
