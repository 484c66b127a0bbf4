/*
 * Connects to Google Play Billing, loads one-time product details for the configured token
 * packages, and publishes them as recharge options through a StateFlow of UI state.
 * configurePackages maps product ids to packages and calls ensureConnection. Once the client is
 * ready, that call queries product details and already-owned purchases. Purchase results from
 * launchPurchase arrive in onPurchasesUpdated and go through processPurchase. processPurchase
 * credits the purchase through the repository and only then consumes it, so an uncredited purchase
 * stays owned and is offered again by a later purchase query. Maps, flags and state are plain,
 * unsynchronized fields shared by these callbacks.
 */
package cn.fenririx.confession.android.data

import android.app.Activity
import android.app.Application
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class GooglePlayBillingManager(
    private val application: Application,
    private val repository: ConfessionRepository,
) : PurchasesUpdatedListener {
    /**
     * SupervisorJob keeps one failed child coroutine from cancelling the others. Main.immediate
     * runs launched work at once when already on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    private val billingClient: BillingClient
    private val _uiState = MutableStateFlow(GooglePlayBillingUiState())
    val uiState: StateFlow<GooglePlayBillingUiState> = _uiState.asStateFlow()

    /**
     * Filled only by a successful product-details query. launchPurchase refuses any product id
     * missing here.
     */
    private val productDetailsById = mutableMapOf<String, ProductDetails>()
    /**
     * Keyed by the resolved product id so processPurchase can map a purchased product back to its
     * package.
     */
    private val packageByProductId = mutableMapOf<String, BillingPackageInfo>()
    private var configuredPackages: List<BillingPackageInfo> = emptyList()
    /**
     * Set while a connection attempt is pending so a second startConnection is not issued. Both
     * connection callbacks reset it.
     */
    private var connectionStarted = false

    init {
        // Pending one-time purchases are delivered with a non-PURCHASED state, which
        // processPurchase treats as not yet complete.
        billingClient = BillingClient.newBuilder(application)
            .setListener(this)
            .enablePendingPurchases(
                PendingPurchasesParams.newBuilder()
                    .enableOneTimeProducts()
                    .build(),
            )
            .build()
    }

    fun configurePackages(packages: List<BillingPackageInfo>) {
        // An empty list falls back to the defaults. The early return skips requerying only when
        // the list is unchanged and details have already loaded, so an unchanged list with no
        // details still reconnects and queries.
        val nextPackages = packages.takeIf { it.isNotEmpty() } ?: defaultGooglePlayBillingPackages()
        if (nextPackages == configuredPackages && productDetailsById.isNotEmpty()) {
            return
        }
        configuredPackages = nextPackages
        // Rebuilt from scratch. If two packages resolve to the same product id, the later one
        // wins.
        packageByProductId.clear()
        nextPackages.forEach { info ->
            packageByProductId[resolvedGooglePlayProductId(info)] = info
        }
        // If the client is already ready, this requeries products and purchases immediately.
        ensureConnection()
    }

    fun retryPendingPurchases() {
        ensureConnection()
        // Querying owned purchases lets a purchase whose crediting failed be credited and consumed
        // again.
        if (billingClient.isReady) {
            queryExistingPurchases()
        }
    }

    fun launchPurchase(
        activity: Activity,
        option: GooglePlayRechargeOption,
    ) {
        val productDetails = productDetailsById[option.productId]
        // A missing product detail and an option marked unavailable both stop before any billing
        // UI opens.
        if (productDetails == null || !option.isAvailable) {
            emitEvent("Google Play product is not available yet.")
            return
        }

        val productParams = BillingFlowParams.ProductDetailsParams.newBuilder()
            .setProductDetails(productDetails)
            .build()
        val params = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(listOf(productParams))
            .setObfuscatedAccountId(repository.currentBillingAccountIdHash())
            .build()

        // The in-progress id is set before launching. It is cleared below on a failed launch, or
        // later by onPurchasesUpdated or processPurchase.
        _uiState.value = _uiState.value.copy(
            purchaseInProgressProductId = option.productId,
            errorMessage = null,
        )
        val launchResult = billingClient.launchBillingFlow(activity, params)
        if (launchResult.responseCode != BillingClient.BillingResponseCode.OK) {
            _uiState.value = _uiState.value.copy(
                purchaseInProgressProductId = null,
                errorMessage = launchResult.debugMessage
                    .ifBlank { "Unable to start Google Play purchase." },
            )
        }
    }

    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: MutableList<Purchase>?,
    ) {
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                // A null list with OK processes nothing and leaves the in-progress id set.
                purchases.orEmpty().forEach(::processPurchase)
            }
            BillingClient.BillingResponseCode.USER_CANCELED -> {
                // A cancellation clears progress without showing an error.
                _uiState.value = _uiState.value.copy(purchaseInProgressProductId = null)
            }
            else -> {
                _uiState.value = _uiState.value.copy(
                    purchaseInProgressProductId = null,
                    errorMessage = billingResult.debugMessage
                        .ifBlank { "Google Play purchase failed." },
                )
            }
        }
    }

    /**
     * Three cases: ready means query now, a pending connection means do nothing, otherwise start
     * connecting.
     */
    private fun ensureConnection() {
        if (billingClient.isReady) {
            queryProductDetails()
            queryExistingPurchases()
            return
        }
        if (connectionStarted) {
            return
        }
        connectionStarted = true
        _uiState.value = _uiState.value.copy(
            isConnecting = true,
            errorMessage = null,
        )
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) {
                // Reset first so a later ensureConnection can try again after a failed setup.
                connectionStarted = false
                if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                    _uiState.value = _uiState.value.copy(isConnecting = false)
                    queryProductDetails()
                    queryExistingPurchases()
                } else {
                    _uiState.value = _uiState.value.copy(
                        isConnecting = false,
                        errorMessage = result.debugMessage
                            .ifBlank { "Google Play Billing is unavailable." },
                    )
                }
            }

            override fun onBillingServiceDisconnected() {
                connectionStarted = false
                _uiState.value = _uiState.value.copy(isConnecting = false)
                // Reconnect after a short pause.
                scope.launch {
                    // Waits 1.5 seconds, then retries through ensureConnection. A connection
                    // already in flight is not duplicated, because connectionStarted guards it.
                    delay(1_500)
                    ensureConnection()
                }
            }
        })
    }

    private fun queryProductDetails() {
        // distinct removes duplicate product ids from the request. The empty check below covers
        // the case where the defaults are also empty.
        val productIds = (configuredPackages.ifEmpty { defaultGooglePlayBillingPackages() })
            .map(::resolvedGooglePlayProductId)
            .distinct()
        if (productIds.isEmpty()) {
            return
        }
        _uiState.value = _uiState.value.copy(
            isLoadingProducts = true,
            errorMessage = null,
        )
        val params = QueryProductDetailsParams.newBuilder()
            .setProductList(
                productIds.map { productId ->
                    QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(productId)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build()
                },
            )
            .build()
        billingClient.queryProductDetailsAsync(params) { billingResult, detailsList ->
            if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                // On failure the old productDetailsById is kept, so options loaded earlier stay
                // purchasable.
                publishOptions(errorMessage = billingResult.debugMessage.ifBlank {
                    "Unable to load Google Play products."
                })
                return@queryProductDetailsAsync
            }
            // Replaced wholesale, so a product absent from the new response becomes unavailable.
            productDetailsById.clear()
            detailsList.forEach { details ->
                productDetailsById[details.productId] = details
            }
            publishOptions(errorMessage = null)
        }
    }

    private fun publishOptions(errorMessage: String?) {
        // Options are ordered by ascending token count.
        val packages = configuredPackages
            .ifEmpty { defaultGooglePlayBillingPackages() }
            .sortedBy(BillingPackageInfo::tokens)
        _uiState.value = _uiState.value.copy(
            isLoadingProducts = false,
            errorMessage = errorMessage,
            options = packages.map { packageInfo ->
                val productId = resolvedGooglePlayProductId(packageInfo)
                // Without store details, the option falls back to the package's own title and
                // amount label, and is marked unavailable.
                val productDetails = productDetailsById[productId]
                GooglePlayRechargeOption(
                    packageInfo = packageInfo,
                    productId = productId,
                    title = productDetails?.title?.substringBefore(" (") ?: packageInfo.title,
                    description = productDetails?.description.orEmpty(),
                    priceLabel = productDetails
                        ?.oneTimePurchaseOfferDetails
                        ?.formattedPrice
                        ?: packageInfo.amountLabel,
                    isAvailable = productDetails != null,
                )
            },
        )
    }

    private fun queryExistingPurchases() {
        val params = QueryPurchasesParams.newBuilder()
            .setProductType(BillingClient.ProductType.INAPP)
            .build()
        // Non-OK results are ignored. Each OK purchase goes through the same path as a fresh one.
        billingClient.queryPurchasesAsync(params) { billingResult, purchases ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                purchases.forEach(::processPurchase)
            }
        }
    }

    /**
     * Passing no message also clears any earlier error.
     */
    private fun clearPurchaseInProgress(errorMessage: String? = null) {
        _uiState.value = _uiState.value.copy(
            purchaseInProgressProductId = null,
            errorMessage = errorMessage,
        )
    }

    private fun processPurchase(purchase: Purchase) {
        when (purchase.purchaseState) {
            // Any other state, such as pending, clears progress silently. The purchase is picked
            // up again by a later purchase query once it completes.
            Purchase.PurchaseState.PURCHASED -> Unit
            else -> {
                clearPurchaseInProgress()
                return
            }
        }

        // Only the first product of a purchase is credited.
        val productId = purchase.products.firstOrNull()
        if (productId == null) {
            clearPurchaseInProgress("Google Play purchase did not include a product id.")
            return
        }
        val packageInfo = packageByProductId[productId]
            ?: configuredPackages.firstOrNull { resolvedGooglePlayProductId(it) == productId }
        if (packageInfo == null) {
            clearPurchaseInProgress("Google Play purchase product is not configured.")
            return
        }

        // Crediting comes before consuming. If crediting throws, consumePurchase is never reached,
        // so Google Play keeps returning the purchase for another attempt.
        scope.launch {
            runCatching {
                repository.creditGooglePlayPurchase(
                    packageInfo = packageInfo,
                    productId = productId,
                    purchaseToken = purchase.purchaseToken,
                    orderId = purchase.orderId,
                    packageName = application.packageName,
                )
                consumePurchase(purchase.purchaseToken)
                _uiState.value = _uiState.value.copy(
                    purchaseInProgressProductId = null,
                    errorMessage = null,
                )
                emitEvent("Purchase synced. Token balance updated.")
            }.onFailure { throwable ->
                _uiState.value = _uiState.value.copy(
                    purchaseInProgressProductId = null,
                    errorMessage = throwable.message?.takeIf(String::isNotBlank)
                        ?: "Purchase succeeded but token sync is pending.",
                )
                emitEvent("Purchase succeeded. Token sync will retry when Google Play returns the pending purchase.")
            }
        }
    }

    /**
     * Turns the callback-based consume call into a suspend call that returns the BillingResult.
     */
    private suspend fun consumePurchase(purchaseToken: String): BillingResult {
        val params = ConsumeParams.newBuilder()
            .setPurchaseToken(purchaseToken)
            .build()
        return suspendCancellableCoroutine { continuation ->
            billingClient.consumeAsync(params) { billingResult, _ ->
                if (continuation.isActive) {
                    continuation.resume(billingResult)
                }
            }
        }
    }

    private fun emitEvent(message: String) {
        // User-facing messages are routed through the repository rather than the UI state.
        repository.reportUserActionMessage(message)
    }
}
