// Stand-in for the app's backend, for tests and the start command: the public side of the data
// (banners, restaurant search and details, categories, menus and dishes, coupons and their codes,
// the reverse geocoder), answered from data.json in the shapes the app reads.
package com.ellenix.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Catalog {
    static final double KM_PER_MILE = 1.609344;
    private static final Pattern HOURS = Pattern.compile(
            "(Everyday|[A-Z][a-z]+day)(?:\\s+\\S+\\s+([A-Z][a-z]+day))?\\s+(\\d{1,2}):(\\d{2})\\s*-\\s*(\\d{1,2}):(\\d{2})");

    private final JsonObject data;
    private final long loadedAt = System.currentTimeMillis() / 1000;
    private final Map<Integer, JsonObject> restaurants = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> locationOwner = new HashMap<>();
    private final Map<Integer, JsonObject> dishOwner = new HashMap<>();
    private final Map<Integer, JsonObject> coupons = new LinkedHashMap<>();
    private final Map<Integer, Map<String, String>> codes = new HashMap<>();
    private final Set<String> images = new HashSet<>();
    private final Set<Integer> categoryIds = new HashSet<>();
    private final SecureRandom random = new SecureRandom();

    Catalog(JsonObject data, String imagePrefix) {
        this.data = data;
        collectImages(data, imagePrefix);
        for (JsonElement c : Json.array(data, "categories")) {
            categoryIds.add(Json.integer(c.getAsJsonObject(), "id", 0));
        }
        for (JsonElement e : Json.array(data, "restaurants")) {
            JsonObject r = e.getAsJsonObject();
            restaurants.put(Json.integer(r, "id", 0), r);
            for (JsonElement l : Json.array(r, "locations")) {
                locationOwner.put(Json.integer(l.getAsJsonObject(), "id", 0), r);
            }
            for (JsonElement d : Json.array(r, "dishes")) {
                normaliseDish(d.getAsJsonObject());
                dishOwner.put(Json.integer(d.getAsJsonObject(), "id", 0), r);
            }
            for (JsonElement v : Json.array(r, "yelp_reviews")) {
                dated(v.getAsJsonObject(), "days_ago", "time_created", -1);
            }
        }
        for (JsonElement e : Json.array(data, "coupons")) {
            JsonObject c = e.getAsJsonObject();
            dated(c, "start_in_days", "start_date", 1);
            dated(c, "expires_in_days", "expired_date", 1);
            coupons.put(Json.integer(c, "id", 0), c);
        }
        for (JsonElement b : Json.array(data, "banners")) {
            dated(b.getAsJsonObject(), "days_ago", "order_date", -1);
        }
    }

    private void collectImages(JsonElement e, String prefix) {
        if (e.isJsonObject()) {
            e.getAsJsonObject().entrySet().forEach(m -> collectImages(m.getValue(), prefix));
        } else if (e.isJsonArray()) {
            e.getAsJsonArray().forEach(x -> collectImages(x, prefix));
        } else if (e.isJsonPrimitive() && e.getAsString().startsWith(prefix)) {
            images.add(e.getAsString());
        }
    }

    /** Turns a day offset of the data into epoch seconds from the server's start. */
    private void dated(JsonObject o, String daysKey, String secondsKey, int sign) {
        if (o.has(daysKey)) {
            o.addProperty(secondsKey, loadedAt + sign * Math.round(Json.number(o, daysKey, 0) * 86400));
            o.remove(daysKey);
        }
    }

    /** Fills in what the dish detail reply always carries (empty arrays, null promotion/tax). */
    private void normaliseDish(JsonObject d) {
        for (String k : new String[] {"images", "extras", "instances", "tags"}) {
            if (!d.has(k)) {
                d.add(k, new JsonArray());
            }
        }
        for (String k : new String[] {"description", "calories", "instances_label"}) {
            if (!d.has(k)) {
                d.addProperty(k, "");
            }
        }
        if (!d.has("tax")) {
            d.add("tax", JsonNull.INSTANCE);
        }
        for (JsonElement i : Json.array(d, "instances")) {
            JsonObject inst = i.getAsJsonObject();
            if (!inst.has("description")) {
                inst.addProperty("description", "");
            }
            if (!inst.has("id_extras")) {
                inst.add("id_extras", new JsonArray());
            }
            JsonObject promo = Json.object(inst, "promotion");
            if (promo == null) {
                inst.add("promotion", JsonNull.INSTANCE);
            } else {
                dated(promo, "days_left", "expiration_date", 1);
            }
        }
        for (JsonElement x : Json.array(d, "extras")) {
            for (JsonElement o : Json.array(x.getAsJsonObject(), "options")) {
                if (!o.getAsJsonObject().has("option_instances")) {
                    o.getAsJsonObject().add("option_instances", new JsonArray());
                }
            }
        }
    }

    // ---- lookups used by the orders side

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    boolean hasImage(String url) {
        return images.contains(url);
    }

    JsonObject restaurant(String idText) {
        int id = Json.integer(new JsonPrimitive(idText == null ? "" : idText), -1);
        return restaurants.get(id);
    }

    JsonObject restaurantOfLocation(int locationId) {
        return locationOwner.get(locationId);
    }

    static JsonObject location(JsonObject restaurant, int locationId) {
        for (JsonElement l : Json.array(restaurant, "locations")) {
            if (Json.integer(l.getAsJsonObject(), "id", 0) == locationId) {
                return l.getAsJsonObject();
            }
        }
        return null;
    }

    JsonObject coupon(int id) {
        return coupons.get(id);
    }

    /** A dish of the restaurant that is still sold, or null. */
    static JsonObject dish(JsonObject restaurant, int dishId) {
        for (JsonElement d : Json.array(restaurant, "dishes")) {
            JsonObject dish = d.getAsJsonObject();
            if (Json.integer(dish, "id", 0) == dishId) {
                return sold(dish) ? dish : null;
            }
        }
        return null;
    }

    private static boolean sold(JsonObject dish) {
        return !dish.has("sold") || Json.flag(dish, "sold");
    }

    void setSold(int dishId, boolean sold) {
        JsonObject r = dishOwner.get(dishId);
        JsonObject d = r == null ? null : byId(Json.array(r, "dishes"), dishId);
        if (d != null) {
            d.addProperty("sold", sold);
        }
    }

    static JsonObject byId(JsonArray items, int id) {
        for (JsonElement e : items) {
            if (Json.integer(e.getAsJsonObject(), "id", Integer.MIN_VALUE) == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static JsonObject defaultInstance(JsonObject dish) {
        JsonArray instances = Json.array(dish, "instances");
        JsonObject chosen = byId(instances, Json.integer(dish, "id_instance_default", Integer.MIN_VALUE));
        return chosen != null || instances.isEmpty() ? chosen : instances.get(0).getAsJsonObject();
    }

    /** The instance's price now: its promotion price while the promotion runs. */
    static double instancePrice(JsonObject instance) {
        JsonObject promo = Json.object(instance, "promotion");
        if (promo != null && Json.number(promo, "expiration_date", 0) > now()) {
            return Json.number(promo, "price", 0);
        }
        return Json.number(instance, "price", 0);
    }

    private static boolean promotionRunning(JsonObject dish) {
        for (JsonElement i : Json.array(dish, "instances")) {
            JsonObject promo = Json.object(i.getAsJsonObject(), "promotion");
            if (promo != null && Json.number(promo, "expiration_date", 0) > now()) {
                return true;
            }
        }
        return false;
    }

    /** Opening now (JVM time zone) by the location's working hours; a "closed" location never is. */
    static boolean isOpen(JsonObject location) {
        if (Json.flag(location, "closed")) {
            return false;
        }
        JsonArray hours = Json.array(location, "working_hours");
        LocalDateTime t = LocalDateTime.now();
        int minute = t.getHour() * 60 + t.getMinute();
        for (JsonElement line : hours) {
            Matcher m = HOURS.matcher(line.getAsString().trim());
            if (!m.matches()) {
                continue;
            }
            int open = Integer.parseInt(m.group(3)) * 60 + Integer.parseInt(m.group(4));
            int close = Integer.parseInt(m.group(5)) * 60 + Integer.parseInt(m.group(6));
            close = close == 0 ? 24 * 60 : close;
            if (close > open) {
                if (covers(m, t.getDayOfWeek()) && minute >= open && minute < close) {
                    return true;
                }
            } else if ((covers(m, t.getDayOfWeek()) && minute >= open)
                    || (covers(m, t.getDayOfWeek().minus(1)) && minute < close)) {
                return true;
            }
        }
        return hours.isEmpty();
    }

    private static boolean covers(Matcher m, DayOfWeek day) {
        if (m.group(1).equals("Everyday")) {
            return true;
        }
        int from = DayOfWeek.valueOf(m.group(1).toUpperCase(Locale.ROOT)).getValue();
        int to = m.group(2) == null ? from : DayOfWeek.valueOf(m.group(2).toUpperCase(Locale.ROOT)).getValue();
        int d = day.getValue();
        return from <= to ? d >= from && d <= to : d >= from || d <= to;
    }

    static double km(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * 6371.0088 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    private static double kmTo(JsonObject location, double lat, double lng) {
        return km(lat, lng, Json.number(location, "lat", 0), Json.number(location, "long", 0));
    }

    private static double parse(String s, double def) {
        try {
            return s == null || s.isBlank() ? def : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    // ---- banners, categories

    JsonObject banners() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : Json.array(data, "banners")) {
            JsonObject b = e.getAsJsonObject();
            JsonObject out = Json.copy(b, new JsonObject(), "id", "image", "order_date", "type", "title");
            if (b.has("restaurant_id")) {
                JsonObject r = restaurants.get(Json.integer(b, "restaurant_id", -1));
                if (r == null) {
                    continue;
                }
                out.add("restaurant_id", r.get("id"));
                out.add("restaurant_name", r.get("name"));
            }
            list.add(out);
        }
        list.sort(Comparator.comparingDouble((JsonObject b) -> -Json.number(b, "order_date", 0)));
        JsonObject reply = Json.ok();
        JsonArray result = new JsonArray();
        list.forEach(result::add);
        reply.add("result", result);
        return reply;
    }

    JsonObject categories() {
        JsonObject reply = Json.ok();
        reply.add("result", Json.array(data, "categories").deepCopy());
        return reply;
    }

    // ---- restaurant search: one row per location within the radius, nearest first

    JsonObject search(JsonObject q) {
        JsonObject at = Json.object(q, "user_location");
        double lat = Json.number(at, "lat", Double.NaN), lng = Json.number(at, "long", Double.NaN);
        if (Double.isNaN(lat) || Double.isNaN(lng)) {
            return Json.error("user_location with lat and long is required");
        }
        double radius = Json.number(q, "radius", Double.MAX_VALUE);
        int start = Math.max(0, Json.integer(q, "start_index", 0));
        int limit = Json.integer(q, "limit", 10);
        limit = limit > 0 ? limit : 10;
        boolean delivery = Json.integer(q, "can_delivery", 0) == 1;
        boolean ordering = Json.integer(q, "can_order", 0) == 1;
        String keyword = Json.text(q, "keyword", "").trim().toLowerCase(Locale.ROOT);
        Set<Integer> wanted = new HashSet<>();
        for (JsonElement c : Json.array(q, "category")) {
            wanted.add(Json.integer(c, -1));
        }
        if (wanted.containsAll(categoryIds)) {
            wanted.clear(); // every category checked: no category filter
        }
        String device = Json.text(q, "device_uuid", "");

        List<Object[]> rows = new ArrayList<>(); // {distance km, restaurant, location}
        for (JsonObject r : restaurants.values()) {
            if ((delivery && Json.integer(r, "can_deliver", 0) != 1) || (ordering && Json.integer(r, "can_order", 0) != 1)
                    || (!keyword.isEmpty() && !matches(r, keyword)) || (!wanted.isEmpty() && !inCategories(r, wanted))) {
                continue;
            }
            for (JsonElement l : Json.array(r, "locations")) {
                double d = kmTo(l.getAsJsonObject(), lat, lng);
                if (d <= radius) {
                    rows.add(new Object[] {d, r, l.getAsJsonObject()});
                }
            }
        }
        rows.sort(Comparator.comparingDouble((Object[] row) -> (Double) row[0])
                .thenComparingInt(row -> Json.integer((JsonObject) row[2], "id", 0)));
        JsonArray result = new JsonArray();
        for (int i = start; i < Math.min(rows.size(), start + limit); i++) {
            Object[] row = rows.get(i);
            result.add(searchRow((JsonObject) row[1], (JsonObject) row[2], (Double) row[0], device));
        }
        JsonObject reply = Json.ok();
        reply.addProperty("total_result", rows.size());
        reply.add("result", result);
        return reply;
    }

    private boolean matches(JsonObject r, String keyword) {
        StringBuilder text = new StringBuilder(Json.text(r, "name", ""));
        Json.array(r, "tags").forEach(t -> text.append('\n').append(t.getAsString()));
        for (JsonElement c : Json.array(r, "categories")) {
            JsonObject cat = byId(Json.array(data, "categories"), Json.integer(c, -1));
            if (cat != null) {
                text.append('\n').append(Json.text(cat, "name", ""));
            }
        }
        return text.toString().toLowerCase(Locale.ROOT).contains(keyword);
    }

    private static boolean inCategories(JsonObject r, Set<Integer> wanted) {
        for (JsonElement c : Json.array(r, "categories")) {
            if (wanted.contains(Json.integer(c, -1))) {
                return true;
            }
        }
        return false;
    }

    private JsonObject searchRow(JsonObject r, JsonObject l, double km, String device) {
        JsonObject row = new JsonObject();
        row.add("id", r.get("id"));
        row.add("location_id", l.get("id"));
        row.add("name", r.get("name"));
        row.add("phone_number", l.get("phone"));
        Json.copy(l, row, "address", "city", "state", "zipcode", "country", "lat");
        row.add("lon", l.get("long"));
        row.addProperty("distance", Json.round2(km / KM_PER_MILE));
        row.add("thumb", r.get("thumb"));
        int dishes = 0, promotions = 0;
        for (JsonElement d : Json.array(r, "dishes")) {
            if (sold(d.getAsJsonObject())) {
                dishes++;
                promotions += promotionRunning(d.getAsJsonObject()) ? 1 : 0;
            }
        }
        row.addProperty("total_dishes", dishes);
        row.addProperty("promotion", promotions);
        Json.copy(r, row, "can_deliver", "can_order", "can_pickup", "yelp_rating", "yelp_reviews_count", "merchant_type");
        row.addProperty("coupon", couponsFor(r, Json.integer(l, "id", 0), device).size());
        row.addProperty("is_opening", isOpen(l));
        return row;
    }

    // ---- restaurant detail (common_info or not: the same full object)

    JsonObject restaurantDetail(String idText) {
        JsonObject r = restaurant(idText);
        if (r == null) {
            return Json.error("Restaurant not found");
        }
        JsonObject out = Json.copy(r, new JsonObject(), "id", "name", "short_name", "merchant_type", "tags",
                "can_deliver", "can_order", "can_pickup", "delivery_fee", "min_delivery_fee", "tax", "currency");
        JsonArray locations = new JsonArray();
        for (JsonElement l : Json.array(r, "locations")) {
            locations.add(locationJson(r, l.getAsJsonObject(), true));
        }
        JsonObject main = locations.get(0).getAsJsonObject();
        Json.copy(main, out, "address", "city", "state", "zipcode", "country", "lat", "long");
        out.add("phone_number", main.get("phone"));
        out.add("small_thumb", r.get("thumb"));
        out.add("locations", locations);
        Json.copy(r, out, "yelp_id", "yelp_rating", "yelp_reviews_count", "description", "images", "yelp_url", "yelp_mobile_url");
        out.add("yelp_reviews", Json.array(r, "yelp_reviews").deepCopy());
        JsonObject reply = Json.ok();
        reply.add("result", out);
        return reply;
    }

    /** A location as the detail, order and re-order replies give it. */
    static JsonObject locationJson(JsonObject r, JsonObject l, boolean withHours) {
        JsonObject out = Json.copy(l, new JsonObject(), "id", "name", "phone", "address", "city", "state", "zipcode",
                "country", "lat", "long");
        out.add("restaurant_id", r.get("id"));
        if (withHours) {
            out.add("checkout_pay", l.get("checkout_pay"));
            out.addProperty("is_opening", isOpen(l));
            out.add("working_hours", Json.array(l, "working_hours").deepCopy());
        }
        return out;
    }

    // ---- dish list, dish detail

    JsonObject dishList(String restaurantId) {
        JsonObject r = restaurant(restaurantId);
        if (r == null) {
            return Json.error("Restaurant not found");
        }
        JsonArray result = new JsonArray();
        for (JsonElement e : Json.array(r, "dishes")) {
            JsonObject d = e.getAsJsonObject();
            if (!sold(d)) {
                continue;
            }
            JsonObject row = Json.copy(d, new JsonObject(), "id", "name", "description", "small_thumb", "tags");
            JsonObject inst = defaultInstance(d);
            row.add("price", inst == null ? JsonNull.INSTANCE : inst.get("price"));
            row.add("promotion", inst == null ? JsonNull.INSTANCE : inst.get("promotion").deepCopy());
            result.add(row);
        }
        JsonObject reply = Json.ok();
        reply.add("result", result);
        reply.add("tags_order", Json.array(r, "tags_order").deepCopy());
        Json.copy(r, reply, "currency", "tax", "delivery_fee", "min_delivery_fee");
        return reply;
    }

    JsonObject dishDetail(String idText) {
        int id = Json.integer(new JsonPrimitive(idText), -1);
        JsonObject d = dishOwner.containsKey(id) ? dish(dishOwner.get(id), id) : null;
        if (d == null) {
            return Json.error("This dish is not available");
        }
        JsonObject reply = Json.ok();
        reply.add("result", dishJson(d));
        return reply;
    }

    /** The dish detail object (also the element of the re-order reply). */
    JsonObject dishJson(JsonObject d) {
        JsonObject out = d.deepCopy();
        out.remove("sold");
        JsonObject r = dishOwner.get(Json.integer(d, "id", 0));
        out.add("restaurant_id", r.get("id"));
        out.add("currency", r.get("currency"));
        out.addProperty("id_instance_default", Json.text(d, "id_instance_default", ""));
        return out;
    }

    // ---- coupons

    boolean couponValid(JsonObject c) {
        long t = now();
        return Json.number(c, "start_date", 0) <= t && t <= Json.number(c, "expired_date", 0);
    }

    private boolean available(JsonObject c, String device) {
        int limit = Json.integer(c, "limit", 0);
        Map<String, String> given = codes.getOrDefault(Json.integer(c, "id", 0), Map.of());
        return couponValid(c) && (limit <= 0 || given.size() < limit || given.containsKey(device));
    }

    /** Coupons of the restaurant valid now for the location (location id < 0: any location). */
    private List<JsonObject> couponsFor(JsonObject r, int locationId, String device) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : coupons.values()) {
            int at = Json.integer(c, "location_id", 0);
            if (Json.integer(c, "restaurant_id", -1) == Json.integer(r, "id", 0)
                    && (at == 0 || locationId < 0 || at == locationId) && available(c, device)) {
                list.add(c);
            }
        }
        return list;
    }

    private JsonObject couponJson(JsonObject c) {
        JsonObject out = Json.copy(c, new JsonObject(), "id", "name", "term", "images", "background_color", "text_color",
                "limit", "discount", "discount_type", "start_date", "expired_date", "applicable", "minimum", "location_id");
        JsonObject r = restaurants.get(Json.integer(c, "restaurant_id", -1));
        out.addProperty("restaurant_id", Json.text(c, "restaurant_id", ""));
        out.add("restaurant_name", r.get("name"));
        out.add("currency", r.get("currency"));
        return out;
    }

    JsonObject restaurantCoupons(String restaurantId, String locationId, String device) {
        JsonObject r = restaurant(restaurantId);
        if (r == null) {
            return Json.error("Restaurant not found");
        }
        JsonArray result = new JsonArray();
        couponsFor(r, (int) parse(locationId, -1), device == null ? "" : device).forEach(c -> result.add(couponJson(c)));
        JsonObject reply = Json.ok();
        reply.add("result", result);
        return reply;
    }

    JsonObject searchCoupons(String latText, String lonText, String distanceText, String limitText,
            String offsetText, String device) {
        double lat = parse(latText, Double.NaN), lng = parse(lonText, Double.NaN);
        if (Double.isNaN(lat) || Double.isNaN(lng)) {
            return Json.error("lat and lon are required");
        }
        double within = parse(distanceText, Double.MAX_VALUE);
        int limit = (int) parse(limitText, 20), offset = Math.max(0, (int) parse(offsetText, 0));
        List<Object[]> found = new ArrayList<>(); // {distance km, coupon}
        for (JsonObject c : coupons.values()) {
            JsonObject r = restaurants.get(Json.integer(c, "restaurant_id", -1));
            if (r == null || !available(c, device == null ? "" : device)) {
                continue;
            }
            double best = Double.MAX_VALUE;
            int at = Json.integer(c, "location_id", 0);
            for (JsonElement l : Json.array(r, "locations")) {
                if (at == 0 || Json.integer(l.getAsJsonObject(), "id", 0) == at) {
                    best = Math.min(best, kmTo(l.getAsJsonObject(), lat, lng));
                }
            }
            if (best <= within) {
                found.add(new Object[] {best, c});
            }
        }
        found.sort(Comparator.comparingDouble((Object[] f) -> (Double) f[0]));
        JsonArray result = new JsonArray();
        for (int i = offset; i < Math.min(found.size(), offset + Math.max(0, limit)); i++) {
            result.add(couponJson((JsonObject) found.get(i)[1]));
        }
        JsonObject reply = Json.ok();
        reply.addProperty("total_results", found.size());
        reply.add("result", result);
        return reply;
    }

    /** One promo code per coupon and device: the same one again on a repeated request. */
    JsonObject requestCode(String couponId, String device) {
        JsonObject c = coupons.get((int) parse(couponId, -1));
        if (c == null) {
            return Json.error("Coupon not found");
        }
        if (device == null || device.isBlank()) {
            return Json.error("device_uuid is required");
        }
        if (!couponValid(c)) {
            return Json.error("This coupon is not valid at this time");
        }
        Map<String, String> given = codes.computeIfAbsent(Json.integer(c, "id", 0), k -> new LinkedHashMap<>());
        String code = given.get(device);
        if (code == null) {
            int limit = Json.integer(c, "limit", 0);
            if (limit > 0 && given.size() >= limit) {
                return Json.error("All codes of this coupon have been given out");
            }
            String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
            StringBuilder b = new StringBuilder(Json.text(restaurants.get(Json.integer(c, "restaurant_id", -1)), "short_name", "C"))
                    .append(Json.integer(c, "id", 0)).append('-');
            for (int i = 0; i < 6; i++) {
                b.append(letters.charAt(random.nextInt(letters.length())));
            }
            code = b.toString();
            given.put(device, code);
        }
        JsonObject reply = Json.ok();
        reply.addProperty("code", code);
        return reply;
    }

    /** Whether the device holds a code of the coupon (a coupon in an order needs one). */
    boolean hasCode(int couponId, String device) {
        return codes.getOrDefault(couponId, Map.of()).containsKey(device);
    }

    // ---- reverse geocoder: the nearest known address within 50 km, in Google's reply shape

    JsonObject geocode(String latlng) {
        String[] parts = latlng == null ? new String[0] : latlng.split(",");
        double lat = parts.length == 2 ? parse(parts[0], Double.NaN) : Double.NaN;
        double lng = parts.length == 2 ? parse(parts[1], Double.NaN) : Double.NaN;
        JsonObject reply = new JsonObject();
        JsonArray results = new JsonArray();
        reply.add("results", results);
        if (Double.isNaN(lat) || Double.isNaN(lng)) {
            reply.addProperty("status", "INVALID_REQUEST");
            reply.addProperty("error_message", "Invalid request. Invalid 'latlng' parameter.");
            return reply;
        }
        JsonObject best = null;
        for (JsonElement e : Json.array(data, "addresses")) {
            JsonObject a = e.getAsJsonObject();
            if (best == null || km(lat, lng, Json.number(a, "lat", 0), Json.number(a, "lng", 0))
                    < km(lat, lng, Json.number(best, "lat", 0), Json.number(best, "lng", 0))) {
                best = a;
            }
        }
        if (best == null || km(lat, lng, Json.number(best, "lat", 0), Json.number(best, "lng", 0)) > 50) {
            // Like a real geocoder on open sea: nothing known near the point.
            reply.addProperty("status", "ZERO_RESULTS");
            return reply;
        }
        JsonArray components = new JsonArray();
        component(components, best, "street_number", "street_number", "street_number");
        component(components, best, "route", "route", "route");
        component(components, best, "city", "city", "locality", "political");
        component(components, best, "county", "county", "administrative_area_level_2", "political");
        component(components, best, "state", "state_code", "administrative_area_level_1", "political");
        component(components, best, "country", "country_code", "country", "political");
        component(components, best, "zipcode", "zipcode", "postal_code");
        JsonObject result = new JsonObject();
        result.add("address_components", components);
        result.addProperty("formatted_address", String.format(Locale.ROOT, "%s %s, %s, %s %s, %s",
                Json.text(best, "street_number", ""), Json.text(best, "route", ""), Json.text(best, "city", ""),
                Json.text(best, "state_code", ""), Json.text(best, "zipcode", ""), Json.text(best, "country_code", "")));
        JsonObject location = new JsonObject();
        location.add("lat", best.get("lat"));
        location.add("lng", best.get("lng"));
        JsonObject geometry = new JsonObject();
        geometry.add("location", location);
        geometry.addProperty("location_type", "ROOFTOP");
        result.add("geometry", geometry);
        JsonArray types = new JsonArray();
        types.add("street_address");
        result.add("types", types);
        results.add(result);
        reply.addProperty("status", "OK");
        return reply;
    }

    private static void component(JsonArray into, JsonObject a, String longKey, String shortKey, String... types) {
        JsonObject c = new JsonObject();
        c.add("long_name", a.get(longKey));
        c.add("short_name", a.get(shortKey));
        JsonArray t = new JsonArray();
        for (String type : types) {
            t.add(type);
        }
        c.add("types", t);
        into.add(c);
    }
}
