/*
 * Stand-in for the app's back-end: small helpers over Gson trees (lenient reads of request bodies and query
 * strings, copies for replies), the reply date format and the relative dates ("now+2h") of the data file.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import standin.StandInServer.ApiError;

final class Json {
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ");
    private static final Pattern RELATIVE = Pattern.compile("now((?:[+-]\\d+[smhd])*)");
    private static final Pattern OFFSET = Pattern.compile("([+-]\\d+)([smhd])");

    private Json() {
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /** A number, or a string holding one; null when missing or not a number. */
    static Integer integer(JsonObject o, String key) {
        return integer(o == null ? null : o.get(key));
    }

    static Integer integer(JsonElement e) {
        if (e == null || !e.isJsonPrimitive()) return null;
        try {
            return (int) Double.parseDouble(e.getAsString().trim());
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    static int intOr(JsonObject o, String key, int fallback) {
        Integer value = integer(o, key);
        return value == null ? fallback : value;
    }

    static boolean bool(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonPrimitive() && e.getAsBoolean();
    }

    static boolean is(JsonObject o, String key, String value) {
        return value.equals(str(o, key));
    }

    /** The array under key, created if missing (so that state lists can be appended to). */
    static JsonArray array(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) {
            o.add(key, e = new JsonArray());
        } else if (e.isJsonPrimitive()) { // a list sent as its text, e.g. "[1, 2]"
            try {
                e = JsonParser.parseString(e.getAsString());
            } catch (JsonParseException ex) {
                e = null;
            }
        }
        if (e == null || !e.isJsonArray()) throw new ApiError(400, 401, "\"" + key + "\" must be a list");
        return e.getAsJsonArray();
    }

    /** The objects of the array under key, themselves (not copies); a bare number stands for {"id": n}. */
    static List<JsonObject> objects(JsonObject o, String key) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : array(o, key)) {
            if (e.isJsonObject()) {
                list.add(e.getAsJsonObject());
            } else if (integer(e) != null) {
                JsonObject id = new JsonObject();
                id.addProperty("id", integer(e));
                list.add(id);
            }
        }
        return list;
    }

    static List<Integer> ints(JsonObject o, String key) {
        List<Integer> list = new ArrayList<>();
        for (JsonObject e : objects(o, key)) {
            Integer id = integer(e, "id");
            if (id != null) list.add(id);
        }
        return list;
    }

    static JsonObject copyWithout(JsonObject o, String... keys) {
        JsonObject copy = o.deepCopy();
        for (String key : keys) copy.remove(key);
        return copy;
    }

    static void putIfAbsent(JsonObject o, String key, JsonElement value) {
        if (!o.has(key)) o.add(key, value);
    }

    static JsonObject error(int code, String message) {
        JsonObject detail = new JsonObject();
        detail.addProperty("code", code);
        detail.addProperty("message", message);
        JsonObject error = new JsonObject();
        error.add("error", detail);
        return error;
    }

    static JsonObject message(String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("message", message);
        return reply;
    }

    static String date(Instant t) {
        return DATE.format(t.atZone(ZoneId.systemDefault()));
    }

    static Instant instant(String date) {
        return OffsetDateTime.parse(date, DATE).toInstant();
    }

    /** Replaces every string "now", "now+2h", "now-1d+30m" (units s, m, h, d) of the tree by its absolute date. */
    static void resolveRelativeDates(JsonElement e, Instant now) {
        if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            for (String key : new ArrayList<>(o.keySet())) {
                JsonElement date = relativeDate(o.get(key), now);
                if (date != null) o.add(key, date); else resolveRelativeDates(o.get(key), now);
            }
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) {
                JsonElement date = relativeDate(a.get(i), now);
                if (date != null) a.set(i, date); else resolveRelativeDates(a.get(i), now);
            }
        }
    }

    private static JsonElement relativeDate(JsonElement e, Instant now) {
        if (!e.isJsonPrimitive() || !e.getAsJsonPrimitive().isString()) return null;
        Matcher m = RELATIVE.matcher(e.getAsString().trim());
        if (!m.matches()) return null;
        Instant t = now.truncatedTo(ChronoUnit.SECONDS);
        for (Matcher offset = OFFSET.matcher(m.group(1)); offset.find(); ) {
            long n = Long.parseLong(offset.group(1).replace("+", ""));
            t = t.plus(switch (offset.group(2)) {
                case "s" -> Duration.ofSeconds(n);
                case "m" -> Duration.ofMinutes(n);
                case "h" -> Duration.ofHours(n);
                default -> Duration.ofDays(n);
            });
        }
        return new JsonPrimitive(date(t));
    }

    /** The last value of a query parameter; the query is split leniently (raw '&', '=' or bad escapes in others). */
    static String queryParam(String rawQuery, String name) {
        String value = null;
        if (rawQuery == null) return null;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (decode(eq < 0 ? pair : pair.substring(0, eq)).equals(name)) value = eq < 0 ? "" : decode(pair.substring(eq + 1));
        }
        return value;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }
}
