/*
 * Wraps a JSON-over-HTTP backend for guest and email sessions, wallet balances, billing packages,
 * Google Play purchase crediting, AI chat, content reports and image search. Each JSON call builds
 * a Gson JsonObject, sends it through the private request helper, then maps the reply with the
 * parse helpers. The request helper adds the app id header and an optional bearer token, and it
 * throws ApiException on a non-2xx status. Session and wallet parsing accept several reply shapes,
 * so parseWallet is shared by session, chat and purchase replies. Image search and download try
 * each configured base URL in turn. Every call blocks on OkHttp's execute, so it must run off the
 * Android main thread.
 */
package cn.fenririx.confession.android.data

import android.net.Uri
import com.google.gson.Gson
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import java.io.ByteArrayOutputStream
import java.text.NumberFormat
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.util.Currency
import java.util.Locale
import java.util.UUID
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody

/**
 * One client instance serves every call, so all requests share its connection pool. By default it
 * allows 15 seconds to connect and 60 seconds to read or write.
 */
class ConfessionApi(
    private val productConfig: ProductConfig,
    private val gson: Gson,
    private val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .writeTimeout(60, TimeUnit.SECONDS)
        .build()
) {
    /**
     * Sends only the device id, with no token. The reply must carry a guest object and a token, or
     * parseSessionWithGuest throws.
     */
    fun startGuest(deviceId: String): SessionSnapshot {
        val body = jsonObjectOf("deviceId" to deviceId)
        val json = request(
            url = productConfig.apiBaseUrl.trimEnd(*charArrayOf()) + "/api/auth/guest",
            method = "POST",
            token = null,
            body = body
        )
        return parseSessionWithGuest(json)
    }

    /**
     * Exactly one side of the pair is non-null. A reply that already has a token is a finished
     * login and yields a session. Any other reply is read as a verification challenge to pass to
     * verifyLogin.
     */
    fun startLogin(email: String, password: String): Pair<AuthChallenge?, SessionSnapshot?> {
        val normalizedEmail = email.trim().lowercase(Locale.US)
        val body = jsonObjectOf(
            "email" to normalizedEmail,
            "password" to password
        )
        val json = request(
            url = productConfig.apiBaseUrl.trimEnd(*charArrayOf()) + "/api/auth/login/start",
            method = "POST",
            token = null,
            body = body
        )

        return if (json.has("token")) {
            Pair(null, parseSessionWithUser(json))
        } else {
            // A missing resendAfterSeconds becomes 60. A missing or unreadable expiresAt becomes
            // ten minutes from now, through parseChallengeExpiry.
            Pair(
                AuthChallenge(
                    challengeId = json["challengeId"].asString,
                    email = normalizedEmail,
                    expiresAt = parseChallengeExpiry(json["expiresAt"]?.asString),
                    resendAfterSeconds = json["resendAfterSeconds"]?.asInt ?: 60
                ),
                null
            )
        }
    }

    fun startRegister(email: String, password: String, nickname: String?): AuthChallenge {
        val normalizedEmail = email.trim().lowercase(Locale.US)
        val body = jsonObjectOf(
            "email" to normalizedEmail,
            "password" to password,
            "nickname" to nickname?.takeIf { it.isNotBlank() }
        )
        val json = request(
            url = productConfig.apiBaseUrl.trimEnd(*charArrayOf()) + "/api/auth/register/start",
            method = "POST",
            token = null,
            body = body
        )

        return AuthChallenge(
            challengeId = json["challengeId"].asString,
            email = normalizedEmail,
            expiresAt = parseChallengeExpiry(json["expiresAt"]?.asString),
            resendAfterSeconds = json["resendAfterSeconds"]?.asInt ?: 60
        )
    }

    /**
     * Completes the challenge returned by startRegister. The code is trimmed so pasted whitespace
     * does not fail the check, and the reply must contain both user and token.
     */
    fun verifyRegister(challengeId: String, code: String): SessionSnapshot {
        val body = jsonObjectOf(
            "challengeId" to challengeId,
            "code" to code.trim()
        )
        val json = request(
            url = productConfig.apiBaseUrl.trimEnd(*charArrayOf()) + "/api/auth/register/verify",
            method = "POST",
            token = null,
            body = body
        )
        return parseSessionWithUser(json)
    }

    /**
     * Completes a challenge returned by startLogin, using the same trimming and the same reply
     * requirements as verifyRegister.
     */
    fun verifyLogin(challengeId: String, code: String): SessionSnapshot {
        val body = jsonObjectOf(
            "challengeId" to challengeId,
            "code" to code.trim()
        )
        val json = request(
            url = productConfig.apiBaseUrl.trimEnd(*charArrayOf()) + "/api/auth/login/verify",
            method = "POST",
            token = null,
            body = body
        )
        return parseSessionWithUser(json)
    }

    /**
     * Passes the caller's token as tokenOverride, so the /me reply does not need to echo a token
     * back.
     */
    fun getSession(token: String): SessionSnapshot {
        val json = request(
            url = productConfig.apiBaseUrl.trimEnd(*charArrayOf()) + "/api/auth/me",
            method = "GET",
            token = token,
            body = null
        )
        return parseSession(json, token)
    }

    fun getWallet(token: String): WalletSnapshot {
        val json = request(
            url = productConfig.apiBaseUrl.trimEnd(*charArrayOf()) + "/api/wallet",
            method = "GET",
            token = token,
            body = null
        )
        return parseWallet(json)
    }

    /**
     * Needs no token. It fetches every app and returns an empty list when there is no apps array,
     * no entry whose lookup key equals productConfig.appId, or no billingPackages array.
     */
    fun getBillingPackages(): List<BillingPackageInfo> {
        val json = request(
            url = productConfig.apiBaseUrl.trimEnd(*charArrayOf()) + "/api/apps",
            method = "GET",
            token = null,
            body = null
        )
        val app = json["apps"]?.asJsonArray
            ?.firstOrNull { it.asJsonObject[""]?.asString == productConfig.appId }
            ?.asJsonObject
            ?: return emptyList()

        // An absent amount is formatted as 0.0. The Play product id is taken from
        // googlePlayProductId, then androidProductId, then playProductId, and is null when none of
        // the three is present.
        return app["billingPackages"]?.asJsonArray?.map {
            val item = it.asJsonObject
            BillingPackageInfo(
                id = item[""].asString,
                title = item["title"].asString,
                tokens = item["tokens"].asLong,
                amountLabel = formatAmount(
                    item["amount"]?.asDouble ?: 0.0,
                    item["currency"]?.asString.orEmpty()
                ),
                googlePlayProductId = item["googlePlayProductId"]?.asStringOrNull()
                    ?: item["androidProductId"]?.asStringOrNull()
                    ?: item["playProductId"]?.asStringOrNull()
            )
        } ?: emptyList()
    }

    /**
     * The source is fixed to google_play. The reply is read as a wallet, so the returned balance
     * already includes the credited tokens the server applied.
     */
    fun creditGooglePlayPurchase(
        token: String,
        productId: String,
        transactionId: String,
        purchaseToken: String,
        packageName: String
    ): WalletSnapshot {
        val body = jsonObjectOf(
            "source" to "google_play",
            "productId" to productId,
            "transactionId" to transactionId,
            "purchaseToken" to purchaseToken,
            "packageName" to packageName
        )
        val json = request(
            url = productConfig.apiBaseUrl.trimEnd(*charArrayOf()) + "/iap/credit",
            method = "POST",
            token = token,
            body = body
        )
        return parseWallet(json)
    }

    /**
     * The reply body is discarded. Only a non-2xx status surfaces, as an ApiException from
     * request.
     */
    fun submitAiContentReport(token: String, report: AiContentReport) {
        val body = jsonObjectOf(
            "" to report.id,
            "source" to report.source,
            "contentId" to report.contentId,
            "contentText" to report.contentText,
            "reason" to report.reason,
            "contextLabel" to report.contextLabel,
            "createdAt" to report.createdAt
        )
        request(
            url = productConfig.apiBaseUrl.trimEnd(*charArrayOf()) + "/api/reports/ai-content",
            method = "POST",
            token = token,
            body = body
        )
    }

    fun aiChat(
        token: String,
        systemPrompt: String,
        messages: List<Pair<String, String>>,
        maxTokens: Int = 480,
        temperature: Double = 0.7,
        visionImages: List<String> = emptyList(),
        visionPrompt: String? = null,
        languageCode: String = ""
    ): Pair<String, WalletSnapshot> {
        // Messages keep their list order. Each pair is (role, content).
        val messagesJson = com.google.gson.JsonArray().apply {
            messages.forEach { (role, content) ->
                add(JsonObject().apply {
                    addProperty("role", role)
                    addProperty("content", content)
                })
            }
        }
        val body = JsonObject().apply {
            add("messages", messagesJson)
            addProperty("systemPrompt", systemPrompt)
            addProperty("temperature", temperature)
            addProperty("max_tokens", maxTokens)
            addProperty("appId", productConfig.appId)
            // Images and the vision prompt are sent only when at least one image is given. A blank
            // visionPrompt is dropped even when images are present.
            if (visionImages.isNotEmpty()) {
                add("visionImages", com.google.gson.JsonArray().apply { visionImages.forEach { add(it) } })
                visionPrompt?.takeIf { it.isNotBlank() }?.let { addProperty("visionPrompt", it) }
            }
        }
        // The trace is recorded before the network call, so a failed request still leaves a prompt
        // entry. Its user prompt is the content of the last message, or empty when there are no
        // messages.
        val runtimeCategory = AiRuntimeTraceCategory.infer(systemPrompt)
        AiRuntimeTraceStore.recordPrompt(
            category = runtimeCategory,
            label = localizedUiText("aiChatTraceLabel", languageCode),
            systemPrompt = systemPrompt,
            userPrompt = messages.lastOrNull()?.second.orEmpty(),
            metadata = mapOf(
                "messageCount" to messages.size.toString(),
                "maxTokens" to maxTokens.toString(),
                "hasVision" to visionImages.isNotEmpty().toString()
            )
        )
        val json = request(
            url = productConfig.apiBaseUrl.trimEnd(*charArrayOf()) + "/api/ai/chat",
            method = "POST",
            token = token,
            body = body
        )
        // Missing content becomes an empty string. The wallet fields, however, are required, and
        // parseWallet throws without them.
        return Pair(
            json["content"]?.asString ?: "",
            parseWallet(json)
        )
    }

    /**
     * The limit is clamped to 1..20, so 50 becomes 20 and 0 becomes 1. A blank query is replaced
     * by a fallback chosen from the normalized language code. The cursor parameter is appended
     * only when the cursor is non-blank.
     */
    fun imageSearch(query: String, limit: Int, language: String, cursor: String? = null): ImageSearchResponse {
        val languageCode = normalizeAppLanguageCode(language)
        val encodedQuery = Uri.encode(query.trim().ifBlank { if (languageCode == "") "avatar portrait" else "" })
        val boundedLimit = limit.coerceIn(1, 20)
        val cursorQuery = cursor
            ?.takeIf { it.isNotBlank() }
            ?.let { "&cursor=${Uri.encode(it)}" }
            .orEmpty()
        // Only the last failure is kept. An earlier base URL's error is lost once a later one also
        // fails, and the first success returns at once.
        var lastError: Throwable? = null
        for (baseUrl in imageSearchBaseUrls()) {
            val url =
                baseUrl.trimEnd(*charArrayOf()) +
                    "/image-search?q=$encodedQuery&limit=$boundedLimit&lang=$languageCode$cursorQuery"
            try {
                return parseImageSearchResponse(request(url = url, method = "GET", token = null, body = null))
            } catch (error: Throwable) {
                lastError = error
            }
        }
        // The fallback ApiException with status 0 is thrown only when imageSearchBaseUrls is
        // empty, so the loop never ran.
        throw lastError ?: ApiException(0, "Image search failed")
    }

    private fun parseImageSearchResponse(json: JsonObject): ImageSearchResponse {
        return ImageSearchResponse(
            query = json["query"]?.asStringOrNull().orEmpty(),
            provider = json["provider"]?.asStringOrNull(),
            results = parseImageSearchResults(json),
            hasMore = json["hasMore"]?.asBooleanOrNull() ?: false,
            nextCursor = json["nextCursor"]?.asStringOrNull()
        )
    }

    /**
     * An item without a usable id gets a random UUID, so each result has a non-blank id. Both URL
     * and Url key spellings are accepted, and items with neither a thumbnail nor a content URL are
     * dropped.
     */
    private fun parseImageSearchResults(json: JsonObject): List<ImageSearchResult> {
        return json["results"]
            ?.asJsonArray
            ?.mapNotNull { element ->
                val item = element.asJsonObject
                ImageSearchResult(
                    id = item[""]?.asStringOrNull()?.takeIf { it.isNotBlank() } ?: UUID.randomUUID().toString(),
                    title = item["title"]?.asStringOrNull().orEmpty(),
                    thumbnailUrl = item["thumbnailURL"]?.asStringOrNull()
                        ?: item["thumbnailUrl"]?.asStringOrNull()
                        ?: "",
                    contentUrl = item["contentURL"]?.asStringOrNull()
                        ?: item["contentUrl"]?.asStringOrNull()
                        ?: "",
                    sourceHost = item["sourceHost"]?.asStringOrNull().orEmpty(),
                    width = item["width"]?.asIntOrNull(),
                    height = item["height"]?.asIntOrNull()
                )
            }
            ?.filter { it.thumbnailUrl.isNotBlank() || it.contentUrl.isNotBlank() }
            ?: emptyList()
    }

    /**
     * Fetches the remote image through each base URL's image-proxy endpoint, with the remote URL
     * encoded as a single query value. It fails over between base URLs the same way imageSearch
     * does.
     */
    fun downloadImage(remoteUrl: String): ByteArray {
        var lastError: Throwable? = null
        for (baseUrl in imageSearchBaseUrls()) {
            val url = baseUrl.trimEnd(*charArrayOf()) + "/image-proxy?url=" + Uri.encode(remoteUrl)
            try {
                return requestBytes(url)
            } catch (error: Throwable) {
                lastError = error
            }
        }
        throw lastError ?: ApiException(0, "Image download failed")
    }

    /**
     * The linked set keeps imageSearchBaseUrl ahead of apiBaseUrl and removes exact duplicates.
     * Deduplication happens before trimming, so two values that differ only by whitespace are both
     * kept. Blank entries are dropped.
     */
    private fun imageSearchBaseUrls(): List<String> {
        return linkedSetOf(productConfig.imageSearchBaseUrl, productConfig.apiBaseUrl)
            .map { it.trim().trimEnd(*charArrayOf()) }
            .filter { it.isNotBlank() }
    }

    private fun requestBytes(url: String): ByteArray {
        val request = Request.Builder()
            .url(url)
            .header("Accept", "image/*,*/*")
            .header("x-app-id", productConfig.appId)
            .get()
            .build()

        // use closes the response on every path, including the throw below.
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                throw ApiException(response.code, "Image download failed: HTTP ${response.code}")
            }
            // A response with no body yields an empty array, not an error.
            val body = response.body ?: return ByteArray(0)
            return body.readResponseBytesWithinLimit(maxBytes = 12_000_000)
        }
    }

    /**
     * Checks the limit twice. The declared Content-Length is rejected up front, and the bytes are
     * counted while streaming, because the length may be unknown (-1) or wrong.
     */
    private fun ResponseBody.readResponseBytesWithinLimit(maxBytes: Int): ByteArray {
        val contentLength = contentLength()
        if (contentLength > maxBytes) throw ApiException(413, "Image download is too large")

        // The buffer is presized to the declared length when it lies in 1..maxBytes, else to 8192.
        // For example, -1 gives 8192 and 500000 gives 500000.
        val initialSize = contentLength.takeIf { it in 1..maxBytes.toLong() }?.toInt() ?: 8_192
        val output = ByteArrayOutputStream(initialSize)
        var total = 0
        byteStream().use { input ->
            val buffer = ByteArray(8_192)
            while (true) {
                val read = input.read(buffer)
                if (read == -1) break
                total += read
                // Throws as soon as the running total passes the cap, so 12,000,001 bytes fails
                // before the last chunk is written.
                if (total > maxBytes) throw ApiException(413, "Image download is too large")
                output.write(buffer, 0, read)
            }
        }
        return output.toByteArray()
    }

    private fun request(
        url: String,
        method: String,
        token: String?,
        body: JsonObject?
    ): JsonObject {
        val builder = Request.Builder()
            .url(url)
            .header("Accept", "application/json")
            .header("x-app-id", productConfig.appId)

        // A blank token is treated as no token, so no Authorization header is sent.
        if (!token.isNullOrBlank()) {
            builder.header("Authorization", "Bearer $token")
        }

        if (method == "GET") {
            builder.get()
        } else {
            // A non-GET call without a body still sends "{}" as JSON.
            val payload = body?.toString() ?: "{}"
            builder.method(
                method,
                payload.toRequestBody("application/json; charset=utf-8".toMediaType())
            )
        }

        client.newCall(builder.build()).execute().use { response ->
            val raw = response.body?.string().orEmpty()
            val json = raw.parseJsonObjectOrNull() ?: JsonObject()
            if (!response.isSuccessful) {
                throw ApiException(response.code, raw.parseApiErrorMessage(response.code))
            }
            return json
        }
    }

    /**
     * An explicit sessionType wins. Otherwise the reply is read as a guest session only when it
     * has a guest object and no user object. A reply with both objects and no type is parsed as a
     * user session, and one with neither throws ApiException 500.
     */
    private fun parseSession(json: JsonObject, tokenOverride: String? = null): SessionSnapshot {
        val sessionType = json["sessionType"]?.asStringOrNull()
        val hasGuest = json["guest"]?.asJsonObjectOrNull() != null
        val hasUser = json["user"]?.asJsonObjectOrNull() != null
        return when {
            sessionType == "guest" || (hasGuest && !hasUser) -> parseSessionWithGuest(json, tokenOverride)
            sessionType == "user" || hasUser -> parseSessionWithUser(json, tokenOverride)
            else -> throw ApiException(500, "Invalid session response")
        }
    }

    /**
     * A supplied tokenOverride replaces any token in the reply. A JSON null nickname becomes null.
     * Dates that are missing or unparseable become null.
     */
    private fun parseSessionWithUser(json: JsonObject, tokenOverride: String? = null): SessionSnapshot {
        val user = json["user"].asJsonObject
        val token = tokenOverride ?: json["token"].asString
        val accountProfile = AccountProfile(
            accountKey = user[""].asString,
            email = user["email"]?.asString,
            nickname = user["nickname"]?.takeIf { it !is JsonNull }?.asString,
            createdAt = parseIsoToMillis(user["createdAt"]?.asString),
            lastLoginAt = parseIsoToMillis(user["lastLoginAt"]?.asString),
            isGuest = false
        )

        return SessionSnapshot(
            token = token,
            profile = accountProfile,
            wallet = parseWallet(json)
        )
    }

    /**
     * Same token rule as parseSessionWithUser. The profile is marked as a guest and carries
     * lastSeenAt instead of email and lastLoginAt.
     */
    private fun parseSessionWithGuest(json: JsonObject, tokenOverride: String? = null): SessionSnapshot {
        val guest = json["guest"].asJsonObject
        val token = tokenOverride ?: json["token"].asString
        val accountProfile = AccountProfile(
            accountKey = guest[""].asString,
            createdAt = parseIsoToMillis(guest["createdAt"]?.asString),
            lastSeenAt = parseIsoToMillis(guest["lastSeenAt"]?.asString),
            isGuest = true
        )

        return SessionSnapshot(
            token = token,
            profile = accountProfile,
            wallet = parseWallet(json)
        )
    }

    /**
     * Reads fields from a nested wallet object when one exists, else from the top level. Each
     * field also falls back to the top level, so {"wallet":{"balance":5},"accountKey":"k"} gives
     * balance 5 and accountKey "k". A missing balance or accountKey throws ApiException 500.
     */
    private fun parseWallet(json: JsonObject): WalletSnapshot {
        val wallet = json["wallet"]?.asJsonObjectOrNull() ?: json
        val balance = wallet["balance"]?.asLongOrNull()
            ?: json["balance"]?.asLongOrNull()
            ?: throw ApiException(500, "Invalid wallet response")
        val accountKey = wallet["accountKey"]?.asStringOrNull()
            ?: json["accountKey"]?.asStringOrNull()
            ?: throw ApiException(500, "Invalid wallet response")
        return WalletSnapshot(balance = balance, accountKey = accountKey)
    }

    /**
     * Null values are written as explicit JSON null, so the key is still present. Values that are
     * not String, Number or Boolean are serialized through gson.toJsonTree.
     */
    private fun jsonObjectOf(vararg pairs: Pair<String, Any?>): JsonObject {
        return JsonObject().apply {
            pairs.forEach { (key, value) ->
                when (value) {
                    null -> add(key, JsonNull.INSTANCE)
                    is String -> addProperty(key, value)
                    is Number -> addProperty(key, value)
                    is Boolean -> addProperty(key, value)
                    else -> add(key, gson.toJsonTree(value))
                }
            }
        }
    }

    @Suppress("SameParameterValue")
    private fun formatAmount(amount: Double, currencyCode: String): String {
        val formatter = NumberFormat.getCurrencyInstance(Locale.US)
        formatter.currency = Currency.getInstance(currencyCode)
        return formatter.format(amount)
    }

    @Suppress("SameParameterValue")
    private fun parseChallengeExpiry(raw: String?): Long {
        return parseIsoToMillis(raw) ?: (System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(10))
    }

    @Suppress("SameParameterValue")
    private fun parseIsoToMillis(raw: String?): Long? {
        if (raw.isNullOrBlank()) return null
        val trimmed = raw.trim()
        // Numeric values up to 10^10 are treated as seconds, larger ones as milliseconds
        trimmed.toLongOrNull()?.let { return if (it <= 10_000_000_000L) it * 1000L else it }
        // Instant.parse needs a zone designator such as a trailing Z. A string without one falls
        // through to the space-separated pattern, whose local time is taken as UTC.
        return runCatching { Instant.parse(trimmed).toEpochMilli() }.getOrElse {
            runCatching {
                LocalDateTime.parse(trimmed, java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
                    .toInstant(ZoneOffset.UTC)
                    .toEpochMilli()
            }.getOrNull()
        }
    }
}
