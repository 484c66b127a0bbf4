/*
 * STAND-IN, NOT THE REAL SERVICE. A small local replacement for the one server the app talks to
 * (data/ConfessionApi.kt), for local runs and tests only. Everything is kept in memory and lost
 * on stop; nothing is mailed or billed. Email codes are printed on the console and handed to tests
 * through lastCode(email); AI-content reports are handed to tests through reports().
 *
 * The JSON keys are written exactly as ConfessionApi.kt reads them, including the blank key ""
 * it reads for ids. Errors are a non-2xx status with the body {"error": "<message>"}.
 *
 * Start: ConfessionStandIn.start(0) (any free port) in-process, or
 *        java -cp target/test-classes:<gson jar> standin.ConfessionStandIn [port]   (default 8787)
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadLocalRandom;
import javax.imageio.ImageIO;

public final class ConfessionStandIn {

    /** Tokens a new guest or user account starts with. */
    public static final long STARTING_BALANCE = 20_000;
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private static final String APP_ID = "confession";
    private static final int IMAGE_SIZE = 96;
    private static final int IMAGE_PAGES = 3;

    // Shared by every instance in this JVM, so tests can read them without holding the instance.
    private static final Map<String, String> LAST_CODES = new ConcurrentHashMap<>();
    private static final List<JsonObject> REPORTS = new ArrayList<>();

    /** The last 6-digit code "mailed" to this email (trimmed, lower-cased), or null. */
    public static String lastCode(String email) {
        return LAST_CODES.get(normalizeEmail(email));
    }

    /** Copies of the AI-content reports received so far; each is the request body plus "accountKey". */
    public static List<JsonObject> reports() {
        synchronized (REPORTS) {
            List<JsonObject> copy = new ArrayList<>();
            for (JsonObject report : REPORTS) copy.add(report.deepCopy());
            return copy;
        }
    }

    private static final class Account {
        final String key;
        final boolean guest;
        final String createdAt = Instant.now().toString();
        String email;
        String password;
        String nickname;
        String lastSeenAt = createdAt;
        long balance = STARTING_BALANCE;

        Account(String key, boolean guest) {
            this.key = key;
            this.guest = guest;
        }
    }

    private record Challenge(String id, boolean register, String email, String password, String nickname,
                             String code, Instant expiresAt) {
    }

    private record Pack(String id, String title, long tokens, double amount, String productId) {
    }

    static final class ApiError extends RuntimeException {
        final int status;

        ApiError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private static final List<Pack> PACKS = List.of(
        new Pack("google_play_token_pack_1m", "1M Tokens", 1_000_000, 0.99, "com.exampledev.confessionapp.android.token.pack_1m"),
        new Pack("google_play_token_pack_5m", "5M Tokens", 5_000_000, 4.99, "com.exampledev.confessionapp.android.token.pack_5m"),
        new Pack("google_play_token_pack_10m", "10M Tokens", 10_000_000, 9.99, "com.exampledev.confessionapp.android.token.pack_10m"));

    private final HttpServer server;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final Map<String, Account> guestsByDevice = new HashMap<>();
    private final Map<String, Account> usersByEmail = new HashMap<>();
    private final Map<String, Account> sessions = new HashMap<>();
    private final Map<String, Challenge> challenges = new HashMap<>();
    private final Set<String> creditedPurchaseTokens = new HashSet<>();

    private ConfessionStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    public static ConfessionStandIn start(int port) {
        try {
            return new ConfessionStandIn(port);
        } catch (IOException e) {
            throw new IllegalStateException("Stand-in could not bind 127.0.0.1:" + port, e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        ConfessionStandIn standIn = start(args.length > 0 ? Integer.parseInt(args[0]) : 8787);
        System.out.println("Confession stand-in (not the real service) listening on " + standIn.baseUrl());
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            try {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                Object result;
                synchronized (this) {
                    result = route(exchange, body);
                }
                if (result instanceof byte[] png) {
                    send(exchange, 200, "image/png", png);
                } else {
                    send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(result).getBytes(StandardCharsets.UTF_8));
                }
            } catch (ApiError error) {
                sendError(exchange, error.status, error.getMessage());
            } catch (RuntimeException error) {
                sendError(exchange, 500, "Stand-in failure: " + error);
            }
        } finally {
            exchange.close();
        }
    }

    private static void sendError(HttpExchange exchange, int status, String message) throws IOException {
        JsonObject json = new JsonObject();
        json.addProperty("error", message);
        send(exchange, status, "application/json; charset=utf-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object route(HttpExchange exchange, String rawBody) {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = queryParams(exchange.getRequestURI().getRawQuery());
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        switch (method + " " + path) {
            case "POST /api/auth/guest": return guest(body(rawBody));
            case "POST /api/auth/register/start": return registerStart(body(rawBody));
            case "POST /api/auth/register/verify": return verify(body(rawBody), true);
            case "POST /api/auth/login/start": return loginStart(body(rawBody));
            case "POST /api/auth/login/verify": return verify(body(rawBody), false);
            case "GET /api/auth/me": return me(auth);
            case "GET /api/wallet": return walletResponse(account(auth));
            case "GET /api/apps": return apps();
            case "POST /iap/credit": return credit(account(auth), body(rawBody));
            case "POST /api/reports/ai-content": return report(account(auth), body(rawBody));
            case "POST /api/ai/chat": return aiChat(account(auth), body(rawBody));
            case "GET /api/image-search": return imageSearch(query);
            case "GET /api/image-proxy": return imageProxy(query);
            default: throw new ApiError(404, "Not found: " + method + " " + path);
        }
    }

    private static JsonObject body(String raw) {
        try {
            JsonElement json = JsonParser.parseString(raw.isBlank() ? "{}" : raw);
            if (json.isJsonObject()) return json.getAsJsonObject();
        } catch (RuntimeException ignored) {
            // falls through to the error below
        }
        throw new ApiError(400, "Request body must be a JSON object");
    }

    private static String text(JsonObject body, String key) {
        JsonElement value = body.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString().trim();
    }

    private static String required(JsonObject body, String key) {
        String value = text(body, key);
        if (value.isEmpty()) throw new ApiError(400, key + " is required");
        return value;
    }

    private static Map<String, String> queryParams(String rawQuery) {
        Map<String, String> params = new HashMap<>();
        if (rawQuery == null) return params;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private Account account(String authorization) {
        String token = authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7).trim() : "";
        Account account = sessions.get(token);
        if (account == null) throw new ApiError(401, "Missing or invalid token");
        return account;
    }

    private static String normalizeEmail(String email) {
        return email == null ? "" : email.trim().toLowerCase(Locale.US);
    }

    // ---- auth ----

    private JsonObject guest(JsonObject body) {
        String deviceId = required(body, "deviceId");
        Account guest = guestsByDevice.computeIfAbsent(deviceId, id -> new Account("guest-" + UUID.randomUUID(), true));
        guest.lastSeenAt = Instant.now().toString();
        return newSession(guest);
    }

    private JsonObject registerStart(JsonObject body) {
        String email = normalizeEmail(required(body, "email"));
        String password = required(body, "password");
        if (!email.contains("@")) throw new ApiError(400, "Invalid email");
        if (usersByEmail.containsKey(email)) throw new ApiError(409, "Email is already registered");
        String nickname = text(body, "nickname");
        return newChallenge(true, email, password, nickname.isEmpty() ? null : nickname);
    }

    private JsonObject loginStart(JsonObject body) {
        String email = normalizeEmail(required(body, "email"));
        Account user = usersByEmail.get(email);
        if (user == null || !user.password.equals(text(body, "password"))) {
            throw new ApiError(401, "Invalid email or password");
        }
        return newChallenge(false, email, null, null);
    }

    private JsonObject newChallenge(boolean register, String email, String password, String nickname) {
        String code = String.format("%06d", ThreadLocalRandom.current().nextInt(1_000_000));
        Challenge challenge = new Challenge("challenge-" + UUID.randomUUID(), register, email, password, nickname,
            code, Instant.now().plus(10, ChronoUnit.MINUTES));
        challenges.put(challenge.id(), challenge);
        LAST_CODES.put(email, code);
        System.out.println("[stand-in] " + (register ? "register" : "login") + " code for " + email + ": " + code);
        JsonObject json = new JsonObject();
        json.addProperty("challengeId", challenge.id());
        json.addProperty("expiresAt", challenge.expiresAt().toString());
        json.addProperty("resendAfterSeconds", 60);
        return json;
    }

    private JsonObject verify(JsonObject body, boolean register) {
        Challenge challenge = challenges.get(required(body, "challengeId"));
        if (challenge == null || challenge.register() != register) throw new ApiError(400, "Unknown challenge");
        if (Instant.now().isAfter(challenge.expiresAt())) {
            challenges.remove(challenge.id());
            throw new ApiError(400, "Verification code expired");
        }
        if (!challenge.code().equals(text(body, "code"))) throw new ApiError(400, "Invalid verification code");
        challenges.remove(challenge.id());
        Account user;
        if (register) {
            if (usersByEmail.containsKey(challenge.email())) throw new ApiError(409, "Email is already registered");
            user = new Account("user-" + UUID.randomUUID(), false);
            user.email = challenge.email();
            user.password = challenge.password();
            user.nickname = challenge.nickname();
            usersByEmail.put(user.email, user);
        } else {
            user = usersByEmail.get(challenge.email());
        }
        user.lastSeenAt = Instant.now().toString();
        return newSession(user);
    }

    private JsonObject newSession(Account account) {
        String token = "token-" + UUID.randomUUID();
        sessions.put(token, account);
        JsonObject json = sessionJson(account);
        json.addProperty("token", token);
        return json;
    }

    private JsonObject me(String authorization) {
        return sessionJson(account(authorization));
    }

    private static JsonObject sessionJson(Account account) {
        JsonObject who = new JsonObject();
        who.addProperty("", account.key);
        if (account.guest) {
            who.addProperty("createdAt", account.createdAt);
            who.addProperty("lastSeenAt", account.lastSeenAt);
        } else {
            who.addProperty("email", account.email);
            who.addProperty("nickname", account.nickname);
            who.addProperty("createdAt", account.createdAt);
            who.addProperty("lastLoginAt", account.lastSeenAt);
        }
        JsonObject json = new JsonObject();
        json.addProperty("sessionType", account.guest ? "guest" : "user");
        json.add(account.guest ? "guest" : "user", who);
        json.add("wallet", wallet(account));
        return json;
    }

    private static JsonObject wallet(Account account) {
        JsonObject wallet = new JsonObject();
        wallet.addProperty("accountKey", account.key);
        wallet.addProperty("balance", account.balance);
        return wallet;
    }

    private static JsonObject walletResponse(Account account) {
        JsonObject json = new JsonObject();
        json.add("wallet", wallet(account));
        return json;
    }

    // ---- billing and reports ----

    private static JsonObject apps() {
        JsonArray packages = new JsonArray();
        for (Pack pack : PACKS) {
            JsonObject item = new JsonObject();
            item.addProperty("", pack.id());
            item.addProperty("title", pack.title());
            item.addProperty("tokens", pack.tokens());
            item.addProperty("amount", pack.amount());
            item.addProperty("currency", "USD");
            item.addProperty("googlePlayProductId", pack.productId());
            packages.add(item);
        }
        JsonObject app = new JsonObject();
        app.addProperty("", APP_ID);
        app.add("billingPackages", packages);
        JsonArray apps = new JsonArray();
        apps.add(app);
        JsonObject json = new JsonObject();
        json.add("apps", apps);
        return json;
    }

    private JsonObject credit(Account account, JsonObject body) {
        String productId = required(body, "productId");
        String purchaseToken = required(body, "purchaseToken");
        Pack pack = PACKS.stream()
            .filter(p -> p.productId().equals(productId) || p.id().equals(productId))
            .findFirst()
            .orElseThrow(() -> new ApiError(400, "Unknown product: " + productId));
        if (creditedPurchaseTokens.add(purchaseToken)) account.balance += pack.tokens();
        return walletResponse(account);
    }

    private static JsonObject report(Account account, JsonObject body) {
        JsonObject stored = body.deepCopy();
        stored.addProperty("accountKey", account.key);
        synchronized (REPORTS) {
            REPORTS.add(stored);
        }
        JsonObject json = new JsonObject();
        json.addProperty("ok", true);
        return json;
    }

    // ---- AI chat ----

    private static JsonObject aiChat(Account account, JsonObject body) {
        JsonElement rawMessages = body.get("messages");
        if (rawMessages == null || !rawMessages.isJsonArray()) throw new ApiError(400, "messages is required");
        List<String[]> messages = new ArrayList<>();
        long chars = text(body, "systemPrompt").length();
        for (JsonElement element : rawMessages.getAsJsonArray()) {
            JsonObject message = element.getAsJsonObject();
            messages.add(new String[] {text(message, "role"), text(message, "content")});
            chars += text(message, "content").length();
        }
        String content = StandInChat.reply(text(body, "systemPrompt"), messages);
        long cost = Math.max(1, (chars + content.length() + 3) / 4);
        if (account.balance < cost) {
            throw new ApiError(402, "Insufficient token balance: " + account.balance + " left, " + cost + " needed");
        }
        account.balance -= cost;
        JsonObject json = new JsonObject();
        json.addProperty("content", content);
        json.add("wallet", wallet(account));
        return json;
    }

    // ---- images ----

    private JsonObject imageSearch(Map<String, String> query) {
        String q = query.getOrDefault("q", "").trim();
        if (q.isEmpty()) throw new ApiError(400, "q is required");
        int limit = Math.max(1, Math.min(20, parseInt(query.getOrDefault("limit", "10"), "limit")));
        String cursor = query.getOrDefault("cursor", "");
        int page = cursor.isBlank() ? 1 : parseInt(cursor, "cursor");
        if (page < 1 || page > IMAGE_PAGES) throw new ApiError(400, "Invalid cursor");
        JsonArray results = new JsonArray();
        for (int i = 1; i <= limit; i++) {
            int n = (page - 1) * limit + i;
            String imageUrl = baseUrl() + "/api/image-proxy?url="
                + URLEncoder.encode("stand-in:" + q + "/" + n, StandardCharsets.UTF_8);
            JsonObject item = new JsonObject();
            item.addProperty("", "image-" + Integer.toHexString(q.hashCode()) + "-" + n);
            item.addProperty("title", q + " " + n);
            item.addProperty("thumbnailURL", imageUrl);
            item.addProperty("contentURL", imageUrl);
            item.addProperty("sourceHost", server.getAddress().getHostString() + ":" + server.getAddress().getPort());
            item.addProperty("width", IMAGE_SIZE);
            item.addProperty("height", IMAGE_SIZE);
            results.add(item);
        }
        JsonObject json = new JsonObject();
        json.addProperty("query", q);
        json.addProperty("provider", "stand-in");
        json.add("results", results);
        json.addProperty("hasMore", page < IMAGE_PAGES);
        json.addProperty("nextCursor", page < IMAGE_PAGES ? String.valueOf(page + 1) : null);
        return json;
    }

    private static int parseInt(String value, String name) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new ApiError(400, "Invalid " + name);
        }
    }

    /** A solid-colour PNG whose colour comes from the url; a url that is itself a proxy url is unwrapped first. */
    private static byte[] imageProxy(Map<String, String> query) {
        String url = query.getOrDefault("url", "");
        if (url.isBlank()) throw new ApiError(400, "url is required");
        while (url.contains("/image-proxy?url=")) {
            url = URLDecoder.decode(url.substring(url.indexOf("/image-proxy?url=") + 17), StandardCharsets.UTF_8);
        }
        BufferedImage image = new BufferedImage(IMAGE_SIZE, IMAGE_SIZE, BufferedImage.TYPE_INT_RGB);
        int rgb = url.hashCode() & 0xFFFFFF;
        for (int x = 0; x < IMAGE_SIZE; x++) {
            for (int y = 0; y < IMAGE_SIZE; y++) image.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return png.toByteArray();
    }
}
