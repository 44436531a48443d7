// Stand-in for the app's backend, for tests and the start command: devices and their credentials
// (HTTP Basic with user id and secret), nonces, orders stored per user with server-side totals,
// re-order, and the card-checkout billing stand-in (init/verify payment), kept in memory.
package com.ellenix.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class Accounts {
    private static final class User {
        final int id;
        final String secret;
        final String device;
        String pushId = "";
        final Set<String> nonces = new HashSet<>();

        User(int id, String secret, String device) {
            this.id = id;
            this.secret = secret;
            this.device = device;
        }
    }

    private final Catalog catalog;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> byDevice = new HashMap<>();
    private final Map<Integer, User> byId = new HashMap<>();
    private final Map<Integer, JsonObject> orders = new LinkedHashMap<>();
    private final Map<String, JsonObject> payments = new HashMap<>();
    /** Set by BackendServer.setPaymentApproved: verify_payment answers "Approved" only then. */
    volatile boolean paymentApproved;
    private int nextUser = 1001;
    private int nextOrder = 5001;

    Accounts(Catalog catalog) {
        this.catalog = catalog;
    }

    private String token(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }

    // ---- device register: one user per device_uuid, the same id and secret every time

    JsonObject register(JsonObject body) {
        String device = Json.text(body, "device_uuid", "").trim();
        if (device.isEmpty()) {
            return Json.error("device_uuid is required");
        }
        User u = byDevice.get(device);
        if (u == null) {
            u = new User(nextUser++, token(16), device);
            byDevice.put(device, u);
            byId.put(u.id, u);
        }
        String push = Json.text(body, "push_id", "");
        if (!push.isEmpty()) {
            u.pushId = push;
        }
        JsonObject result = new JsonObject();
        result.addProperty("id", u.id);
        result.addProperty("secret_code", u.secret);
        JsonObject reply = Json.ok();
        reply.add("result", result);
        return reply;
    }

    String pushId(int userId) {
        User u = byId.get(userId);
        return u == null ? "" : u.pushId;
    }

    void setStatus(int orderId, int status) {
        JsonObject o = orders.get(orderId);
        if (o == null) {
            throw new IllegalArgumentException("no order " + orderId);
        }
        o.addProperty("status", status);
    }

    private User authenticate(String header) {
        if (header == null || !header.regionMatches(true, 0, "Basic ", 0, 6)) {
            return null;
        }
        String pair;
        try {
            pair = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
        int colon = pair.indexOf(':');
        User u = colon < 0 ? null : byId.get(Json.integer(new JsonPrimitive(pair.substring(0, colon)), -1));
        return u != null && u.secret.equals(pair.substring(colon + 1)) ? u : null;
    }

    /** The endpoints behind Basic auth; null when the address is not one of them. */
    JsonObject handle(BackendServer.Request r, String p) {
        boolean get = r.is("GET") && (p.equals("api/order/list") || p.equals("api/order/nonce") || p.startsWith("api/order/detail/"));
        boolean post = r.is("POST") && List.of("api/order/submit", "api/order/reorder",
                "api/merchant/mercury/init_payment", "api/merchant/mercury/verify_payment").contains(p);
        if (!get && !post) {
            return null;
        }
        User u = authenticate(r.header("Authorization"));
        if (u == null) {
            return Json.error("Not authorized: register the device and send its user id and secret");
        }
        if (get) {
            return p.equals("api/order/list") ? orderList(u)
                    : p.equals("api/order/nonce") ? nonce(u) : orderDetail(u, p.substring("api/order/detail/".length()));
        }
        JsonObject body = r.json();
        if (body == null) {
            return Json.error("The request body is not a JSON object");
        }
        return switch (p) {
            case "api/order/submit" -> submit(u, r.header(BackendServer.NONCE_HEADER), body);
            case "api/order/reorder" -> reorder(body);
            case "api/merchant/mercury/init_payment" -> initPayment(u, body);
            default -> verifyPayment(u, body);
        };
    }

    // ---- nonce, submit

    private JsonObject nonce(User u) {
        String n = token(12);
        u.nonces.add(n);
        JsonObject reply = Json.ok();
        reply.addProperty("nonce", n);
        return reply;
    }

    private JsonObject submit(User u, String nonce, JsonObject b) {
        if (nonce == null || !u.nonces.remove(nonce)) {
            return Json.error("This order was already sent or its nonce is unknown");
        }
        if (b.has("user_id") && Json.integer(b, "user_id", -1) != u.id) {
            return Json.error("user_id does not match the credentials");
        }
        JsonObject r = catalog.restaurant(Json.text(b, "restaurant_id", ""));
        if (r == null) {
            return Json.error("Restaurant not found");
        }
        String name = Json.text(r, "name", "");
        JsonObject loc = Catalog.location(r, Json.integer(b, "location_id", -1));
        if (loc == null) {
            return Json.error("Restaurant location not found!");
        }
        if (Json.integer(r, "can_order", 0) != 1) {
            return Json.error(name + " does not take orders online");
        }
        if (!Catalog.isOpen(loc)) {
            return Json.error(name + " (" + Json.text(loc, "name", "") + ") is closed now");
        }
        String type = Json.text(b, "order_type", "");
        boolean deliver = type.equals("deliver");
        if (!deliver && !type.equals("pick_up")) {
            return Json.error("order_type must be pick_up or deliver");
        }
        if (deliver && Json.integer(r, "can_deliver", 0) != 1) {
            return Json.error(name + " does not deliver");
        }
        JsonObject info = Json.object(b, "order_info");
        if (info == null) {
            return Json.error("order_info is required");
        }
        if (deliver && Json.text(info, "address", "").isBlank()) {
            return Json.error("A delivery address is required");
        }
        JsonArray lines = Json.array(b, "dishes");
        if (lines.isEmpty()) {
            return Json.error("The order has no dishes");
        }
        double subtotal = 0, tax = 0;
        int count = 0;
        JsonArray stored = new JsonArray();
        for (JsonElement e : lines) {
            JsonObject line = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            Object priced = priceLine(r, line);
            if (priced instanceof String problem) {
                return Json.error(problem);
            }
            JsonObject out = (JsonObject) priced;
            double amount = Json.number(out, "amount", 0);
            double lineTotal = Json.number(out, "unit_price", 0) * amount;
            out.remove("unit_price");
            subtotal += lineTotal;
            tax += lineTotal * (out.get("tax").isJsonNull() ? Json.number(r, "tax", 0) : Json.number(out, "tax", 0)) / 100;
            count += (int) amount;
            stored.add(out);
        }
        double fee = deliver ? Json.number(r, "delivery_fee", 0) : 0;
        if (deliver && subtotal < Json.number(r, "min_delivery_fee", 0)) {
            return Json.error(String.format(Locale.US, "Delivery needs a subtotal of at least %.2f %s",
                    Json.number(r, "min_delivery_fee", 0), Json.text(r, "currency", "")));
        }
        double discount = 0, discountValue = 0;
        int discountType = 0;
        if (b.has("coupon_id")) {
            JsonObject c = catalog.coupon(Json.integer(b, "coupon_id", -1));
            String problem = c == null ? "Coupon not found" : couponProblem(c, u, r, loc, subtotal);
            if (problem != null) {
                return Json.error(problem);
            }
            discountValue = Json.number(c, "discount", 0);
            discountType = Json.integer(c, "discount_type", 0);
            discount = discountType == 0 ? Math.ceil(subtotal * discountValue - 1e-6) / 100 : discountValue;
        }
        boolean paid = false;
        for (JsonElement t : Json.array(b, "transactions")) {
            paid |= t.isJsonObject() && Json.integer(t.getAsJsonObject(), "transaction_status", 0) == 1;
        }
        JsonObject o = new JsonObject();
        int id = nextOrder++;
        o.addProperty("id", id);
        o.addProperty("user_id", u.id);
        o.add("restaurant_id", r.get("id"));
        o.add("location_id", loc.get("id"));
        o.addProperty("status", 0);
        o.addProperty("order_code", Json.text(r, "short_name", "ORD") + "-" + id);
        o.addProperty("order_date", Catalog.now());
        o.addProperty("order_type", type);
        o.addProperty("discount", discountValue);
        o.addProperty("discount_type", discountType);
        o.addProperty("total_price", Json.round2(subtotal - discount + Json.round2(tax) + fee));
        o.addProperty("total_dishes", count);
        o.addProperty("is_paid", paid);
        JsonObject storedInfo = info.deepCopy();
        storedInfo.addProperty("date_delivery", (long) Json.number(info, "date_delivery", Catalog.now()));
        storedInfo.addProperty("flag_asap", Json.flag(info, "flag_asap"));
        o.add("order_info", storedInfo);
        o.add("dishes", stored);
        o.add("transactions", Json.array(b, "transactions").deepCopy());
        orders.put(id, o);
        JsonObject result = Json.copy(o, new JsonObject(), "id", "order_code", "total_price");
        JsonObject reply = Json.ok();
        reply.add("result", result);
        return reply;
    }

    /** One cart line checked against the menu: the stored line (with unit_price), or the problem text. */
    private static Object priceLine(JsonObject r, JsonObject line) {
        JsonObject dish = Catalog.dish(r, Json.integer(line, "id", -1));
        if (dish == null) {
            return "An item of this order is not available any more";
        }
        String name = Json.text(dish, "name", "");
        int amount = Json.integer(line, "amount", 0);
        if (amount < 1) {
            return name + ": the quantity must be at least 1";
        }
        JsonObject inst = Catalog.byId(Json.array(dish, "instances"), Json.integer(line, "id_instance", -1));
        if (inst == null) {
            return name + ": this choice is not available any more";
        }
        Set<Integer> offered = new HashSet<>();
        Json.array(inst, "id_extras").forEach(x -> offered.add(Json.integer(x, -1)));
        Set<Integer> chosen = new HashSet<>();
        double unit = Catalog.instancePrice(inst);
        JsonArray extrasOut = new JsonArray();
        for (JsonElement e : Json.array(line, "extras")) {
            JsonObject pick = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            int xid = Json.integer(pick, "id", -1);
            JsonObject x = Catalog.byId(Json.array(dish, "extras"), xid);
            if (x == null || !offered.contains(xid)) {
                return name + ": an extra is not available any more";
            }
            JsonArray options = Json.array(pick, "options");
            int max = Json.integer(x, "max_choice", 0);
            if ((Json.flag(x, "isSingleChoice") && options.size() > 1) || (max > 0 && options.size() > max)) {
                return name + ": too many choices for " + Json.text(x, "name", "");
            }
            boolean perModifier = Json.integer(x, "price_type", 0) == 1;
            JsonArray optionsOut = new JsonArray();
            for (JsonElement oe : options) {
                JsonObject option = Catalog.byId(Json.array(x, "options"), Json.integer(oe, -1));
                if (option == null) {
                    return name + ": an option is not available any more";
                }
                double price = optionPrice(option, Json.integer(inst, "id", 0));
                unit += perModifier ? 0 : price;
                JsonObject oo = new JsonObject();
                oo.add("id_option", option.get("id"));
                oo.add("name_option", option.get("name"));
                oo.addProperty("price_option", String.format(Locale.US, "%.2f", price)); // shown as sent
                optionsOut.add(oo);
            }
            if (!options.isEmpty()) {
                chosen.add(xid);
                unit += perModifier ? Json.number(x, "price", 0) : 0;
            }
            JsonObject xo = new JsonObject();
            xo.add("id_extra", x.get("id"));
            xo.add("name_extra", x.get("name"));
            Json.copy(x, xo, "isSingleChoice", "price", "price_type");
            xo.add("options", optionsOut);
            extrasOut.add(xo);
        }
        for (JsonElement x : Json.array(dish, "extras")) {
            JsonObject extra = x.getAsJsonObject();
            int xid = Json.integer(extra, "id", -1);
            boolean required = Json.integer(extra, "is_required", 0) == 1 || Json.flag(extra, "is_required");
            if (required && offered.contains(xid) && !chosen.contains(xid)) {
                return name + ": please choose " + Json.text(extra, "name", "");
            }
        }
        JsonObject out = new JsonObject();
        out.add("id", dish.get("id"));
        out.add("name", dish.get("name"));
        out.addProperty("amount", amount);
        out.add("id_instance", inst.get("id"));
        out.add("name_instance", inst.get("name"));
        out.addProperty("price_instance", Catalog.instancePrice(inst));
        out.addProperty("instruction", Json.text(line, "instruction", ""));
        out.add("tax", dish.get("tax").deepCopy());
        out.add("extras", extrasOut);
        out.addProperty("unit_price", unit);
        return out;
    }

    /** An option's price for the dish instance (option_instances), else the option's own price. */
    private static double optionPrice(JsonObject option, int instanceId) {
        for (JsonElement oi : Json.array(option, "option_instances")) {
            if (Json.integer(oi.getAsJsonObject(), "id_instance", -1) == instanceId) {
                return Json.number(oi.getAsJsonObject(), "price", 0);
            }
        }
        return Json.number(option, "price", 0);
    }

    private String couponProblem(JsonObject c, User u, JsonObject r, JsonObject loc, double subtotal) {
        int at = Json.integer(c, "location_id", 0);
        if (Json.integer(c, "restaurant_id", -1) != Json.integer(r, "id", 0) || (at != 0 && at != Json.integer(loc, "id", 0))) {
            return "This coupon is not for this restaurant";
        }
        if (!catalog.couponValid(c)) {
            return "This coupon is not valid at this time";
        }
        if (Json.integer(c, "applicable", 2) == 1) {
            return "This coupon can only be used at the restaurant";
        }
        if (!catalog.hasCode(Json.integer(c, "id", 0), u.device)) {
            return "No promo code of this coupon was given to this device";
        }
        if (subtotal < Json.number(c, "minimum", 0)) {
            return String.format(Locale.US, "This coupon needs a subtotal of at least %.2f", Json.number(c, "minimum", 0));
        }
        return null;
    }

    // ---- order list, order detail

    private JsonObject orderList(User u) {
        List<JsonObject> mine = new ArrayList<>();
        orders.values().stream().filter(o -> Json.integer(o, "user_id", 0) == u.id).forEach(o -> mine.add(0, o));
        JsonArray result = new JsonArray();
        for (JsonObject o : mine) {
            JsonObject r = catalog.restaurant(Json.text(o, "restaurant_id", ""));
            JsonObject row = Json.copy(o, new JsonObject(), "id", "order_date", "total_price", "total_dishes", "status",
                    "order_code", "is_paid");
            row.add("restaurant", Json.copy(r, new JsonObject(), "id", "name"));
            row.add("restaurant_currency", r.get("currency"));
            result.add(row);
        }
        JsonObject reply = Json.ok();
        reply.add("result", result);
        return reply;
    }

    /** Order detail; its order_date and date_delivery are seconds, like the list's order_date. */
    private JsonObject orderDetail(User u, String idText) {
        JsonObject o = orders.get(Json.integer(new JsonPrimitive(idText), -1));
        if (o == null || Json.integer(o, "user_id", 0) != u.id) {
            return Json.error("Order not found");
        }
        JsonObject r = catalog.restaurant(Json.text(o, "restaurant_id", ""));
        JsonObject out = Json.copy(o, new JsonObject(), "id", "status", "order_code", "order_type", "discount",
                "discount_type", "is_paid");
        out.addProperty("order_date", (long) Json.number(o, "order_date", 0));
        out.addProperty("total_price", String.format(Locale.US, "%.2f", Json.number(o, "total_price", 0)));
        JsonObject restaurant = Json.copy(r, new JsonObject(), "id", "name", "delivery_fee", "tax", "currency");
        JsonObject loc = Catalog.location(r, Json.integer(o, "location_id", -1));
        if (loc != null) {
            restaurant.add("location", Catalog.locationJson(r, loc, false));
        }
        out.add("restaurant", restaurant);
        JsonObject info = Json.object(o, "order_info").deepCopy();
        info.addProperty("date_delivery", (long) Json.number(info, "date_delivery", 0));
        out.add("order_info", info);
        out.add("dishes", Json.array(o, "dishes").deepCopy());
        JsonObject reply = Json.ok();
        reply.add("result", out);
        return reply;
    }

    // ---- re-order: the dishes still sold, as dish detail objects, and the restaurant

    private JsonObject reorder(JsonObject b) {
        JsonObject r = catalog.restaurant(Json.text(b, "restaurant_id", ""));
        if (r == null) {
            return Json.error("Restaurant not found");
        }
        JsonObject loc = Catalog.location(r, Json.integer(b, "location_id", -1));
        if (loc == null) {
            return Json.error("Restaurant location not found!");
        }
        Set<Integer> ids = new LinkedHashSet<>();
        Json.array(b, "id_dishes").forEach(e -> ids.add(Json.integer(e, -1)));
        JsonArray dishes = new JsonArray();
        for (int id : ids) {
            JsonObject d = Catalog.dish(r, id);
            if (d != null) {
                dishes.add(catalog.dishJson(d));
            }
        }
        JsonObject restaurant = Json.copy(r, new JsonObject(), "id", "name", "delivery_fee", "min_delivery_fee", "tax",
                "can_deliver", "can_order", "thumb", "currency");
        restaurant.add("location", Catalog.locationJson(r, loc, false));
        JsonObject result = new JsonObject();
        result.add("dishes", dishes);
        result.add("restaurant", restaurant);
        JsonObject reply = Json.ok();
        reply.add("result", result);
        return reply;
    }

    // ---- card checkout billing stand-in

    private JsonObject initPayment(User u, JsonObject b) {
        int locationId = Json.integer(b, "location_id", -1);
        JsonObject r = catalog.restaurantOfLocation(locationId);
        if (r == null) {
            return Json.error("Restaurant location not found!");
        }
        if (Json.integer(Catalog.location(r, locationId), "checkout_pay", 0) == 0) {
            return Json.error(Json.text(r, "name", "") + " takes no card payments at this location");
        }
        JsonObject data = Json.object(b, "data");
        double amount = Json.number(data, "TotalAmount", 0);
        if (amount <= 0) {
            return Json.error("data.TotalAmount must be more than 0");
        }
        String id = token(16);
        JsonObject p = new JsonObject();
        p.addProperty("user_id", u.id);
        p.addProperty("location_id", locationId);
        p.addProperty("amount", amount);
        p.addProperty("invoice", Json.text(data, "Invoice", ""));
        p.addProperty("memo", Json.text(data, "Memo", ""));
        payments.put(id, p);
        JsonObject init = new JsonObject();
        init.addProperty("ResponseCode", 0);
        init.addProperty("PaymentID", id);
        init.addProperty("Message", "Success");
        JsonObject result = new JsonObject();
        result.add("InitializePaymentResult", init);
        JsonObject reply = Json.ok();
        reply.add("result", result);
        return reply;
    }

    /** Repeatable: "Approved" only once a test has called BackendServer.setPaymentApproved(true). */
    private JsonObject verifyPayment(User u, JsonObject b) {
        String id = Json.text(Json.object(b, "data"), "PaymentID", "");
        JsonObject p = payments.get(id);
        if (p == null || Json.integer(p, "user_id", 0) != u.id) {
            return Json.error("Unknown PaymentID");
        }
        if (Json.integer(p, "location_id", -1) != Json.integer(b, "location_id", -1)) {
            return Json.error("This payment belongs to another location");
        }
        boolean approved = paymentApproved;
        double amount = Json.number(p, "amount", 0);
        JsonObject v = new JsonObject();
        v.addProperty("ResponseCode", 0);
        v.addProperty("Status", approved ? "Approved" : "Declined");
        v.addProperty("StatusMessage", approved ? "AP" : "Not paid");
        v.addProperty("DisplayMessage", approved ? "Your transaction has been approved." : "The card has not been charged.");
        v.addProperty("PaymentID", id);
        v.add("Invoice", p.get("invoice"));
        v.add("Memo", p.get("memo"));
        v.addProperty("TranType", "Sale");
        v.addProperty("Amount", amount);
        v.addProperty("AuthAmount", approved ? amount : 0);
        v.addProperty("TaxAmount", 0.0);
        v.addProperty("CardType", approved ? "VISA" : "");
        v.addProperty("MaskedAccount", approved ? "xxxxxxxxxxxx4242" : "");
        v.addProperty("AuthCode", approved ? id.substring(0, 6).toUpperCase() : "");
        JsonObject result = new JsonObject();
        result.add("VerifyPaymentResult", v);
        JsonObject reply = Json.ok();
        reply.add("result", result);
        return reply;
    }
}
