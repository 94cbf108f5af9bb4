/*
 * Replacement server for local runs and tests of the app; NOT the real service.
 * Gifts: the gift shop API the app's api/bigcommerce client calls, under /bigcommerce:
 * store API /bigcommerce/stores/{hash}/v3/..., storefront /bigcommerce/storefront/...,
 * payments /bigcommerce/payments/stores/{hash}/payments (a billing stand-in: declined unless a test
 * set billing to paid). A paid order issues gift codes that the ticket checkout accepts.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import stubserver.StubServer.HttpError;
import stubserver.StubServer.Req;
import stubserver.StubServer.Resp;
import stubserver.Store.GiftCert;
import stubserver.Store.GiftProduct;
import stubserver.Store.GiftVariant;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Routes gift-shop requests by path and method, keeping carts per session cookie, billing
 * addresses per cart id, orders, and one-use payment access tokens in memory. The calls must come
 * in order: a storefront cart, its billing address, an order placed from the store API, a payment
 * access token for that order, then the payment. The payment consumes the token, marks the order
 * paid, and stores one gift certificate per unit bought at that line's sale price. For example,
 * quantity 2 at 25 gives two certificates of 2500 cents each. It mails each code to the billing
 * email and drops the cart. Every response sets the session cookie, errors included, reusing the
 * request's token or minting a new one.
 */
final class Gifts {
    private final StubServer srv;
    private final Store st;
    private final Map<String, Map<String, Object>> carts = new HashMap<>();      // session -> cart
    private final Map<String, Map<String, Object>> billing = new HashMap<>();    // cart id -> address
    private final Map<Integer, Map<String, Object>> orders = new LinkedHashMap<>();
    private final Map<String, Integer> paymentTokens = new HashMap<>();

    Gifts(StubServer srv) { this.srv = srv; this.st = srv.store; }

    private static HttpError fail(int status, String title, String detail) {
        return new HttpError(status, Rest.o("status", status, "title", title, "detail", detail, "type", "https://developer.example/errors/" + status));
    }

    Object handle(Req r) {
        String session = r.cookie("SHOP_SESSION_TOKEN");
        if (session == null) session = st.token();
        try {
            Resp resp = Resp.json(200, route(r, session));
            resp.type = "application/json; charset=utf-8";
            return resp.header("Set-Cookie", "SHOP_SESSION_TOKEN=" + session + "; Path=/");
        } catch (HttpError e) {
            Resp resp = Resp.json(e.status, e.body);
            resp.type = "application/json; charset=utf-8";
            throw new HttpError(e.status, resp.header("Set-Cookie", "SHOP_SESSION_TOKEN=" + session + "; Path=/"));
        }
    }

