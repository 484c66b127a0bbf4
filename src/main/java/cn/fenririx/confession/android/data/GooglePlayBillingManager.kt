/*
 * Resolves Google Play product IDs for token packages and supplies three built-in packages of 1M,
 * 5M and 10M tokens.
 */
package cn.fenririx.confession.android.data

fun resolvedGooglePlayProductId(info: BillingPackageInfo): String {
    // A non-blank googlePlayProductId wins; otherwise the three token counts map to fixed IDs, and
    // any other count derives one from the id, e.g. 'Pack-2 X' becomes 'pack_2_x'.
    return info.googlePlayProductId?.takeIf { it.isNotBlank() } ?: when (info.tokens) {
        1_000_000L -> "com.exampledev.confessionapp.android.token.pack_1m"
        5_000_000L -> "com.exampledev.confessionapp.android.token.pack_5m"
        10_000_000L -> "com.exampledev.confessionapp.android.token.pack_10m"
        else -> info.id.lowercase().replace(Regex("[^a-z0-9._]"), "_")
    }
}

/**
 * Each built-in package names the same product ID the token-count fallback gives, so resolution
 * agrees either way; amountLabel stays empty.
 */
fun defaultGooglePlayBillingPackages(): List<BillingPackageInfo> = listOf(
    BillingPackageInfo(
        id = "google_play_token_pack_1m",
        title = "1M Tokens",
        tokens = 1_000_000,
        amountLabel = "",
        googlePlayProductId = "com.exampledev.confessionapp.android.token.pack_1m",
    ),
    BillingPackageInfo(
        id = "google_play_token_pack_5m",
        title = "5M Tokens",
        tokens = 5_000_000,
        amountLabel = "",
        googlePlayProductId = "com.exampledev.confessionapp.android.token.pack_5m",
    ),
    BillingPackageInfo(
        id = "google_play_token_pack_10m",
        title = "10M Tokens",
        tokens = 10_000_000,
        amountLabel = "",
        googlePlayProductId = "com.exampledev.confessionapp.android.token.pack_10m",
    ),
)
