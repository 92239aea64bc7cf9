/*
 * Stand-in for the app's back-end (https://start.<society id>.driverapp.example): a small HTTP(S) server that answers
 * every REST call that the app makes (under /api/v1.7/) from a state loaded from data.json and held in memory,
 * so that what a call changes, the next call shows. Routing, sign-in and the account calls are here; shifts, places
 * and reservations are in Itinerary. Tests read and change the state through withState and the accessors below.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringJoiner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {
    private static final Pattern API_PATH = Pattern.compile("/api/[^/]+/(.+)");
    private static final Pattern HOST = Pattern.compile("[^.]+\\.([^.]+)\\.driverapp\\.example\\.?");
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();

    private final JsonObject state;
    private final Itinerary itinerary;
    private HttpServer server;
    private ExecutorService executor;

    /** An error reply: {"error": {"code": code, "message": message}} with the HTTP status http. */
    static final class ApiError extends RuntimeException {
        final int http;
        final int code;

        ApiError(int http, int code, String message) {
            super(message);
            this.http = http;
            this.code = code;
        }
    }

    public StandInServer(Path dataFile) {
        try (Reader in = Files.newBufferedReader(dataFile)) {
            state = JsonParser.parseReader(in).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Json.resolveRelativeDates(state, Instant.now());
        itinerary = new Itinerary(state);
    }

    /** Serves HTTPS with sslContext, or plain HTTP when it is null. */
    public void start(InetSocketAddress address, SSLContext sslContext) {
        try {
            if (sslContext != null) {
                HttpsServer https = HttpsServer.create(address, 0);
                https.setHttpsConfigurator(new HttpsConfigurator(sslContext));
                server = https;
            } else {
                server = HttpServer.create(address, 0);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        executor = Executors.newFixedThreadPool(4, task -> {
            Thread thread = new Thread(task, "standin");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The address really bound (useful when started on port 0). */
    public InetSocketAddress address() {
        return server.getAddress();
    }

    // ---- test accessors (all synchronized with the requests)

    /** Runs f on the live state (the tree of data.json, dates made absolute) and returns its result. */
    public synchronized <T> T withState(Function<JsonObject, T> f) {
        return f.apply(state);
    }

    public synchronized String societyId() {
        return Json.str(state, "society_id");
    }

    /**
     * The token of the last reset link made for this email (POST password/lost), or null; the link is
     * https://reset.driverapp.example/<token>.
     */
    public synchronized String lastResetToken(String email) {
        String token = null;
        for (JsonObject reset : Json.objects(state, "reset_tokens")) {
            if (email.equalsIgnoreCase(Json.str(reset, "email"))) token = Json.str(reset, "token");
        }
        return token;
    }

    /** The 4-digit code pending for this phone number (POST me/phone_number/code), or null. */
    public synchronized String pendingPhoneCode(String phoneNumber) {
        for (Map.Entry<String, JsonElement> pending : state.getAsJsonObject("phone_codes").entrySet()) {
            JsonObject code = pending.getValue().getAsJsonObject();
            if (normalizePhone(phoneNumber).equals(Json.str(code, "phone_number"))) return Json.str(code, "code");
        }
        return null;
    }

    /**
     * A copy of the locations recorded by POST driver/locations, oldest first (the body sent, plus driver_id,
     * shift_id, bus_id, received_at).
     */
    public synchronized JsonArray recordedLocations() {
        return Json.array(state, "locations").deepCopy();
    }

    /** Ends a shift (status FINISHED): the next GET driver/places and POST driver/locations of its driver get error 820. */
    public synchronized void endShift(int shiftId) {
        itinerary.shift(shiftId).addProperty("status", "FINISHED");
    }

    /**
     * A server-side route deviation: the place waits for the driver's confirmation (POST driver/places/#
     * DEVIATION_CONFIRM or POST driver/deviation/confirm).
     */
    public synchronized void requestDeviation(int placeId) {
        itinerary.locate(placeId).place().addProperty("status", "WAITING_FOR_CONFIRM");
    }

    // ---- HTTP

    private void handle(HttpExchange exchange) {
        String call = exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawPath();
        int status = 200;
        JsonElement reply;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (this) {
                reply = route(exchange.getRequestMethod(), exchange.getRequestURI(), exchange.getRequestHeaders(), body);
            }
        } catch (ApiError e) {
            status = e.http;
            reply = Json.error(e.code, e.getMessage());
        } catch (Exception e) { // the JDK server would hide it: log it and answer 500
            System.err.println("[standin] " + call + " failed:");
            e.printStackTrace();
            status = 500;
            reply = Json.error(101, "Internal error: " + e);
        }
        System.out.println("[standin] " + call + " -> " + status);
        try {
            byte[] bytes = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
        } catch (IOException e) {
            System.err.println("[standin] " + call + ": reply not sent: " + e);
        } finally {
            exchange.close();
        }
    }

    private JsonElement route(String method, URI uri, Headers headers, String body) {
        String society = societyOf(headers.getFirst("Host"));
        if (!society.equals(societyId())) throw new ApiError(404, 401, "Unknown society \"" + society + "\"");
        String path = uri.getRawPath().replaceAll("/+$", "");
        Matcher api = API_PATH.matcher(path);
        if (path.equals("/health")) return Json.message("ok");
        if (!api.matches()) throw new ApiError(404, 401, "Unknown path " + path);
        List<Integer> ids = new ArrayList<>();
        StringJoiner call = new StringJoiner("/", method.toUpperCase(Locale.ROOT) + " ", "");
        for (String segment : api.group(1).split("/")) {
            if (segment.matches("\\d{1,9}")) ids.add(Integer.valueOf(segment));
            call.add(segment.matches("\\d{1,9}") ? "#" : segment);
        }
        JsonObject in = parseBody(body);
        switch (call.toString()) { // calls made before sign-in
            case "GET parameters": return state.get("parameters").deepCopy();
            case "POST login": return login(in);
            case "POST password/lost": return lostPassword(in);
            case "POST password/reset": return resetPassword(in);
            case "GET health": return Json.message("ok");
            default: break;
        }
        String token = tokenOf(headers.getFirst("Authorization"));
        JsonObject driver = driverOf(token);
        int driverId = driver.get("id").getAsInt();
        itinerary.endShiftsDue();
        return switch (call.toString()) {
            case "POST logout" -> logout(token);
            case "GET me" -> userReply(driver);
            case "POST me" -> updateAccount(driver, in);
            case "POST me/phone_number/code" -> sendPhoneCode(driver, in);
            case "POST me/phone_number/validate" -> validatePhone(driver, in);
            case "POST me/password" -> changePassword(driver, in);
            case "GET driver/shifts/past", "GET driver/shifts/next", "GET driver/shifts/cancelled" ->
                    itinerary.shiftList(driverId, path.substring(path.lastIndexOf('/') + 1), offset(uri), Json.intOr(state, "page_size", 10));
            case "GET driver/shifts/#/places" -> itinerary.serviceDetails(driverId, ids.get(0));
            case "GET driver/shifts/current" -> itinerary.currentService(driverId);
            case "POST driver/shifts/current/start" -> itinerary.startService(driverId);
            case "GET driver/places" -> itinerary.sync(driverId);
            case "POST driver/places/#" -> itinerary.placeAction(driverId, ids.get(0), in);
            case "POST driver/insertions" -> itinerary.insertion(driverId, in);
            case "GET driver/shifts/#/nodes" -> itinerary.nodes(driverId, ids.get(0));
            case "POST driver/shifts/#/itinerary" -> itinerary.customItinerary(driverId, ids.get(0), in);
            case "GET driver/permanence_contact" -> permanenceContact();
            case "POST driver/locations" -> itinerary.location(driverId, in, Math.max(1, Json.intOr(state, "location_frequency_seconds", 15)));
            case "POST driver/deviation/confirm" -> itinerary.confirmDeviation(driverId, in);
            default -> throw new ApiError(404, 401, "Unknown call " + call);
        };
    }

    private static String societyOf(String host) {
        String name = host == null ? "" : host.trim().toLowerCase(Locale.ROOT).replaceFirst(":\\d+$", "");
        Matcher m = HOST.matcher(name);
        if (!m.matches()) throw new ApiError(404, 401, "Unknown host \"" + name + "\": expected start.<society id>.driverapp.example");
        return m.group(1);
    }

    private static JsonObject parseBody(String body) {
        if (body.isBlank()) return new JsonObject();
        try {
            JsonElement json = JsonParser.parseString(body);
            if (json.isJsonObject()) return json.getAsJsonObject();
        } catch (JsonParseException e) {
            // answered below
        }
        throw new ApiError(400, 401, "The body must be a JSON object");
    }

    private static int offset(URI uri) {
        String offset = Json.queryParam(uri.getRawQuery(), "offset");
        try {
            int value = offset == null || offset.isBlank() ? 0 : Integer.parseInt(offset.trim());
            if (value >= 0) return value;
        } catch (NumberFormatException e) {
            // answered below
        }
        throw new ApiError(400, 401, "offset must be a number >= 0, not \"" + offset + "\"");
    }

    private static String tokenOf(String authorization) {
        if (authorization == null || authorization.isBlank()) throw new ApiError(401, 103, "Sign in first: no token was sent");
        String[] parts = authorization.trim().split("\\s+", 2);
        if (parts.length < 2 || !parts[0].equalsIgnoreCase("Token")) throw new ApiError(401, 102, "Invalid token");
        return parts[1];
    }

    private JsonObject driverOf(String token) {
        Integer id = Json.integer(state.getAsJsonObject("tokens"), token);
        if (id == null) throw new ApiError(401, 102, "Your session has expired: please sign in again");
        JsonObject driver = driver(id);
        if (driver == null) throw new ApiError(401, 104, "This account is no longer active");
        return driver;
    }

    private JsonObject driver(int id) {
        return Json.objects(state, "drivers").stream().filter(d -> Json.intOr(d, "id", -1) == id).findFirst().orElse(null);
    }

    private JsonObject driverByEmail(String email) {
        String wanted = email == null ? "" : email.trim();
        return Json.objects(state, "drivers").stream().filter(d -> wanted.equalsIgnoreCase(Json.str(d, "email"))).findFirst().orElse(null);
    }

    private static String newToken() {
        byte[] bytes = new byte[20];
        RANDOM.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) token.append(String.format("%02x", b));
        return token.toString();
    }

    private static String normalizePhone(String phone) {
        return phone == null ? "" : phone.replaceAll("[^+\\d]", "");
    }

    private static String required(JsonObject in, String key) {
        String value = Json.str(in, key);
        if (value == null || value.isBlank()) throw new ApiError(400, 401, "\"" + key + "\" must not be empty");
        return value;
    }

    // ---- accounts

    private static JsonObject user(JsonObject driver) {
        JsonObject user = new JsonObject();
        user.add("id", driver.get("id"));
        for (String key : new String[] {"email", "first_name", "last_name", "phone_number"}) user.addProperty(key, Json.str(driver, key));
        user.addProperty("is_phone_validated", Json.bool(driver, "is_phone_validated"));
        user.addProperty("current_territory", Json.str(driver, "current_territory"));
        return user;
    }

    private static JsonObject userReply(JsonObject driver) {
        JsonObject reply = new JsonObject();
        reply.add("user", user(driver));
        return reply;
    }

    private JsonObject login(JsonObject in) {
        JsonObject driver = driverByEmail(Json.str(in, "email"));
        if (driver == null || !Json.is(driver, "password", String.valueOf(Json.str(in, "password")))) {
            throw new ApiError(400, 401, "Wrong email or password");
        }
        String token = newToken();
        state.getAsJsonObject("tokens").add(token, driver.get("id"));
        JsonObject keys = new JsonObject();
        keys.addProperty("onesignal_app_id", Json.str(state, "onesignal_app_id"));
        JsonObject reply = new JsonObject();
        reply.addProperty("token", token);
        reply.add("user", user(driver));
        reply.add("api_keys", keys);
        return reply;
    }

    private JsonObject logout(String token) {
        state.getAsJsonObject("tokens").remove(token);
        return Json.message("You are signed out");
    }

    private JsonObject updateAccount(JsonObject driver, JsonObject in) {
        String email = required(in, "email").trim();
        if (!email.matches("[^@\\s]+@[^@\\s]+")) throw new ApiError(400, 401, "\"" + email + "\" is not an email address");
        JsonObject owner = driverByEmail(email);
        if (owner != null && owner != driver) throw new ApiError(400, 401, "Another account already uses " + email);
        driver.addProperty("first_name", required(in, "first_name").trim());
        driver.addProperty("last_name", required(in, "last_name").trim());
        driver.addProperty("email", email);
        return userReply(driver);
    }

    private JsonObject sendPhoneCode(JsonObject driver, JsonObject in) {
        String phone = normalizePhone(required(in, "phone_number"));
        if (!phone.matches("\\+\\d{6,15}")) throw new ApiError(400, 401, "\"" + Json.str(in, "phone_number") + "\" is not a phone number");
        JsonObject codes = state.getAsJsonObject("phone_codes");
        String key = driver.get("id").getAsString();
        JsonObject pending = codes.has(key) ? codes.getAsJsonObject(key) : null;
        long cooldown = 1000L * Json.intOr(state, "phone_code_cooldown_seconds", 5);
        if (pending != null && Json.is(pending, "phone_number", phone)
                && System.currentTimeMillis() - pending.get("sent_at").getAsLong() < cooldown) {
            throw new ApiError(400, 315, "A code was sent to " + phone + " a moment ago: wait a few seconds");
        }
        JsonObject code = new JsonObject();
        code.addProperty("phone_number", phone);
        code.addProperty("code", String.format("%04d", RANDOM.nextInt(10000)));
        code.addProperty("sent_at", System.currentTimeMillis());
        codes.add(key, code);
        System.out.println("[standin] SMS to " + phone + ": your code is " + Json.str(code, "code"));
        return Json.message("A code was sent to " + phone);
    }

    private JsonObject validatePhone(JsonObject driver, JsonObject in) {
        String phone = normalizePhone(Json.str(in, "phone_number"));
        JsonObject codes = state.getAsJsonObject("phone_codes");
        String key = driver.get("id").getAsString();
        JsonObject pending = codes.has(key) ? codes.getAsJsonObject(key) : null;
        if (pending == null || !Json.is(pending, "phone_number", phone) || !Json.is(pending, "code", String.valueOf(Json.str(in, "code")).trim())) {
            throw new ApiError(400, 401, "This code is wrong for " + phone);
        }
        codes.remove(key);
        driver.addProperty("phone_number", phone);
        driver.addProperty("is_phone_validated", true);
        return userReply(driver);
    }

    private static void checkNewPassword(String password, String confirmation) {
        if (password == null || password.isBlank()) throw new ApiError(400, 401, "The new password must not be empty");
        if (!password.equals(confirmation)) throw new ApiError(400, 401, "The two passwords differ");
    }

    private JsonObject changePassword(JsonObject driver, JsonObject in) {
        if (!Json.is(driver, "password", String.valueOf(Json.str(in, "current_password")))) {
            throw new ApiError(400, 401, "The current password is wrong");
        }
        checkNewPassword(Json.str(in, "new_password"), Json.str(in, "new_password_confirmation"));
        driver.addProperty("password", Json.str(in, "new_password"));
        return Json.message("Your password was changed");
    }

    private JsonObject lostPassword(JsonObject in) {
        JsonObject driver = driverByEmail(required(in, "email"));
        if (driver == null) throw new ApiError(404, 401, "No account uses " + Json.str(in, "email"));
        JsonObject reset = new JsonObject();
        reset.addProperty("token", newToken());
        reset.add("driver_id", driver.get("id"));
        reset.addProperty("email", Json.str(driver, "email"));
        Json.array(state, "reset_tokens").add(reset);
        System.out.println("[standin] Email to " + Json.str(driver, "email") + ": https://reset.driverapp.example/" + Json.str(reset, "token"));
        return Json.message("An email to reset your password was sent to " + Json.str(driver, "email"));
    }

    private JsonObject resetPassword(JsonObject in) {
        JsonArray resets = Json.array(state, "reset_tokens");
        for (int i = 0; i < resets.size(); i++) {
            JsonObject reset = resets.get(i).getAsJsonObject();
            if (!Json.is(reset, "token", String.valueOf(Json.str(in, "token")))) continue;
            checkNewPassword(Json.str(in, "password"), Json.str(in, "password_confirmation"));
            resets.remove(i);
            driver(reset.get("driver_id").getAsInt()).addProperty("password", Json.str(in, "password"));
            return Json.message("Your password was changed: you can sign in");
        }
        throw new ApiError(400, 401, "This reset link is invalid or was already used");
    }

    private JsonObject permanenceContact() {
        JsonObject reply = new JsonObject();
        reply.addProperty("phone_number", Json.str(state, "permanence_phone"));
        return reply;
    }

    /** Standalone run: StandInServer <keystore.p12> <its password> <data.json> [port, default 443]. */
    public static void main(String[] args) throws Exception {
        if (args.length < 3) {
            System.err.println("usage: java standin.StandInServer <keystore.p12> <password> <data.json> [port]");
            System.exit(2);
        }
        char[] password = args[1].toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Path.of(args[0]))) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        int port = args.length > 3 ? Integer.parseInt(args[3]) : 443;
        StandInServer standIn = new StandInServer(Path.of(args[2]));
        standIn.start(new InetSocketAddress(port), tls);
        System.out.println("Stand-in back-end listening on port " + port + " (all interfaces), for https://start."
                + standIn.societyId() + ".driverapp.example" + (port == 443 ? "" : ":" + port));
    }
}
