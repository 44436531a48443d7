// Stand-in for the app's backend, for tests and the start command: a plain Twitter sign-in and
// status-update stand-in under /twitter/ for twitter4j 4.0.7 (OAuth 1.0a request token, authorize
// page, access token; statuses/update(_with_media) and media/upload), recording what is posted.
package com.ellenix.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class TwitterStandIn {
    private static final long USER_ID = 4242;
    private static final String SCREEN_NAME = "standin_user";
    private static final String NAME = "Stand-in User";

    final List<String> texts = new ArrayList<>();
    final List<Boolean> withMedia = new ArrayList<>();
    /** request token -> {secret, callback, verifier} */
    private final Map<String, String[]> requestTokens = new HashMap<>();
    private final Map<String, String> accessTokens = new HashMap<>();
    private final Set<Long> media = new HashSet<>();
    private final SecureRandom random = new SecureRandom();
    private long nextStatus = 1_100_000_000_000_000_000L;
    private long nextMedia = 7_100_000_000_000_000_000L;

    private String token() {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            s.append(Character.forDigit(random.nextInt(36), 36));
        }
        return s.toString();
    }

    BackendServer.Reply handle(BackendServer.Request r, String p) {
        Map<String, String> oauth = oauthHeader(r.header("Authorization"));
        if (p.equals("oauth/authorize") && r.is("GET")) {
            return authorize(r.query("oauth_token"));
        }
        if (!r.is("POST")) {
            return apiError(404, 34, "Sorry, that page does not exist.");
        }
        // Only the presence of oauth_consumer_key is checked here, so any consumer key is accepted
        // and the OAuth signature is never verified, unlike Twitter, which rejects a request whose
        // signature does not match the consumer and token secrets.
        if (oauth.get("oauth_consumer_key") == null) {
            return BackendServer.Reply.text(401, "text/plain", "Failed to validate oauth signature and token");
        }
        Map<String, Part> form = form(r);
        switch (p) {
            case "oauth/request_token": {
                String callback = value(form, oauth, "oauth_callback");
                String[] t = {token(), callback == null ? "oob" : callback, null};
                String key = token();
                requestTokens.put(key, t);
                return formReply("oauth_token=" + key + "&oauth_token_secret=" + t[0] + "&oauth_callback_confirmed=true");
            }
            case "oauth/access_token": {
                String[] t = requestTokens.get(oauth.get("oauth_token"));
                String verifier = value(form, oauth, "oauth_verifier");
                if (t == null || t[2] == null || !t[2].equals(verifier)) {
                    return BackendServer.Reply.text(401, "text/plain", "Invalid request token or verifier");
                }
                requestTokens.remove(oauth.get("oauth_token"));
                String key = USER_ID + "-" + token();
                String secret = token();
                accessTokens.put(key, secret);
                return formReply("oauth_token=" + key + "&oauth_token_secret=" + secret + "&user_id=" + USER_ID
                        + "&screen_name=" + SCREEN_NAME);
            }
            case "1.1/statuses/update.json":
            case "1.1/statuses/update_with_media.json":
            case "1.1/media/upload.json":
                break;
            default:
                return apiError(404, 34, "Sorry, that page does not exist.");
        }
        if (!accessTokens.containsKey(oauth.get("oauth_token"))) {
            return apiError(401, 89, "Invalid or expired token.");
        }
        if (p.equals("1.1/media/upload.json")) {
            Part m = form.get("media");
            if (m == null || !m.file) {
                return apiError(400, 38, "media parameter is missing.");
            }
            long id = nextMedia++;
            media.add(id);
            JsonObject o = new JsonObject();
            o.addProperty("media_id", id);
            o.addProperty("media_id_string", String.valueOf(id));
            o.addProperty("size", m.size);
            return BackendServer.Reply.json(200, o);
        }
        Part status = form.get("status");
        if (status == null || status.text.isBlank()) {
            return apiError(403, 170, "Missing required parameter: status.");
        }
        boolean image;
        if (p.endsWith("update_with_media.json")) {
            Part m = form.get("media[]");
            if (m == null || !m.file) {
                return apiError(403, 38, "media parameter is missing.");
            }
            image = true;
        } else {
            image = false;
            Part ids = form.get("media_ids");
            for (String id : ids == null || ids.text.isBlank() ? new String[0] : ids.text.split(",")) {
                try {
                    if (!media.contains(Long.parseLong(id.trim()))) {
                        throw new NumberFormatException();
                    }
                } catch (NumberFormatException e) {
                    return apiError(400, 44, "media_ids parameter is invalid.");
                }
                image = true;
            }
        }
        // The text is recorded without Twitter's content checks, so an over-long status or a
        // repeat of an earlier one is accepted here, whereas Twitter answers such a post with an
        // error.
        texts.add(status.text);
        withMedia.add(image);
        return BackendServer.Reply.json(200, statusJson(nextStatus++, status.text));
    }

    private static JsonObject statusJson(long id, String text) {
        SimpleDateFormat f = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        JsonObject user = new JsonObject();
        user.addProperty("id", USER_ID);
        user.addProperty("id_str", String.valueOf(USER_ID));
        user.addProperty("name", NAME);
        user.addProperty("screen_name", SCREEN_NAME);
        JsonObject s = new JsonObject();
        s.addProperty("id", id);
        s.addProperty("id_str", String.valueOf(id));
        s.addProperty("text", text);
        s.addProperty("created_at", f.format(new Date()));
        s.add("user", user);
        return s;
    }

    /** The page twitter4j's RequestToken.getAuthorizationURL() opens: a link back to the callback. */
    private BackendServer.Reply authorize(String requestToken) {
        String[] t = requestToken == null ? null : requestTokens.get(requestToken);
        if (t == null) {
            return BackendServer.Reply.text(401, "text/html; charset=utf-8",
                    "<html><body><p>This sign-in link is not valid any more.</p></body></html>");
        }
        // No sign-in or approval step comes first: opening the page issues the verifier at once,
        // whereas Twitter has the user log in and approve the app before any verifier exists.
        if (t[2] == null) {
            t[2] = token();
        }
        String body;
        if (t[1].equals("oob")) {
            body = "<p>Your PIN: <b id=\"pin\">" + t[2] + "</b></p>";
        } else {
            String back = t[1] + (t[1].contains("?") ? "&" : "?");
            String link = back + "oauth_token=" + requestToken + "&oauth_verifier=" + t[2];
            body = "<p>Allow the app to use your account @" + SCREEN_NAME + "?</p><p><a id=\"allow\" href=\""
                    + link.replace("&", "&amp;").replace("\"", "&quot;") + "\">Authorize app</a></p><p><a id=\"deny\" href=\""
                    + (back + "denied=" + requestToken).replace("&", "&amp;").replace("\"", "&quot;") + "\">Cancel</a></p>";
        }
        return BackendServer.Reply.text(200, "text/html; charset=utf-8", "<html><body>" + body + "</body></html>");
    }

    private static BackendServer.Reply formReply(String s) {
        return BackendServer.Reply.text(200, "application/x-www-form-urlencoded", s);
    }

    private static BackendServer.Reply apiError(int code, int twitterCode, String message) {
        JsonObject e = new JsonObject();
        e.addProperty("code", twitterCode);
        e.addProperty("message", message);
        JsonArray errors = new JsonArray();
        errors.add(e);
        JsonObject o = new JsonObject();
        o.add("errors", errors);
        return BackendServer.Reply.json(code, o);
    }

    /** An OAuth parameter from the body (where twitter4j puts oauth_callback/oauth_verifier) or the header. */
    private static String value(Map<String, Part> form, Map<String, String> oauth, String key) {
        Part p = form.get(key);
        return p != null ? p.text : oauth.get(key);
    }

    /** Parameters of an "Authorization: OAuth k="v", ..." header, percent-decoded. */
    private static Map<String, String> oauthHeader(String header) {
        Map<String, String> out = new HashMap<>();
        if (header == null || !header.regionMatches(true, 0, "OAuth ", 0, 6)) {
            return out;
        }
        for (String item : header.substring(6).split(",")) {
            int eq = item.indexOf('=');
            if (eq > 0) {
                String v = item.substring(eq + 1).trim().replaceAll("^\"|\"$", "");
                out.put(item.substring(0, eq).trim(), BackendServer.Request.decode(v.replace("+", "%2B")));
            }
        }
        return out;
    }

    private static final class Part {
        final String text;
        final boolean file;
        final int size;

        Part(String text, boolean file, int size) {
            this.text = text;
            this.file = file;
            this.size = size;
        }
    }

    /** Form fields of a url-encoded or multipart/form-data body. */
    private static Map<String, Part> form(BackendServer.Request r) {
        Map<String, Part> out = new HashMap<>();
        String type = r.header("Content-Type") == null ? "" : r.header("Content-Type");
        int b = type.indexOf("boundary=");
        if (!type.startsWith("multipart/form-data") || b < 0) {
            Map<String, String> fields = new HashMap<>();
            BackendServer.Request.parseForm(new String(r.body, StandardCharsets.UTF_8), fields);
            fields.forEach((k, v) -> out.put(k, new Part(v, false, v.length())));
            return out;
        }
        String boundary = "--" + type.substring(b + 9).replace("\"", "").trim();
        String raw = new String(r.body, StandardCharsets.ISO_8859_1); // one char per byte
        for (String part : raw.split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String content = part.substring(split + 4).replaceFirst("\r\n$", "");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (name.find()) {
                boolean file = head.contains("filename=");
                byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
                out.put(name.group(1), new Part(file ? "" : new String(bytes, StandardCharsets.UTF_8), file, bytes.length));
            }
        }
        return out;
    }
}