    private Object route(Req r, String session) {
        String hash = srv.config.get("big_commerce_store_hash");
        Matcher m;
        if ((m = Pattern.compile("/bigcommerce/stores/([^/]+)/v3/(.*)").matcher(r.path)).matches()) {
            authorize(r, m.group(1), hash);
            String rest = m.group(2);
            if (r.method.equals("GET") && rest.equals("catalog/products"))
                return Rest.o("data", st.giftShop.products.stream().map(p -> Rest.o("id", p.id, "name", p.name, "is_visible", p.isVisible)).collect(Collectors.toList()));
            if (r.method.equals("GET") && (m = Pattern.compile("catalog/products/(\\d+)/variants").matcher(rest)).matches()) {
                GiftProduct p = product(Integer.parseInt(m.group(1)));
                return Rest.o("data", p.variants.stream().map(v -> Rest.o("id", v.id, "product_id", p.id, "price", v.price,
                    "option_values", List.of(Rest.o("label", v.label)))).collect(Collectors.toList()));
            }
            if (r.method.equals("POST") && (m = Pattern.compile("checkouts/([^/]+)/orders").matcher(rest)).matches()) return order(m.group(1));
            if (r.method.equals("POST") && rest.equals("payments/access_tokens")) {
                int orderId = r.json == null ? 0 : r.json.getAsJsonObject().getAsJsonObject("order").get("id").getAsInt();
                if (!orders.containsKey(orderId)) throw fail(404, "Order not found", "No order " + orderId);
                String token = st.token();
                paymentTokens.put(token, orderId);
                return Rest.o("data", Rest.o("id", token));
            }
        } else if ((m = Pattern.compile("/bigcommerce/payments/stores/([^/]+)/payments").matcher(r.path)).matches() && r.method.equals("POST")) {
            return pay(r, m.group(1), hash);
        } else if (r.path.startsWith("/bigcommerce/storefront/")) {
            String rest = r.path.substring("/bigcommerce/storefront/".length());
            Map<String, Object> cart = carts.get(session);
            if (rest.equals("carts") && r.method.equals("GET")) return cart == null ? List.of() : List.of(cart);
            if (rest.equals("carts") && r.method.equals("POST")) return createCart(session, r.json);
            if ((m = Pattern.compile("carts/([^/]+)").matcher(rest)).matches() && r.method.equals("DELETE")) {
                if (cart == null || !cart.get("id").equals(m.group(1))) throw fail(404, "Cart not found", "No cart " + m.group(1));
                carts.remove(session);
                return Rest.o();
            }
            if ((m = Pattern.compile("checkouts/([^/]+)/billing-address").matcher(rest)).matches() && r.method.equals("POST")) {
                if (cart == null || !cart.get("id").equals(m.group(1))) throw fail(404, "Checkout not found", "No checkout " + m.group(1));
                JsonObject a = r.json == null ? new JsonObject() : r.json.getAsJsonObject();
                Map<String, Object> address = new LinkedHashMap<>();
                for (String k : List.of("email", "firstName", "lastName", "address1", "address2", "city", "stateOrProvinceCode", "countryCode", "postalCode"))
                    address.put(k, a.has(k) && !a.get(k).isJsonNull() ? a.get(k).getAsString() : null);
                for (String k : List.of("email", "firstName", "lastName", "address1", "city", "stateOrProvinceCode", "postalCode"))
                    if (address.get(k) == null || address.get(k).toString().isBlank()) throw fail(422, "Invalid billing address", k + " is required");
                billing.put(m.group(1), address);
                return address;
            }
        }
        throw fail(404, "Not found", r.method + " " + r.path);
    }

    private void authorize(Req r, String storeHash, String hash) {
        if (!storeHash.equals(hash)) throw fail(404, "Store not found", "Unknown store " + storeHash);
        if (!String.valueOf(r.header("x-auth-client")).equals(srv.config.get("big_commerce_client_id"))
            || !String.valueOf(r.header("x-auth-token")).equals(srv.config.get("big_commerce_access_token")))
            throw fail(401, "Unauthorized", "Missing or wrong X-Auth-Client / X-Auth-Token");
    }

    private GiftProduct product(int id) {
        return st.giftShop.products.stream().filter(p -> p.id == id).findFirst().orElseThrow(() -> fail(404, "Product not found", "No product " + id));
    }

