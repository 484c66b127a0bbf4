/*
 * Credits a Google Play purchase on the server from the IO dispatcher. It then applies the
 * returned wallet snapshot and marks the package's order status as synced.
 */
package cn.fenririx.confession.android.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ConfessionRepository.creditGooglePlayPurchase(
    productId: String,
    orderId: String?,
    purchaseToken: String,
    packageName: String,
    packageInfo: BillingPackageInfo
): WalletSnapshot {
    // The token is read once, so the snapshot is applied for the same token the request was sent
    // with.
    val token = requireToken()
    return withContext(Dispatchers.IO) {
        api.creditGooglePlayPurchase(
            token = token,
            productId = productId,
            // A missing or blank order id falls back to the purchase token
            transactionId = orderId?.takeIf { it.isNotBlank() } ?: purchaseToken,
            purchaseToken = purchaseToken,
            packageName = packageName
        )
    }.also { snapshot ->
        applyWalletSnapshotForToken(token, snapshot)
        // For example, this gives "google_play:<id>:synced". It is set only if the API call
        // returns without throwing.
        _lastOrderStatus.value = "google_play:${packageInfo.id}:synced"
    }
}
