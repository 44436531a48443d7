// Stand-in for the app's backend, for tests and the start command: small JSON helpers (Gson trees)
// shared by the stand-in's endpoints.
package com.ellenix.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

final class Json {
    /** Nulls are written (the app tells a JSON null from a missing key in a few places). */
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private Json() {
    }

    static JsonObject parseObject(String text) {
        try {
            JsonElement e = JsonParser.parseString(text);
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (JsonParseException | IllegalStateException e) {
            return null;
        }
    }

    static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("status", "success");
        return o;
    }

    /** Application errors: status other than "success" and the text in error_msg (sent with HTTP 200). */
    static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "error");
        o.addProperty("error_msg", message);
        return o;
    }

    /** A number or a numeric string as an int; def when absent, null or not a whole number. */
    static int integer(JsonElement e, int def) {
        if (e == null || !e.isJsonPrimitive()) {
            return def;
        }
        try {
            double d = Double.parseDouble(e.getAsString().trim());
            return d == Math.rint(d) ? (int) d : def;
        } catch (NumberFormatException ex) {
            return def;
        }
    }

    static int integer(JsonObject o, String key, int def) {
        return o == null ? def : integer(o.get(key), def);
    }

    static double number(JsonObject o, String key, double def) {
        JsonElement e = o == null ? null : o.get(key);
        if (e == null || !e.isJsonPrimitive()) {
            return def;
        }
        try {
            return Double.parseDouble(e.getAsString().trim());
        } catch (NumberFormatException ex) {
            return def;
        }
    }

    static String text(JsonObject o, String key, String def) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || !e.isJsonPrimitive() ? def : e.getAsString();
    }

    static boolean flag(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonPrimitive() && "true".equalsIgnoreCase(e.getAsString());
    }

    static JsonArray array(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    static JsonObject object(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    static double round2(double v) {
        return Math.round(v * 100.0) / 100.0;
    }

    /** Copies the named members of from into to (absent ones are skipped). */
    static JsonObject copy(JsonObject from, JsonObject to, String... keys) {
        for (String k : keys) {
            if (from.has(k)) {
                to.add(k, from.get(k).deepCopy());
            }
        }
        return to;
    }
}