    private Map<String, Object> createCart(String session, JsonElement body) {
        JsonArray items = body != null && body.isJsonObject() && body.getAsJsonObject().has("lineItems") ? body.getAsJsonObject().getAsJsonArray("lineItems") : new JsonArray();
        List<Object> lines = new ArrayList<>();
        double total = 0;
        for (JsonElement e : items) {
            JsonObject li = e.getAsJsonObject();
            GiftProduct p = product(li.get("productId").getAsInt());
            int variantId = li.get("variantId").getAsInt(), quantity = li.get("quantity").getAsInt();
            GiftVariant v = p.variants.stream().filter(x -> x.id == variantId).findFirst().orElseThrow(() -> fail(422, "Invalid variant", "No variant " + variantId));
            if (!p.isVisible) throw fail(422, "Product unavailable", p.name + " is not for sale");
            if (quantity <= 0) throw fail(422, "Invalid quantity", "Quantity must be positive");
            lines.add(Rest.o("id", st.token().substring(0, 12), "variantId", v.id, "productId", p.id, "sku", "GC-" + v.id, "name", p.name + " " + v.label,
                "quantity", quantity, "listPrice", (double) v.price, "salePrice", (double) v.price));
            total += v.price * quantity;
        }
        if (lines.isEmpty()) throw fail(422, "Empty cart", "Add at least one item");
        String now = Store.iso(ZonedDateTime.now());
        Map<String, Object> cart = Rest.o("id", "cart-" + st.token().substring(0, 16), "baseAmount", total, "discountAmount", 0.0, "cartAmount", total,
            "currency", Rest.o("code", "USD"), "lineItems", Rest.o("digitalItems", lines), "createdTime", now, "updatedTime", now);
        carts.put(session, cart);
        return cart;
    }

    private Object order(String checkoutId) {
        Map<String, Object> cart = carts.values().stream().filter(c -> c.get("id").equals(checkoutId)).findFirst().orElseThrow(() -> fail(404, "Checkout not found", "No checkout " + checkoutId));
        if (!billing.containsKey(checkoutId)) throw fail(422, "Missing billing address", "Add a billing address before placing the order");
        int id = st.id();
        orders.put(id, Rest.o("id", id, "cart", cart, "billing", billing.get(checkoutId), "status", "pending"));
        return Rest.o("data", Rest.o("id", id));
    }

    @SuppressWarnings("unchecked")
    private Object pay(Req r, String storeHash, String hash) {
        if (!storeHash.equals(hash)) throw fail(404, "Store not found", "Unknown store " + storeHash);
        String auth = r.header("authorization");
        Integer orderId = auth == null ? null : paymentTokens.remove(auth.replaceFirst("^PAT ", "").trim());
        if (orderId == null) throw fail(401, "Unauthorized", "Missing or used payment access token");
        Map<String, Object> order = orders.get(orderId);
        JsonObject instrument = r.json == null ? null : r.json.getAsJsonObject().getAsJsonObject("payment").getAsJsonObject("instrument");
        // The card is only checked to hold at least 12 digits once non-digits are removed. Nothing
        // is charged, and whether the payment is accepted rests on srv.billingPaid() alone.
        if (instrument == null || !instrument.has("number") || instrument.get("number").isJsonNull() || instrument.get("number").getAsString().replaceAll("\\D", "").length() < 12)
            throw fail(422, "Invalid card", "Enter a valid card number");
        if (!srv.billingPaid()) throw fail(402, "Payment declined", "Your card was declined. Please use another card.");
        order.put("status", "paid");
        Map<String, Object> cart = (Map<String, Object>) order.get("cart");
        String email = String.valueOf(((Map<String, Object>) order.get("billing")).get("email"));
        for (Object o : (List<Object>) ((Map<String, Object>) cart.get("lineItems")).get("digitalItems")) {
            Map<String, Object> li = (Map<String, Object>) o;
            for (int i = 0; i < (Integer) li.get("quantity"); i++) {
                GiftCert g = new GiftCert();
                g.code = ("GC" + st.token().substring(0, 8)).toUpperCase(Locale.US);
                g.valueInCents = (int) Math.round((Double) li.get("salePrice") * 100);
                st.giftCerts.put(g.code, g);
                srv.mail(email, "Your gift certificate " + g.code + " (" + Store.dollars(g.valueInCents) + ")", null,
                    "gift certificate " + g.code + " (" + Store.dollars(g.valueInCents) + ") for " + email);
            }
        }
        carts.values().removeIf(c -> c == cart);
        return Rest.o("data", Rest.o("id", "pay-" + orderId, "status", "success"));
    }
}
