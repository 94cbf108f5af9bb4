/*
 * Replacement server for local runs and tests of the app; NOT the real service.
 * Rest: the app's HAL+JSON REST API. Every href is absolute and built from the request's Host, so
 * the app's LOCAL rewrite and its hold self-link check hold; every answer is computed from Store.
 */
package stubserver;

import stubserver.StubServer.HttpError;
import stubserver.StubServer.Req;
import stubserver.StubServer.Resp;
import stubserver.Store.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import javax.imageio.ImageIO;

final class Rest {
    private final StubServer srv;
    private final Store st;
    private final List<Object[]> routes = new ArrayList<>();
    /** The web site in the links that e-mails carry: the app's link filters take its host, and in LOCAL the app
     *  sends a request to any ...:3000 address to its own server (as the reset link, which it posts to). */
    static final String SITE = "https://www.tickets.example:3000";

    Rest(StubServer srv) {
        this.srv = srv;
        this.st = srv.store;
        routes();
    }

    // ---- small builders ----
    static Map<String, Object> o(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
    static Map<String, Object> link(String href) { return o("href", href); }
    static Map<String, Object> hal(Map<String, Object> body, Map<String, Object> links, Map<String, Object> embedded) {
        if (links != null && !links.isEmpty()) body.put("_links", links);
        if (embedded != null && !embedded.isEmpty()) body.put("_embedded", embedded);
        return body;
    }
    static HttpError err(int status, String key, String message) { return new HttpError(status, o(key, List.of(message))); }
    static int num(String s, int d) { try { return s == null || s.isBlank() ? d : (int) Double.parseDouble(s); } catch (NumberFormatException e) { return d; } }
    static double dbl(String s) { try { return Double.parseDouble(s); } catch (Exception e) { return Double.NaN; } }
    static String enc(String s) { return URLEncoder.encode(s, StandardCharsets.UTF_8); }
    private User me(Req r) { if (r.user == null) throw new HttpError(401, o("error", "You need to sign in first.")); return r.user; }
    private String img(Req r, String kind, Object id) { return r.base() + "/media/" + kind + "/" + id + ".png"; }

    private interface H { Object run(Req r, Matcher m); }
    private void on(String methods, String regex, H h) { routes.add(new Object[]{methods, Pattern.compile(regex), h}); }
    private static int g(Matcher m, int i) { return Integer.parseInt(m.group(i)); }

    Object handle(Req r) {
        boolean pathKnown = false;
        for (Object[] rt : routes) {
            Matcher m = ((Pattern) rt[1]).matcher(r.path);
            if (!m.matches()) continue;
            pathKnown = true;
            if (("|" + rt[0] + "|").contains("|" + r.method + "|")) return ((H) rt[2]).run(r, m);
        }
        throw pathKnown ? new HttpError(405, o("error", "Method not allowed")) : new HttpError(404, o("error", "Not found"));
    }

    // ---- routes ----
    private void routes() {
        on("GET", "/|/suppliers/links", (r, m) -> o("_links", rootLinks(r)));
        on("GET", "/territories", (r, m) -> hal(o(), null, o("territories", st.territories.values().stream().map(t -> territory(r, t)).collect(Collectors.toList()))));
        on("GET", "/current_territory", (r, m) -> {
            double lat = dbl(r.q("lat")), lon = dbl(r.q("lon"));
            Territory t = Double.isNaN(lat) || Double.isNaN(lon) ? (r.user != null ? st.territories.get(r.user.territory) : st.territories.get(Store.NATIONAL)) : st.territoryNear(lat, lon);
            return territory(r, t);
        });
        on("GET", "/postal_codes", this::postalCodes);
        on("GET", "/categories/active", (r, m) -> hal(o(), null, o("categories", st.categories.values().stream().map(c -> category(r, c)).collect(Collectors.toList()))));
        on("GET", "/suggested_categories", (r, m) -> o("suggested_categories", st.categories.values().stream()
            .filter(c -> r.user == null || st.stars.values().stream().noneMatch(s -> s.user == r.user && s.type.equals("category") && s.target == c.id))
            .map(c -> hal(o(), null, o("category", category(r, c)))).collect(Collectors.toList())));
        on("GET", "/suggested_venues", (r, m) -> o("venues", st.venues.values().stream()
            .filter(v -> r.user == null || v.territory == r.user.territory)
            .filter(v -> r.user == null || st.stars.values().stream().noneMatch(s -> s.user == r.user && s.type.equals("venue") && s.target == v.id))
            .map(v -> venue(r, v, false)).collect(Collectors.toList())));
        on("GET", "/listings(?:/[\\w-]+)?|/search", (r, m) -> listings(r, null));
        on("GET", "/categories/(\\d+)(?:-[\\w-]*)?", (r, m) -> listings(r, st.categories.get(g(m, 1))));
        on("GET", "/feed", this::feed);
        on("POST|DELETE", "/feed/interests/(\\w+)/(\\d+)(/block)?", this::feedInterest);
        on("GET", "/events/(\\d+)[^/]*|/events/[^/]+/(\\d+)[^/]*", (r, m) -> event(r, eventOf(m), true));
        on("GET", "/events/(\\d+)[^/]*/photos", (r, m) -> photos(r, eventOf(m)));
        on("GET", "/events/(\\d+)[^/]*/reviews", (r, m) -> reviews(r, eventOf(m)));
        on("GET", "/shows/(\\d+)", (r, m) -> show(r, showOf(g(m, 1)), true));
        on("GET", "/shows/(\\d+)/inventories", (r, m) -> hal(o(), null, o("inventories", showOf(g(m, 1)).offers.stream().map(x -> inventory(r, x)).collect(Collectors.toList()))));
        on("GET", "/venues/(\\d+)[^/]*", (r, m) -> venue(r, venueOf(g(m, 1)), true));
        on("GET", "/venues/(\\d+)[^/]*/tips", (r, m) -> tips(r, venueOf(g(m, 1))));
        // likes
        on("GET", "/stars", (r, m) -> stars(r, me(r), r.qs("starrable_types[]"), true));
        on("GET", "/users/(\\d+)/stars", (r, m) -> stars(r, userOf(g(m, 1)), r.qs("starrable_types[]"), true));
        on("POST", "/stars", this::createStar);
        on("DELETE", "/stars/(\\d+)", this::deleteStar);
        on("GET", "/stars/created_for", this::starsCreatedFor);
        // sign-in
        on("POST", "/login", this::loginMethod);
        on("POST", "/oauth/xauth_access_token", this::token);
        on("POST", "/simple_signup", this::signup);
        on("POST", "/magic-links", (r, m) -> { magicLink(r, userForMagicLink(r.p("email"))); return o("message", "Check your e-mail."); });
        on("POST", "/magic-links/checkouts", this::magicLinkCheckout);
        on("POST", "/lost_password", this::lostPassword);
        on("POST|PUT|PATCH", "/password_resets/(\\w+)", this::resetPassword);
        on("GET", "/account/user_email_change/(\\w+)", this::confirmEmailChange);
        on("POST", "/facebook_connect", (r, m) -> { User u = me(r); u.facebookId = "fb" + u.id; return o("facebook_id", List.of(u.facebookId)); });
        on("GET", "/oauth/facebook/logout", (r, m) -> { me(r).facebookId = null; return o(); });
        // account and social
        on("GET", "/account", this::account);
        on("PUT|PATCH|POST|DELETE", "/account", this::updateAccount);
        on("POST", "/profile_photo", this::profilePhoto);
        on("GET", "/users/(\\d+)", (r, m) -> user(r, userOf(g(m, 1)), false));
        on("POST", "/users/(\\d+)/(block|unblock|follow|unfollow)", this::userAction);
        on("GET", "/follows", (r, m) -> users(me(r).follows.stream().map(st.users::get).collect(Collectors.toList()), r));
        on("POST", "/follows", (r, m) -> follow(r, userOf(num(r.p("id"), 0)), true));
        on("DELETE", "/follows/(\\d+)", (r, m) -> follow(r, userOf(g(m, 1)), false));
        on("GET", "/follows/new", this::newFollow);
        on("GET", "/account/followers", (r, m) -> users(followersOf(me(r)), r));
        on("GET", "/users/(\\d+)/followers", (r, m) -> users(followersOf(userOf(g(m, 1))), r));
        on("POST", "/app_review_requests", (r, m) -> { me(r).appReview = r.j("result") != null ? r.j("result") : Store.orElse(r.p("result"), ""); return o(); });
        on("GET", "/users/(\\d+)/mailing_list_subscriptions", (r, m) -> mailingLists(r, self(r, g(m, 1))));
        on("PUT|PATCH|POST|DELETE", "/users/(\\d+)/mailing_list_subscriptions", this::updateMailingLists);
        on("GET", "/account/red_velvet", this::membership);
        on("POST|PUT|PATCH|DELETE", "/account/red_velvet", this::joinMembership);
        on("GET", "/account/red_velvet/plans", this::plans);
        on("GET", "/unlimited_comps", this::comps);
        // tickets
        on("GET", "/upcoming_purchases", (r, m) -> purchases(r, st.purchasesOf(me(r), true), "upcoming_purchases"));
        on("GET", "/past_purchases", (r, m) -> purchases(r, st.purchasesOf(me(r), false), "past_purchases"));
        on("GET", "/users/(\\d+)/past_purchases", (r, m) -> purchases(r, st.purchasesOf(userOf(g(m, 1)), false), "past_purchases"));
        on("GET", "/purchases/(\\d+)", this::purchaseWithSession);
        on("GET", "/purchases/(\\d+)/receipts", (r, m) -> hal(o(), null, o("receipts", receipts(r, ownPurchase(r, g(m, 1))))));
        on("GET", "/purchases/(\\d+)/attendance", (r, m) -> attendance(r, ownPurchase(r, g(m, 1))));
        on("PUT|PATCH|POST", "/purchases/(\\d+)/attendance", this::review);
        on("POST", "/purchases/(\\d+)/cancellation_preview", (r, m) -> cancellation(r, ownPurchase(r, g(m, 1)), false));
        on("POST", "/purchases/(\\d+)/cancellation", (r, m) -> cancellation(r, ownPurchase(r, g(m, 1)), true));
        on("GET", "/purchases/(\\d+)/tickets", this::downloadTickets);
        on("POST", "/purchases/(\\d+)/gift/resend", (r, m) -> { Purchase p = ownPurchase(r, g(m, 1)); if (r.p("gift[email]") != null) p.giftEmail = r.p("gift[email]"); p.giftSendOn = Store.DAY.format(LocalDate.now()); srv.mail(p.giftEmail, "Tickets for you", null, "gift e-mail for purchase " + p.id + " sent to " + p.giftEmail); return o(); });
        on("PATCH|PUT|POST", "/my_tickets/(\\d+)", this::willCall);
        on("GET", "/groups/([\\w-]+)", this::group);
        // checkout
        on("GET", "/holds", (r, m) -> hal(o(), null, o("holds", st.holds.values().stream().filter(h -> h.user == me(r)).map(h -> hold(r, h)).collect(Collectors.toList()))));
        on("POST", "/holds", (r, m) -> hold(r, createHold(r, me(r), r.form, r.p("purchase_group_slug"), "long".equals(r.p("hold_type")))));
        on("GET", "/holds/(\\d+)", (r, m) -> hold(r, ownHold(r, g(m, 1), 404)));
        on("DELETE", "/holds/(\\d+)", (r, m) -> { Hold h = ownHold(r, g(m, 1), 404); st.release(h); st.holds.remove(h.id); return o(); });
        on("POST", "/lottery_entries", this::lottery);
        on("POST", "/gift_certificates/redeem/validate|/gift_certificates/redeem", this::validateGiftCertificate);
        on("POST", "/checkout", this::checkout);
        // payment methods
        on("GET", "/credit_cards", (r, m) -> hal(o(), null, o("credit_cards", st.cards.values().stream().filter(c -> c.user == me(r)).map(this::card).collect(Collectors.toList()))));
        on("POST", "/credit_cards", this::addCard);
        on("PUT|PATCH|POST|DELETE", "/credit_cards/(\\d+)", this::updateCard);
        on("GET", "/payment_methods/token(?:/braintree|/stripe)?", (r, m) -> o("token", r.path.endsWith("stripe") ? "seti_stub_secret_" + st.token() : braintreeClientToken(r)));
        // card gateway stand-in for the Braintree SDK: its configuration, and card tokenizing, which the billing switch declines
        on("GET", "/braintree/client_api/v1/configuration", (r, m) -> o("clientApiUrl", r.base() + "/braintree/client_api", "environment", "sandbox",
            "merchantId", "local-merchant", "challenges", List.of(), "paypalEnabled", false, "threeDSecureEnabled", false));
        on("POST", "/braintree/client_api/v1/payment_methods/credit_cards", this::braintreeTokenize);
        // notifications
        on("POST", "/notification_registrations", this::register);
        on("GET|PUT|PATCH|POST|DELETE", "/notification_registrations/(.+)", this::registration);
        on("GET", "/user_devices", (r, m) -> st.registrations.values().stream().filter(x -> x.user == me(r)).map(x -> o("id", x.id, "token", x.token, "model", "android")).collect(Collectors.toList()));
        // trackers, legacy rush, web pages, images
        on("POST", "/app_deeplink_tracker", (r, m) -> { st.trackedDeepLinks.add(o("url", r.p("url"), "user_id", r.user == null ? null : r.user.id)); return o(); });
        on("POST", "/app_push_notification_tracker", (r, m) -> { Map<String, Object> t = o(); r.form.forEach(p -> t.put(p[0], p[1])); st.trackedPushes.add(t); return o(); });
        on("POST", "/com.snowplowanalytics.snowplow/tp2", (r, m) -> { r.json.getAsJsonObject().getAsJsonArray("data").forEach(e -> st.collectedEvents.add(StubServer.GSON.fromJson(e, Map.class))); return o(); });
        on("GET", "/rush/check/(\\d+)", (r, m) -> o("rush", legacyRush(r, eventOf(m), r.q("isTurnOn"))));
        on("POST", "/rush", (r, m) -> o("rush", legacyRush(r, st.events.get(num(Store.orElse(r.p("eventId"), r.p("event_id")), 0)), Store.orElse(r.p("isTurnOn"), r.p("is_turn_on")))));
        on("GET", "/company/(privacy|tos)|/help/easy_cancel|/about-rewards|/events/(\\d+)/deal", (r, m) -> page("Information", "<p>This page is served by the local replacement server for " + r.path + ".</p>"));
        on("GET", "/media/(\\w+)/([\\w.-]+)\\.png", (r, m) -> image(m.group(1), m.group(2)));
    }

    // ---- root links ----
    private Map<String, Object> rootLinks(Req r) {
        String b = r.base();
        Map<String, Object> l = o("self", link(b + "/"));
        String[][] named = {{"follows", "/follows"}, {"signup", "/simple_signup"}, {"followers", "/account/followers"}, {"feed", "/feed"},
            {"categories", "/categories/active"}, {"account", "/account"}, {"checkout", "/checkout"}, {"holds", "/holds"}, {"stars", "/stars"},
            {"territories", "/territories"}, {"listings", "/listings/deals"}, {"search", "/listings/deals"}, {"privacy", "/company/privacy"},
            {"tos", "/company/tos"}, {"login", "/login"}, {"vault_token", "/payment_methods/token"}, {"credit_cards", "/credit_cards"},
            {"current_territory", "/current_territory"}, {"gift_certificates_validate", "/gift_certificates/redeem/validate"},
            {"gift_certificates_redeem", "/gift_certificates/redeem"}, {"lost_password", "/lost_password"}, {"new_follow", "/follows/new"},
            {"notification_registrations", "/notification_registrations"}, {"past_purchases", "/past_purchases"}, {"profile_photo", "/profile_photo"},
            {"stars_created_for", "/stars/created_for"}, {"suggested_categories", "/suggested_categories"}, {"suggested_venues", "/suggested_venues"},
            {"upcoming_purchases", "/upcoming_purchases"}, {"xauth_access_token_oauth", "/oauth/xauth_access_token"},
            {"app_review_requests", "/app_review_requests"}, {"magic_links", "/magic-links"}, {"magic_links_checkouts", "/magic-links/checkouts"},
            {"easy_cancel_help", "/help/easy_cancel"}, {"postal_codes", "/postal_codes"}, {"rewards_about", "/about-rewards"},
            {"stripe_vault_token", "/payment_methods/token/stripe"}, {"braintree_vault_token", "/payment_methods/token/braintree"},
            {"lottery_entries", "/lottery_entries"}, {"unlimited_comps", "/unlimited_comps"}, {"facebook_connect", "/facebook_connect"},
            {"user_devices", "/user_devices"}};
        for (String[] n : named) l.put(n[0], link(b + n[1]));
        l.put("nav", List.of(o("href", b + "/listings/deals", "name", "all", "title", "All"),
            o("href", b + "/listings/deals?sort_by=newest", "name", "new", "title", "Just Added"),
            o("href", b + "/listings/deals?sort_by=trending", "name", "popular", "title", "Popular")));
        l.put("connected_credit_cards", List.of(o("href", b + "/credit_cards", "name", "default")));
        return l;
    }

    // ---- reference data ----
    private Map<String, Object> territory(Req r, Territory t) {
        return hal(o("id", t.id, "name", t.name, "slug", t.slug, "initials", t.initials, "timezone", t.timezone,
                "latitude", String.valueOf(t.latitude), "longitude", String.valueOf(t.longitude), "popular", t.popular, "image_url", img(r, "territory", t.id)),
            null, o("ttg_location", o("id", t.id, "name", t.name, "abbr", t.initials, "include_fees", true, "locale", "en-US", "seo_name", t.slug, "timezone", t.zone)));
    }

    private Object postalCodes(Req r, Matcher m) {
        String q = r.q("q");
        double lat = dbl(r.q("lat")), lon = dbl(r.q("long"));
        List<PostalCode> found = st.postalCodes.stream().filter(p -> q == null || p.postalCode.startsWith(q.trim()) || p.locality.toLowerCase(Locale.US).startsWith(q.trim().toLowerCase(Locale.US)))
            .sorted(Comparator.comparingDouble(p -> Double.isNaN(lat) ? 0 : Math.hypot(p.latitude - lat, p.longitude - lon)))
            .limit(Double.isNaN(lat) ? 20 : 1).collect(Collectors.toList());
        return hal(o(), null, o("postal_codes", found.stream().map(p -> hal(o("id", p.id, "country_name", "United States", "postal_code", p.postalCode,
            "region", p.region, "locality", p.locality), null, o("territory", territory(r, st.territories.get(p.territory))))).collect(Collectors.toList())));
    }

    Map<String, Object> category(Req r, Category c) {
        return hal(o("id", c.id, "position", c.position, "category_type", "genre", "short_name", c.shortName, "image_url", img(r, "category", c.id),
                "short_description", c.headline, "stars_count", st.starsCount("category", c.id), "name", c.name, "slug", c.slug,
                "headline", c.headline, "bgcolor", c.bgcolor, "active", true),
            o("self", link(r.base() + "/categories/" + c.id)), null);
    }

    Map<String, Object> venue(Req r, Venue v, boolean full) {
        Map<String, Object> body = o("id", v.id, "stars_count", st.starsCount("venue", v.id), "capacity", v.capacity,
            "geocode_latitude", String.valueOf(v.latitude), "geocode_longitude", String.valueOf(v.longitude),
            "handicap_availability", v.handicapAvailability, "handicap_info", "Call the box office for access details.",
            "image_url", img(r, "venue", v.id), "name", v.name, "phone", v.phone, "website", v.website, "description", v.description,
            "neighborhood", v.neighborhood, "address", address(v));
        Map<String, Object> emb = full ? o("upcoming_listings", st.events.values().stream().filter(e -> e.venue == v.id && !st.upcomingShows(e).isEmpty())
            .map(e -> event(r, e, false)).collect(Collectors.toList())) : null;
        return hal(body, o("self", link(r.base() + "/venues/" + v.id), "tips", link(r.base() + "/venues/" + v.id + "/tips")), emb);
    }

    static Map<String, Object> address(Venue v) {
        return o("street_address", v.street, "extended_address", "", "locality", v.locality, "region", v.region, "postal_code", v.postalCode, "country_name", "United States");
    }

    // ---- events, shows, offers ----
    Map<String, Object> event(Req r, Event e, boolean full) {
        Venue v = st.venueOf(e);
        long min = st.minPrice(e), fullMin = st.minFull(e);
        double rating = st.rating(e);
        String tag = st.valueTag(e);
        Map<String, Object> body = o("id", e.id, "stars_count", st.starsCount("event", e.id), "title", e.title, "title_as_text", e.title,
            "title_as_plain_text", e.title, "headline", e.headline, "headline_as_html", "<p>" + e.headline + "</p>", "headline_as_text", e.headline,
            "image_url", img(r, "event", e.id), "image", img(r, "event", e.id), "url_slug", e.id + "-" + e.title.toLowerCase(Locale.US).replaceAll("[^a-z0-9]+", "-"),
            "our_price_range", st.priceRange(e), "full_price_range", Store.range(fullMin, st.maxFull(e)), "our_price", Store.dollars(min),
            "full_price", Store.dollars(fullMin), "has_discount", tag != null, "pricing_tags", tag == null ? List.of() : List.of(tag), "value_tag", tag,
            "rating", rating > 0 ? String.format(Locale.US, "%.1f", rating) : null, "website", v.website,
            "goldstar_description", e.description, "goldstar_description_as_html", "<p>" + e.description + "</p>", "goldstar_description_as_text", e.description,
            "organizer_description", e.description, "organizer_description_as_html", "<p>" + e.description + "</p>", "organizer_description_as_text", e.description,
            "organizer_terms", "All sales final unless the show is cancelled.", "highlights_as_html", "<ul><li>" + e.headline + "</li></ul>", "highlights_as_text", e.headline,
            "additional_information_as_html", "<p>Doors open 30 minutes before the show.</p>", "analytics_ttg_id", e.id, "product_type", "event",
            "has_run_time?", e.runTimeMinutes > 0, "run_time_hours", e.runTimeMinutes / 60, "run_time_minutes", e.runTimeMinutes % 60,
            "allow_purchase_cancellations?", e.cancellable, "has_free_offers?", st.hasFree(e), "donation?", false, "lottery?", false,
            "digital_line?", false, "rush_active", e.rush != null && e.rush.active && !st.upcomingShows(e).isEmpty(),
            "supplier", o("id", v.id, "name", v.name, "description_as_html", "<p>" + v.description + "</p>"),
            "location", o("locality", v.locality, "region", v.region, "name", v.name, "geocode_latitude", v.latitude, "geocode_longitude", v.longitude,
                "street_address", v.street, "extended_address", "", "postal_code", v.postalCode, "country_name", "United States"),
            "slideshow_media", List.of(o("type", "image", "url", img(r, "event", e.id))));
        Map<String, Object> emb = o("venue", venue(r, v, false), "territory", territory(r, st.territoryOf(e)),
            "upcoming_shows", st.upcomingShows(e).stream().map(s -> show(r, s, false)).collect(Collectors.toList()),
            "categories", e.categories.stream().map(c -> category(r, st.categories.get(c))).collect(Collectors.toList()),
            "artists", e.artists.stream().map(a -> o("id", a, "name", st.artists.get(a).name, "stars_count", st.starsCount("artist", a))).collect(Collectors.toList()),
            "ratings_summary", o("count", (int) st.reviews(e).stream().filter(p -> p.rating > 0).count()));
        if (full) {
            emb.put("featured_reviews", st.reviews(e).stream().limit(3).map(p -> review(r, p, false)).collect(Collectors.toList()));
            emb.put("related_events", st.events.values().stream().filter(x -> x != e && x.categories.stream().anyMatch(e.categories::contains) && !st.upcomingShows(x).isEmpty())
                .limit(4).map(x -> event(r, x, false)).collect(Collectors.toList()));
            emb.put("contests", List.of());
        }
        String b = r.base() + "/events/" + e.id;
        return hal(body, o("self", link(b), "deal", link(b + "/deal"), "reviews", link(b + "/reviews"), "photos", link(b + "/photos")), emb);
    }

    Map<String, Object> show(Req r, Show s, boolean withOffers) {
        Event e = s.event;
        long lo = s.offers.stream().mapToLong(x -> Store.cents(x.s.ourPrice)).min().orElse(0), hi = s.offers.stream().mapToLong(x -> Store.cents(x.s.ourPrice)).max().orElse(0);
        long flo = s.offers.stream().mapToLong(x -> Store.cents(x.s.fullPrice)).min().orElse(0), fhi = s.offers.stream().mapToLong(x -> Store.cents(x.s.fullPrice)).max().orElse(0);
        String method = st.fulfillment(e);
        int hour = s.at.getHour();
        Map<String, Object> body = o("id", s.id, "event_id", e.id, "date_and_time", Store.SHOWN.format(s.at), "fuzzy_time", Store.iso(s.at),
            "sort_by_date_and_time", Store.iso(s.at), "calendar_date_and_time", Store.iso(s.at), "time_note", Store.TIME.format(s.at),
            "on_date", Store.DAY.format(s.at), "display_date", s.at.format(java.time.format.DateTimeFormatter.ofPattern("EEE, MMM d", Locale.US)),
            "date", Store.DAY.format(s.at), "day_of_week", s.at.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.US),
            "local_show_time", Store.TIME.format(s.at), "daypart", hour < 12 ? "morning" : hour < 17 ? "afternoon" : "evening",
            "calendar_dates", List.of(Store.DAY.format(s.at)), "date_and_time_note", List.of(),
            "our_price_range", st.soldOut(s) ? "sold out" : Store.range(lo, hi), "full_price_range", Store.range(flo, fhi),
            "min_our_price", lo / 100.0, "value_tag", flo > 0 && lo < flo ? Math.round(100.0 * (flo - lo) / flo) + "% OFF" : null,
            "purchase_agreement_as_html", "<p>All sales are final. Tickets are non-transferable.</p>",
            "purchase_agreement_as_text", "All sales are final. Tickets are non-transferable.",
            "fulfillment_instructions", fulfillmentText(method), "fulfillment_humanized", method.equals("willcall") ? "Will call" : "E-ticket",
            "fulfillment_short_description", method.equals("willcall") ? "Pick up at the box office" : "Sent by e-mail",
            "fulfillment_method", method, "mobile_ticket_only", e.mobileTicket, "sold_out?", st.soldOut(s), "closed?", !st.upcoming(s),
            "giftable?", e.giftable, "allow_purchase_cancellations?", e.cancellable, "allow_sit_with_friends?", true,
            "red_velvet_priority_seating?", false, "allows_red_velvet_hold?", true, "expires_at", Store.iso(s.at.minusHours(1)),
            "expires_at_formatted", Store.SHOWN.format(s.at.minusHours(1)),
            "admission_type", s.offers.stream().anyMatch(x -> "GA".equals(x.s.section)) ? "general_admission" : "reserved",
            "agency", o("name", st.venueOf(e).name, "marketing_opt_in", true));
        if (withOffers) body.put("offers", s.offers.stream().map(x -> offer(r, x)).collect(Collectors.toList()));
        String b = r.base() + "/shows/" + s.id;
        return hal(body, o("event", link(r.base() + "/events/" + e.id), "inventories", link(b + "/inventories"), "self", link(b)), o("lotteries", List.of()));
    }

    static String fulfillmentText(String method) {
        return method.equals("willcall") ? "Bring photo ID to the box office; tickets are held under the purchaser's name." : "Your tickets arrive by e-mail before the show.";
    }

    List<Integer> allowed(Offer x) {
        int cap = Math.min(x.s.max, x.available);
        if (x.s.claimLimit > 0) cap = Math.min(cap, x.s.claimLimit);
        int c = cap;
        return x.s.allowed.isEmpty() ? IntStream.rangeClosed(1, Math.max(0, c)).boxed().collect(Collectors.toList()) : x.s.allowed.stream().filter(q -> q <= c).collect(Collectors.toList());
    }

    Map<String, Object> offer(Req r, Offer x) {
        long ours = Store.cents(x.s.ourPrice), full = Store.cents(x.s.fullPrice);
        int bought = r.user == null ? 0 : st.purchases.values().stream().filter(p -> p.user == r.user).flatMap(p -> p.claims.stream()).filter(c -> c.offer == x).mapToInt(Claim::live).sum();
        return o("id", x.id, "name", x.s.name, "time_and_name", Store.TIME.format(x.show.at) + " - " + x.s.name, "displayed?", true,
            "available_for_sale?", x.available > 0 && st.upcoming(x.show), "full_price", Store.money(full), "our_price", Store.money(ours),
            "service_fee", Store.money(Store.cents(x.s.serviceFee)), "agency_fee", Store.money(Store.cents(x.s.agencyFee)),
            "supplier_fee", Store.money(Store.cents(x.s.supplierFee)), "supplier_fee_label", "Facility fee",
            "claim_limit", x.s.claimLimit > 0 ? x.s.claimLimit : x.s.max, "today_only", false, "allowed_quantities", allowed(x),
            "allowed_quantities_message", x.s.allowed.isEmpty() ? null : "Sold in quantities of " + x.s.allowed.stream().map(String::valueOf).collect(Collectors.joining(", ")),
            "claim_limit_reached", x.s.claimLimit > 0 && bought >= x.s.claimLimit, "pending_sell_out?", x.available > 0 && x.available <= 5,
            "sold_out?", x.available <= 0, "quantity_limited", Math.min(x.s.max, x.available),
            "value_tag", full > 0 && ours < full ? Math.round(100.0 * (full - ours) / full) + "% OFF" : null);
    }

    Map<String, Object> inventory(Req r, Offer x) {
        return hal(o("id", x.id, "claim_quantities", allowed(x).stream().map(String::valueOf).collect(Collectors.joining(",")),
                "seating_style", "GA".equals(x.s.section) ? "general_admission" : "assigned_in_advance",
                "seatingchart_section_ids", List.of(x.s.section == null ? "GA" : x.s.section), "maximum_quantity", x.s.max,
                "quantity_available", x.available, "checkout_combination", "unrestricted"),
            null, o("offers_displayed", List.of(offer(r, x))));
    }

    private Event eventOf(Matcher m) {
        String id = m.group(1) != null ? m.group(1) : m.groupCount() > 1 ? m.group(2) : null;
        Event e = id == null ? null : st.events.get(Integer.parseInt(id));
        if (e == null) throw err(404, "error", "Event not found");
        return e;
    }
    private Show showOf(int id) { Show s = st.shows.get(id); if (s == null) throw err(404, "error", "Show not found"); return s; }
    private Venue venueOf(int id) { Venue v = st.venues.get(id); if (v == null) throw err(404, "error", "Venue not found"); return v; }
    private User userOf(int id) { User u = st.users.get(id); if (u == null) throw err(404, "error", "User not found"); return u; }
    private User self(Req r, int id) { User u = me(r); if (u.id != id) throw new HttpError(403, o("error", "Forbidden")); return u; }

    // ---- listings (REST) with facets ----
    private Object listings(Req r, Category category) {
        Filter f = new Filter();
        int territory = num(r.q("territory_id"), 0);
        if (territory != 0) f.territories.add(territory);
        f.text = r.q("q");
        if (category != null) f.categories.add(category.id);
        for (String k : List.of("category_id", "category_id[]", "category_ids[]")) r.qs(k).forEach(c -> { if (num(c, 0) > 0) f.categories.add(num(c, 0)); });
        ZonedDateTime from = Store.parseTime(r.q("from_date"), java.time.ZoneId.systemDefault()), to = Store.parseTime(r.q("to_date"), java.time.ZoneId.systemDefault());
        if (from != null && to != null) f.dates.add(new ZonedDateTime[]{from, to.plusDays(r.q("to_date").length() <= 10 ? 1 : 0)});
        double ne1 = dbl(r.q("ne_point[latitude]")), ne2 = dbl(r.q("ne_point[longitude]")), sw1 = dbl(r.q("sw_point[latitude]")), sw2 = dbl(r.q("sw_point[longitude]"));
        if (!Double.isNaN(ne1 + ne2 + sw1 + sw2)) f.boxes.add(new double[]{ne1, ne2, sw1, sw2});
        for (int i = 0; r.q("price_ranges[" + i + "][from]") != null || r.q("price_ranges[" + i + "][to]") != null; i++)
            f.prices.add(new double[]{Math.max(0, dbl(Store.orElse(r.q("price_ranges[" + i + "][from]"), "0"))), dbl(Store.orElse(r.q("price_ranges[" + i + "][to]"), "0"))});
        r.qs("venue_ids[]").forEach(v -> f.venues.add(num(v, 0)));
        f.neighborhoods.addAll(r.qs("neighborhoods[]"));
        f.sort = r.q("sort_by");
        List<Event> all = st.search(f);
        int page = Math.max(1, num(r.q("page"), 1)), per = Math.max(1, num(r.q("per_page"), 20));
        List<Event> slice = all.stream().skip((long) (page - 1) * per).limit(per).collect(Collectors.toList());
        String path = r.path;
        BiFunction<String, String, Map<String, Object>> facetLink = (key, value) -> {
            List<String[]> q = new ArrayList<>();
            r.query.stream().filter(p -> !p[0].equals("page") && !p[0].equals(key) && !(key.startsWith("price") && p[0].startsWith("price"))).forEach(q::add);
            for (String v : value.split("\u0000")) { String[] kv = v.split("=", 2); q.add(new String[]{kv[0], kv[1]}); }
            return link(r.base() + path + "?" + q.stream().map(p -> enc(p[0]) + "=" + enc(p[1])).collect(Collectors.joining("&")));
        };
        List<Object> sorts = new ArrayList<>(), prices = new ArrayList<>(), venues = new ArrayList<>(), hoods = new ArrayList<>(), cats = new ArrayList<>();
        for (Store.SortMethod s : st.sortMethods) {
            Map<String, Object> l = facetLink.apply("sort_by", "sort_by=" + s.name);
            l.putAll(o("title", s.label, "name", s.name, "count", all.size(), "params", o("sort_by", s.name)));
            sorts.add(l);
        }
        int[][] bands = {{0, 15}, {15, 30}, {30, 50}, {50, 0}};
        for (int[] b : bands) {
            long n = all.stream().filter(e -> st.minPrice(e) >= b[0] * 100L && (b[1] == 0 || st.minPrice(e) <= b[1] * 100L)).count();
            if (n == 0) continue;
            Map<String, Object> l = facetLink.apply("price_ranges", "price_ranges[0][from]=" + b[0] + "\u0000price_ranges[0][to]=" + b[1]);
            l.putAll(o("title", b[1] == 0 ? "$" + b[0] + "+" : "$" + b[0] + " - $" + b[1], "count", (int) n,
                "params", o("price_ranges", List.of(o("from", b[0], "to", b[1])))));
            prices.add(l);
        }
        all.stream().map(st::venueOf).distinct().forEach(v -> {
            Map<String, Object> l = facetLink.apply("venue_ids[]", "venue_ids[]=" + v.id);
            l.putAll(o("title", v.name, "count", (int) all.stream().filter(e -> e.venue == v.id).count(), "params", o("venue_ids", List.of(v.id))));
            venues.add(l);
        });
        all.stream().map(e -> st.venueOf(e).neighborhood).distinct().forEach(n -> {
            Map<String, Object> l = facetLink.apply("neighborhoods[]", "neighborhoods[]=" + n);
            l.putAll(o("title", n, "count", (int) all.stream().filter(e -> st.venueOf(e).neighborhood.equals(n)).count(), "params", o("neighborhoods", List.of(n))));
            hoods.add(l);
        });
        all.stream().flatMap(e -> e.categories.stream()).distinct().sorted().forEach(c -> {
            Map<String, Object> l = facetLink.apply("category_id", "category_id=" + c);
            l.putAll(o("title", st.categories.get(c).name, "count", (int) all.stream().filter(e -> e.categories.contains(c)).count(), "params", o("category_id", List.of(c))));
            cats.add(l);
        });
        Map<String, Object> links = o("self", link(r.base() + path + (r.rawQuery == null ? "" : "?" + r.rawQuery)), "sort_by", sorts, "price_facet", prices,
            "venue_facet", venues, "neighborhood_facet", hoods, "category_facet", category == null ? cats : List.of(), "context_category_facet", category == null ? List.of() : cats);
        if ((long) page * per < all.size()) {
            List<String[]> q = r.query.stream().filter(p -> !p[0].equals("page") && !p[0].equals("per_page") && !p[0].equals("territory_id")).collect(Collectors.toList());
            q.add(new String[]{"page", String.valueOf(page + 1)});
            q.add(new String[]{"per_page", String.valueOf(per)});
            links.put("next", link(r.base() + path + "?" + q.stream().map(p -> enc(p[0]) + "=" + enc(p[1])).collect(Collectors.joining("&"))));
        }
        String title = category != null ? category.name : f.text != null ? "Results for \u201c" + f.text + "\u201d" : "All events";
        return hal(o("total_entries", all.size()), links, o("listings", slice.stream().map(e -> event(r, e, false)).collect(Collectors.toList()),
            "_meta", o("page_title", title, "page_description", all.size() + " events")));
    }

    private Object photos(Req r, Event e) {
        List<Object> list = IntStream.rangeClosed(1, 3).mapToObj(i -> o("url", img(r, "photo", e.id + "-" + i), "full_url", img(r, "photo", e.id + "-" + i + "-full"),
            "filename", e.id + "-" + i + ".png")).collect(Collectors.toList());
        return hal(o("total_entries", list.size()), null, o("photos", list));
    }

    Map<String, Object> review(Req r, Purchase p, boolean withEvent) {
        return hal(o("id", p.id, "stars_count", 0, "rating", (float) p.rating, "written_on", p.reviewedAt == null ? null : Store.DAY.format(p.reviewedAt),
                "attended_on", Store.DAY.format(p.show.at), "rated_on", p.reviewedAt == null ? null : Store.DAY.format(p.reviewedAt), "review", p.review),
            null, o("user", user(r, p.user, true), "event", withEvent ? event(r, p.show.event, false) : null));
    }

    private Object reviews(Req r, Event e) {
        List<Purchase> all = st.reviews(e);
        int page = Math.max(1, num(r.q("page"), 1)), per = Math.max(1, num(r.q("per_page"), 10));
        return hal(o("total_entries", all.size()), null, o("reviews", all.stream().skip((long) (page - 1) * per).limit(per).map(p -> review(r, p, false)).collect(Collectors.toList())));
    }

    private Object tips(Req r, Venue v) {
        List<Object> list = st.tips.stream().filter(t -> t.venue == v.id).map(t -> hal(o("id", t.id, "created_at", Store.iso(ZonedDateTime.now().plusDays(t.day)),
            "description", t.description, "category", t.category, "user_defined", true, "stars_count", 0), null, o("user", user(r, st.users.get(t.user), true)))).collect(Collectors.toList());
        return hal(o("total_entries", list.size()), o("self", link(r.base() + r.path)), o("tips", list));
    }

    // ---- likes ----
    private Map<String, Object> star(Req r, Star s) {
        Map<String, Object> emb = o();
        switch (s.type) {
            case "event": if (st.events.containsKey(s.target)) emb.put("event", event(r, st.events.get(s.target), false)); break;
            case "venue": if (st.venues.containsKey(s.target)) emb.put("venue", venue(r, st.venues.get(s.target), false)); break;
            case "category": if (st.categories.containsKey(s.target)) emb.put("category", category(r, st.categories.get(s.target))); break;
            default: break;
        }
        return hal(o("id", s.id, "user_id", s.user.id, "starrable_type", s.type, "starrable_id", s.target), null, emb);
    }

    private Object stars(Req r, User u, List<String> types, boolean paged) {
        List<Star> all = st.stars.values().stream().filter(s -> s.user == u && (types.isEmpty() || types.contains(s.type))).collect(Collectors.toList());
        int page = Math.max(1, num(r.q("page"), 1)), per = Math.max(1, num(r.q("per_page"), 20));
        Map<String, Object> links = o();
        if (paged && (long) page * per < all.size()) links.put("next", link(r.base() + r.path + "?page=" + (page + 1) + "&per_page=" + per
            + types.stream().map(t -> "&starrable_types%5B%5D=" + enc(t)).collect(Collectors.joining())));
        return hal(o("total_entries", all.size()), links, o("stars", all.stream().skip((long) (page - 1) * per).limit(per).map(s -> star(r, s)).collect(Collectors.toList())));
    }

    private Object createStar(Req r, Matcher m) {
        User u = me(r);
        String type = r.p("starrable_type");
        int id = num(r.p("starrable_id"), 0);
        boolean exists = type != null && switch (type) {
            case "event" -> st.events.containsKey(id); case "venue" -> st.venues.containsKey(id);
            case "category" -> st.categories.containsKey(id); case "artist" -> st.artists.containsKey(id); default -> false;
        };
        if (!exists) throw err(422, "base", "Nothing to like there.");
        return star(r, st.addStar(u, type, id));
    }

    private Object deleteStar(Req r, Matcher m) {
        User u = me(r);
        Star s = st.stars.get(g(m, 1));
        if (s == null || s.user != u) throw err(404, "error", "Like not found");
        st.stars.remove(s.id);
        return o();
    }

    private Object starsCreatedFor(Req r, Matcher m) {
        User u = me(r);
        Map<String, String> keys = Map.of("events[]", "event", "venues[]", "venue", "categories[]", "category", "artists[]", "artist");
        List<Star> found = new ArrayList<>();
        keys.forEach((k, type) -> r.qs(k).forEach(id -> st.stars.values().stream().filter(s -> s.user == u && s.type.equals(type) && s.target == num(id, -1)).forEach(found::add)));
        return hal(o("total_entries", found.size()), null, o("stars", found.stream().distinct().map(s -> star(r, s)).collect(Collectors.toList())));
    }

    // ---- sign-in ----
    private Object loginMethod(Req r, Matcher m) {
        String email = Store.orElse(r.p("email"), r.j("email"));
        User u = st.userByEmail(email);
        return hal(o("login_method", u == null ? "signup" : u.password != null ? "password" : "magic_link"), o("self", link(r.base() + "/login")), null);
    }

    private Object token(Req r, Matcher m) {
        String clientId = Store.orElse(r.j("client_id"), Store.orElse(r.p("client_id"), "")), secret = Store.orElse(r.j("client_secret"), Store.orElse(r.p("client_secret"), ""));
        if (!srv.validClient(clientId, secret)) throw new HttpError(401, o("error", "invalid_client", "error_description", "Unknown client credentials."));
        User u;
        String magic = r.j("magic_link_token"), username = Store.orElse(r.j("username"), r.p("username")), fb = r.j("facebook_id");
        if (magic != null) {
            u = st.magicTokens.remove(magic);
            if (u == null) throw new HttpError(401, o("error", "invalid_grant", "base", List.of("That sign-in link has expired. Request a new one.")));
        } else if (fb != null) {
            u = st.users.values().stream().filter(x -> fb.equals(x.facebookId)).findFirst().orElse(st.userByEmail(username));
            if (u == null) throw new HttpError(401, o("error", "invalid_grant", "base", List.of("No account is connected to that Facebook login.")));
            u.facebookId = fb;
        } else {
            u = st.userByEmail(username);
            String pw = Store.orElse(r.j("password"), r.p("password"));
            if (u == null || u.password == null || !u.password.equals(pw))
                throw new HttpError(401, o("error", "invalid_grant", "base", List.of("Incorrect e-mail or password.")));
        }
        String token = st.token();
        st.tokens.put(token, u);
        return o("access_token", token, "username", u.email, "expires_in", 60 * 60 * 24 * 30, "token_type", "bearer");
    }

    private Object signup(Req r, Matcher m) {
        String email = r.j("email"), password = r.j("password"), zip = r.j("postal_code_attributes");
        Map<String, Object> errors = o();
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) errors.put("email", List.of("is invalid"));
        else if (st.userByEmail(email) != null) errors.put("email", List.of("has already been taken"));
        if (r.j("facebook_id") == null && (password == null || password.length() < 6)) errors.put("password", List.of("is too short (minimum is 6 characters)"));
        PostalCode pc = zip == null ? null : st.postalCodes.stream().filter(p -> p.postalCode.equals(zip.trim())).findFirst().orElse(null);
        if (zip != null && !zip.isBlank() && !zip.trim().matches("\\d{5}")) errors.put("postal_code", List.of("is invalid"));
        if (!errors.isEmpty()) throw new HttpError(422, errors);
        User u = newUser(email);
        u.password = password;
        u.facebookId = r.j("facebook_id");
        if (zip != null && !zip.isBlank()) u.postalCodes.add(zip.trim());
        u.territory = pc != null ? pc.territory : Store.NATIONAL;
        Resp resp = Resp.json(201, o("user_id", String.valueOf(u.id), "message", "Welcome!"));
        return resp;
    }

    private User newUser(String email) {
        User u = new User();
        u.id = st.id(); u.email = email.trim(); u.name = email.substring(0, email.indexOf('@')); u.credit = "0.00"; u.serviceFeeCredit = "0.00";
        u.territory = Store.NATIONAL; u.points = 0;
        st.users.put(u.id, u);
        return u;
    }

    private User userForMagicLink(String email) {
        if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw err(422, "email", "is invalid");
        User u = st.userByEmail(email);
        return u != null ? u : newUser(email);
    }

    private void magicLink(Req r, User u) {
        String token = st.mailToken(), link = SITE + "/magic-links/" + token + "?email=" + enc(u.email);
        st.magicTokens.put(token, u);
        srv.mail(u.email, "Your sign-in link", link, "magic link for " + u.email + ": " + link);
    }

    private Object magicLinkCheckout(Req r, Matcher m) {
        User u = userForMagicLink(r.p("email"));
        Hold h = createHold(r, u, r.form, r.p("purchase_group_slug"), false);
        magicLink(r, u);
        return o("hold_id", h.id, "errors", o());
    }

    private Object lostPassword(Req r, Matcher m) {
        User u = st.userByEmail(r.p("lost_password[email]"));
        if (u == null) throw err(404, "email", "No account uses that e-mail address.");
        String token = st.mailToken(), link = SITE + "/password_resets/" + token;
        st.resetTokens.put(token, u);
        srv.mail(u.email, "Reset your password", link, "password reset for " + u.email + ": " + link);
        return o("message", "Check your e-mail.");
    }

    private Object resetPassword(Req r, Matcher m) {
        User u = st.resetTokens.get(m.group(1));
        if (u == null) throw err(404, "base", "That reset link has expired.");
        String pw = r.p("user[password]");
        if (pw == null || pw.length() < 6) throw err(422, "password", "is too short (minimum is 6 characters)");
        if (!pw.equals(r.p("user[password_confirmation]"))) throw err(422, "password_confirmation", "doesn't match Password");
        st.resetTokens.remove(m.group(1));
        u.password = pw;
        return o("message", "Your password has been changed.");
    }

    private Object confirmEmailChange(Req r, Matcher m) {
        Object[] change = st.emailChanges.remove(m.group(1));
        if (change == null) throw err(404, "base", "That confirmation link has expired.");
        ((User) change[0]).email = (String) change[1];
        return o("message", "Your e-mail address has been changed.");
    }

    // ---- account, users, social ----
    Map<String, Object> user(Req r, User u, boolean brief) {
        boolean self = r.user == u;
        Premium p = st.premiumOf(u);
        int points = u.points;
        Map<String, Object> body = o("id", u.id, "user_profile_id", u.id, "name", u.name, "tagline", u.tagline, "website", u.website,
            "photo", u.photoUrl, "profile_photo_url", Store.orElse(u.photoUrl, img(r, "user", u.id)), "profile_pic_url", Store.orElse(u.photoUrl, img(r, "user", u.id)),
            "stars_created_count", (int) st.stars.values().stream().filter(s -> s.user == u).count(), "followed_users_count", u.follows.size(),
            "followers_count", followersOf(u).size(), "joined_on", Store.DAY.format(LocalDate.now().plusDays(u.joinedDay)));
        if (self && !brief) {
            body.putAll(o("email", u.email, "phone", u.phone, "territory_ids", List.of(u.territory), "postal_codes", u.postalCodes, "privileges", List.of(),
                "credit", Store.money(u.creditCents), "service_fee_credit", Store.money(u.serviceCreditCents),
                "created_at", Store.iso(ZonedDateTime.now().plusDays(u.joinedDay)), "has_red_velvet_membership?", p != null,
                "eligible_for_notifications?", true, "onboarded", u.onboarded, "connected_to_facebook", u.facebookId != null,
                "request_app_review", u.appReview == null && st.purchasesOf(u, false).stream().anyMatch(x -> x.attended),
                "day_of_week_preference", u.dayOfWeekPreference, "median_hold_quantity", 2,
                "loyalty_rewards_points_available", points, "loyalty_rewards_point_threshold", Store.POINT_THRESHOLD,
                "loyalty_rewards_single_reward_value", Store.REWARD_CENTS / 100, "loyalty_rewards_quantity_available", points / Store.POINT_THRESHOLD,
                "loyalty_rewards_value_available", points / Store.POINT_THRESHOLD * Store.REWARD_CENTS / 100,
                "loyalty_rewards_points_per_dollar_spent", Store.POINTS_PER_DOLLAR, "loyalty_rewards_first_purchase_bonus", Store.FIRST_PURCHASE_BONUS,
                "premium_subscription_details", p == null ? null : o("product_details", premiumJson(p), "next_billing_date",
                    Store.DAY.format(u.premiumSince.plusMonths(p.billingCycle.equals("yearly") ? 12 : 1)), "cancelled", false),
                "premium_checkout_upgrade_products", st.premium.stream().filter(x -> p == null || x.priorityRank > p.priorityRank).map(x -> x.handle).collect(Collectors.toList()),
                "first_purchase", !u.madeFirstPurchase, "default_gateway", "braintree", "ttg_id", "ttg-" + u.id));
        }
        String b = r.base() + "/users/" + u.id;
        Map<String, Object> links = o("self", link(b), "followers", link(b + "/followers"), "stars", link(b + "/stars"), "past_purchases", link(b + "/past_purchases"));
        if (self) {
            links.putAll(o("mailing_list_subscriptions", link(b + "/mailing_list_subscriptions"), "red_velvet_membership", link(r.base() + "/account/red_velvet"),
                "red_velvet_plans", link(r.base() + "/account/red_velvet/plans")));
        } else if (r.user != null) {
            links.put(r.user.blocks.contains(u.id) ? "unblock" : "block", link(b + (r.user.blocks.contains(u.id) ? "/unblock" : "/block")));
            links.put(r.user.follows.contains(u.id) ? "unfollow" : "follow", link(b + (r.user.follows.contains(u.id) ? "/unfollow" : "/follow")));
        }
        Map<String, Object> emb = null;
        if (self && !brief) {
            Purchase last = st.purchasesOf(u, false).stream().filter(x -> x.attended).findFirst().orElse(null);
            String[] names = Store.orElse(u.name, "").split(" ", 2);
            emb = o("last_event_attended", last == null ? null : event(r, last.show.event, false), "default_fulfillment_data", o(
                "first_name", Store.orElse(u.fulfillment.get("first_name"), names[0]), "last_name", Store.orElse(u.fulfillment.get("last_name"), names.length > 1 ? names[1] : ""),
                "phone", Store.orElse(u.fulfillment.get("phone"), u.phone), "phone_formatted", Store.orElse(u.fulfillment.get("phone"), u.phone), "phone_country", "US",
                "address", u.fulfillment.containsKey("street_address") ? o("street_address", u.fulfillment.get("street_address"), "extended_address", u.fulfillment.get("extended_address"),
                    "locality", u.fulfillment.get("locality"), "region", u.fulfillment.get("region"), "postal_code", u.fulfillment.get("postal_code"), "country_name", u.fulfillment.get("country_name")) : null));
        }
        return hal(body, links, emb);
    }

    static Map<String, Object> premiumJson(Premium p) {
        return o("name", p.name, "price", p.price, "perks", p.perks.entrySet().stream().map(e -> o("name", e.getKey(), "value", e.getValue())).collect(Collectors.toList()),
            "priority_rank", p.priorityRank, "billing_cycle", p.billingCycle, "chargify_product_handle", p.handle);
    }

    private Object account(Req r, Matcher m) {
        if (r.user == null) throw new HttpError(403, o("error", "Your session has ended. Please sign in again."));
        String session = st.token();
        st.sessions.put(session, r.user);
        return Resp.json(200, user(r, r.user, false)).header("Set-Cookie", "session_id=" + session);
    }

    private Object updateAccount(Req r, Matcher m) {
        if (r.user == null) throw new HttpError(403, o("error", "Your session has ended. Please sign in again."));
        User u = r.user;
        Map<String, Object> errors = o();
        String email = r.f("account[email]");
        if (email != null && !email.equalsIgnoreCase(u.email)) {
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) errors.put("email", List.of("is invalid"));
            else if (st.userByEmail(email) != null) errors.put("email", List.of("has already been taken"));
        }
        String pw = r.f("account[password]");
        if (pw != null && pw.length() < 6) errors.put("password", List.of("is too short (minimum is 6 characters)"));
        List<String> zips = r.fs("account[postal_codes][]");
        for (int i = 0; i < zips.size(); i++) if (!zips.get(i).isBlank() && !zips.get(i).trim().matches("\\d{5}")) errors.put("postal_code_attributes[" + i + "]", List.of("is invalid"));
        if (!errors.isEmpty()) throw new HttpError(422, errors);
        if (r.f("account[name]") != null) u.name = r.f("account[name]");
        if (r.f("account[website]") != null) u.website = r.f("account[website]");
        if (r.f("account[tagline]") != null) u.tagline = r.f("account[tagline]");
        if (r.f("account[onboarded]") != null) u.onboarded = Boolean.parseBoolean(r.f("account[onboarded]"));
        if (pw != null) u.password = pw;
        if (!zips.isEmpty()) {
            u.postalCodes = zips.stream().map(String::trim).filter(z -> !z.isEmpty()).collect(Collectors.toList());
            st.postalCodes.stream().filter(p -> !u.postalCodes.isEmpty() && p.postalCode.equals(u.postalCodes.get(0))).findFirst().ifPresent(p -> u.territory = p.territory);
        }
        if (r.form.stream().anyMatch(p -> p[0].equals("account[day_of_week_preference][]")))
            u.dayOfWeekPreference = r.fs("account[day_of_week_preference][]").stream().filter(d -> !d.isBlank()).map(d -> num(d, 0)).collect(Collectors.toList());
        if (email != null && !email.equalsIgnoreCase(u.email)) {
            String token = st.mailToken(), link = SITE + "/account/user_email_change/" + token;
            st.emailChanges.put(token, new Object[]{u, email});
            srv.mail(u.email, "Confirm your new e-mail address", link, "e-mail change for " + u.email + ": " + link);
        }
        return user(r, u, false);
    }

    private Object profilePhoto(Req r, Matcher m) {
        User u = me(r);
        if (r.upload == null || r.upload.length == 0) throw err(422, "image", "can't be blank");
        u.photoUrl = img(r, "upload", u.id + "-" + Math.abs(java.util.Arrays.hashCode(r.upload)));
        return o("profile_photo_url", u.photoUrl);
    }

    private List<User> followersOf(User u) { return st.users.values().stream().filter(x -> x.follows.contains(u.id)).collect(Collectors.toList()); }

    private Object users(List<User> list, Req r) { return hal(o("total_entries", list.size()), null, o("users", list.stream().map(u -> user(r, u, true)).collect(Collectors.toList()))); }

    private Object follow(Req r, User target, boolean on) {
        User u = me(r);
        if (target == u) throw err(422, "base", "You can't follow yourself.");
        u.follows.remove((Integer) target.id);
        if (on) u.follows.add(target.id);
        return user(r, target, true);
    }

    private Object userAction(Req r, Matcher m) {
        User u = me(r), target = userOf(g(m, 1));
        switch (m.group(2)) {
            case "block": u.blocks.add(target.id); u.follows.remove((Integer) target.id); break;
            case "unblock": u.blocks.remove(target.id); break;
            default: return follow(r, target, m.group(2).equals("follow"));
        }
        return user(r, target, true);
    }

    private Object newFollow(Req r, Matcher m) {
        User u = me(r);
        List<User> suggestions = st.users.values().stream().filter(x -> x != u && !u.follows.contains(x.id) && !u.blocks.contains(x.id)).collect(Collectors.toList());
        List<User> friends = st.users.values().stream().filter(x -> x != u && x.follows.contains(u.id) && !u.follows.contains(x.id)).collect(Collectors.toList());
        Map<String, Object> body = o("friends", friends.stream().map(x -> user(r, x, true)).collect(Collectors.toList()));
        return hal(body, null, o("users", suggestions.stream().map(x -> user(r, x, true)).collect(Collectors.toList())));
    }

    private Object mailingLists(Req r, User u) {
        return hal(o(), o("self", link(r.base() + r.path)), o("mailing_lists", st.mailingLists.stream().map(l -> o("id", l.id, "name", l.name, "headline", l.headline,
            "description", l.description, "is_subscribed", u.mailingLists.contains(l.id))).collect(Collectors.toList())));
    }

    private Object updateMailingLists(Req r, Matcher m) {
        User u = self(r, g(m, 1));
        List<String> ids = r.fs("mailing_lists[][id]"), subs = r.fs("mailing_lists[][is_subscribed]");
        for (int i = 0; i < ids.size() && i < subs.size(); i++) {
            Integer id = num(ids.get(i), 0);
            u.mailingLists.remove(id);
            if (subs.get(i).equals("1") || subs.get(i).equals("true")) u.mailingLists.add(id);
        }
        return mailingLists(r, u);
    }

    // ---- premium membership (Red Velvet) and comps ----
    private Object membership(Req r, Matcher m) {
        User u = me(r);
        Premium p = st.premiumOf(u);
        Card c = st.cards.values().stream().filter(x -> x.user == u && x.isDefault).findFirst().orElse(null);
        // not a member: nothing renews, and a plan bought today is first billed today
        if (p == null) return o("next_bill_date", Store.DAY.format(LocalDate.now()), "end_of_membership_date", null, "grace_period_end", null,
            "plan", null, "in_trial?", false, "auto_renew?", false, "billing_cycle_length", 0, "credit_card", c == null ? null : card(c));
        int months = p.billingCycle.equals("yearly") ? 12 : 1;
        return o("next_bill_date", Store.DAY.format(u.premiumSince.plusMonths(months)), "end_of_membership_date", null, "grace_period_end", null,
            "plan", p.billingCycle, "in_trial?", false, "auto_renew?", true, "billing_cycle_length", months, "credit_card", c == null ? null : card(c));
    }

    private Object joinMembership(Req r, Matcher m) {
        User u = me(r);
        String plan = r.p("red_velvet_membership[plan]");
        // a change to the plan "cancel" ends the membership, as a DELETE does
        if ((r.method.equals("DELETE") && r.form.isEmpty()) || "cancel".equals(plan)) { u.premiumHandle = null; return o(); }
        Premium p = st.premium.stream().filter(x -> x.billingCycle.equals(plan) || x.handle.equals(plan) || x.name.equals(plan)).findFirst().orElse(null);
        if (p == null) throw err(422, "plan", "is not a plan");
        Card c = st.cards.get(num(r.p("red_velvet_membership[credit_card_id]"), 0));
        if (c == null || c.user != u) throw err(422, "credit_card", "is required");
        decline();
        u.premiumHandle = p.handle; u.premiumSince = ZonedDateTime.now();
        return o();
    }

    private Object plans(Req r, Matcher m) {
        me(r);
        Map<String, Object> plans = o();
        for (Premium p : st.premium) {
            int months = p.billingCycle.equals("yearly") ? 12 : 1;
            plans.put(p.billingCycle, o("cycle_length", months, "price", Store.money(Math.round(p.price * 100)), "cycle", p.billingCycle, "cycle_unit", "month",
                "term", months == 12 ? "year" : "month", "monthly_cost", Math.round(p.price * 100.0 / months) / 100.0, "plan_name", p.name));
        }
        return hal(o("plans", plans, "first_bill_date", Store.DAY.format(LocalDate.now())), o("self", link(r.base() + r.path)), null);
    }

    private Object comps(Req r, Matcher m) {
        User u = me(r);
        int territory = num(r.q("territory_id"), u.territory);
        ZonedDateTime from = Store.orElse(Store.parseTime(r.q("date_start"), java.time.ZoneId.systemDefault()), ZonedDateTime.now());
        ZonedDateTime to = Store.orElse(Store.parseTime(r.q("date_end"), java.time.ZoneId.systemDefault()), from.plusDays(14)).plusDays(1);
        List<Object> upcoming = new ArrayList<>(), purchased = new ArrayList<>();
        for (Show s : st.shows.values()) {
            if (!st.upcoming(s) || s.at.isBefore(from) || s.at.isAfter(to) || st.territoryOf(s.event).id != territory) continue;
            Offer x = s.offers.get(0);
            Purchase bought = st.purchases.values().stream().filter(p -> p.user == u && p.show == s).findFirst().orElse(null);
            Venue v = st.venueOf(s.event);
            Map<String, Object> comp = o("id", x.id, "show_id", s.id, "show_date", Store.DAY.format(s.at), "show_time", Store.TIME.format(s.at),
                "user_purchased", bought != null, "event_id", s.event.id, "event_title", s.event.title, "venue_name", v.name, "venue_city", v.locality,
                "venue_state", v.region, "image", img(r, "event", s.event.id), "name", x.s.name, "our_price", 0, "total_fees", Store.cents(x.s.serviceFee) / 100.0,
                "full_price", Store.cents(x.s.fullPrice) / 100.0, "full_price_fees", 0, "purchase_id", bought == null ? 0 : bought.id, "claim_limit", 2, "offer_id", x.id);
            (bought == null ? upcoming : purchased).add(comp);
        }
        return hal(o(), null, o("upcoming_comp_offers", upcoming, "purchased_comp_offers", purchased));
    }

    // ---- purchases ----
    private Purchase ownPurchase(Req r, int id) {
        User u = me(r);
        Purchase p = st.purchases.get(id);
        if (p == null || p.user != u) throw err(404, "error", "Purchase not found");
        return p;
    }

    boolean cancellable(Purchase p) { return p.show.event.cancellable && st.upcoming(p.show) && p.quantity() > 0; }

    Map<String, Object> purchase(Req r, Purchase p) {
        long price = p.claims.stream().mapToLong(c -> c.price * c.live()).sum(), fees = p.claims.stream().mapToLong(c -> (c.fee + c.agency + c.supplier) * c.live()).sum();
        Map<String, Object> body = o("id", p.id, "user_id", p.user.id, "quantity", p.quantity(), "status", p.quantity() > 0 ? "completed" : "cancelled",
            "first_name", p.firstName, "last_name", p.lastName, "phone", p.phone, "website", st.venueOf(p.show.event).website,
            "total_our_price", Store.money(price), "total_fees", Store.money(fees), "total_service_fees", Store.money(p.claims.stream().mapToLong(c -> c.fee * c.live()).sum()),
            "seating_group_leader_slug", p.groupSlug, "purchase_group_slug", p.groupSlug, "fulfillment_method", st.fulfillment(p.show.event),
            "fulfillment_instructions_as_text", fulfillmentText(st.fulfillment(p.show.event)), "allows_easy_cancellation?", cancellable(p),
            "loyalty_reward_points_earned", p.pointsEarned, "voucher_codes", p.vouchers.stream().filter(v -> !v.cancelled).map(v -> v.code).collect(Collectors.toList()),
            "additional_information", List.of(o("seating_style", o("title", "Seating", "body", p.claims.stream().anyMatch(c -> "GA".equals(c.offer.s.section))
                ? "General admission: first come, first seated." : "Seats are assigned in advance."))),
            "claims", p.claims.stream().map(this::claim).collect(Collectors.toList()), "attended", p.attended);
        List<Object> vouchers = p.vouchers.stream().filter(v -> !v.cancelled).map(v -> hal(o("offer_name", v.offer.s.name,
            "procurement_data", o("section", v.offer.s.section, "row", v.row, "seat", v.seat, "secure_entry_data", o("token", v.token))), null,
            o("deliverable", o("code", v.code, "image_url", img(r, "barcode", v.code))))).collect(Collectors.toList());
        List<User> group = st.purchases.values().stream().filter(x -> x.groupSlug.equals(p.groupSlug) && x != p).map(x -> x.user).distinct().collect(Collectors.toList());
        Map<String, Object> emb = o("order", hal(o(), null, o("vouchers", vouchers)), "event", event(r, p.show.event, false), "show", show(r, p.show, false),
            "user", user(r, p.user, true), "attendees", group.stream().map(u -> user(r, u, true)).collect(Collectors.toList()),
            "gift", p.giftEmail == null ? null : hal(o("email", p.giftEmail, "sent_on", p.giftSendOn, "message", p.giftMessage, "sender_name", p.giftSender),
                o("resend_email", link(r.base() + "/purchases/" + p.id + "/gift/resend")), null));
        String b = r.base() + "/purchases/" + p.id;
        Map<String, Object> links = o("self", link(b), "receipts", link(b + "/receipts"), "attendance", link(b + "/attendance"),
            "download_tickets", link(b + "/tickets"), "purchase_group", link(r.base() + "/groups/" + p.groupSlug),
            "add_a_ticket", link(r.base() + "/shows/" + p.show.id + "/inventories"));
        if (cancellable(p)) links.put("preview_purchase_cancellation", link(b + "/cancellation_preview"));
        return hal(body, links, emb);
    }

    private Map<String, Object> claim(Claim c) {
        return o("id", c.id, "offer_id", c.offer.id, "quantity", c.live(), "name", c.offer.s.name, "status", c.live() > 0 ? "active" : "cancelled",
            "our_price", Store.money(c.price), "service_fee", Store.money(c.fee), "agency_fee", Store.money(c.agency), "supplier_fee", Store.money(c.supplier));
    }

    private Object purchases(Req r, List<Purchase> all, String key) {
        int page = Math.max(1, num(r.q("page"), 1)), per = Math.max(1, num(r.q("per_page"), 20));
        Map<String, Object> links = o();
        if ((long) page * per < all.size()) links.put("next", link(r.base() + r.path + "?page=" + (page + 1) + "&per_page=" + per));
        return hal(o("total_entries", all.size()), links, o("purchases", all.stream().skip((long) (page - 1) * per).limit(per).map(p -> purchase(r, p)).collect(Collectors.toList())));
    }

    private Object purchaseWithSession(Req r, Matcher m) {
        Purchase p = ownPurchase(r, g(m, 1));
        String session = st.token();
        st.sessions.put(session, r.user);
        return Resp.json(200, purchase(r, p)).header("Set-Cookie", "session_id=" + session);
    }

    /** The purchase's receipt (charged) and, once tickets were cancelled, the refund's (credited). */
    List<Object> receipts(Req r, Purchase p) {
        long charged = p.debits.stream().mapToLong(x -> x.cents).sum();
        Card c = st.cards.values().stream().filter(x -> p.card != null && p.card.endsWith(x.last4) && x.user == p.user).findFirst().orElse(null);
        Map<String, Object> emb = o("debits", p.debits.stream().map(this::charge).collect(Collectors.toList()),
            "credits", p.credits.stream().filter(x -> !x.type.equals("loyalty_reward")).map(this::charge).collect(Collectors.toList()),
            "credit_card", c == null ? null : card(c), "line_items", p.claims.stream().map(cl -> lineItem(cl, cl.quantity)).collect(Collectors.toList()),
            "loyalty_rewards", p.credits.stream().filter(x -> x.type.equals("loyalty_reward")).map(this::charge).collect(Collectors.toList()));
        List<Object> out = new ArrayList<>(List.of(hal(o("created_at", Store.iso(p.createdAt), "total_charged", o("name", "Total charged", "amount", Store.money(charged), "type", "debit")), null, emb)));
        Map<Claim, Integer> cancelled = new LinkedHashMap<>();
        p.claims.stream().filter(cl -> cl.cancelled > 0).forEach(cl -> cancelled.put(cl, cl.cancelled));
        if (!p.refunds.isEmpty()) out.add(refundReceipt(p.cancelledAt, cancelled, p.refunds));
        return out;
    }

    /** A credit receipt: the cancelled tickets and where their refund went. */
    private Map<String, Object> refundReceipt(ZonedDateTime at, Map<Claim, Integer> cancelled, List<Money> refunds) {
        return hal(o("created_at", Store.iso(at), "total_credit", o("name", "Total credit", "amount", Store.money(refunds.stream().mapToLong(x -> x.cents).sum()), "type", "credit")), null,
            o("debits", List.of(), "credits", refunds.stream().map(this::charge).collect(Collectors.toList()),
                "line_items", cancelled.entrySet().stream().map(e -> lineItem(e.getKey(), e.getValue())).collect(Collectors.toList()), "loyalty_rewards", List.of()));
    }

    /** A receipt line: its charges are per ticket (the app multiplies them by the quantity). */
    private Map<String, Object> lineItem(Claim cl, int quantity) {
        return hal(o("quantity", quantity, "name", cl.offer.s.name), null, o("charges", List.of(
            o("name", "Tickets", "amount", Store.money(cl.price), "type", "price"),
            o("name", "Service fees", "amount", Store.money(cl.fee + cl.agency + cl.supplier), "type", "fee"))));
    }

    private Map<String, Object> charge(Money m) { return o("name", m.name, "amount", Store.money(m.cents), "type", m.type); }

    private Object attendance(Req r, Purchase p) {
        List<User> group = st.purchases.values().stream().filter(x -> x.groupSlug.equals(p.groupSlug) && x != p).map(x -> x.user).distinct().collect(Collectors.toList());
        return hal(o("id", p.id, "rating", p.rating, "review", p.review, "attended", p.attended, "tips", List.of(),
                "attendees", group.stream().map(u -> user(r, u, true)).collect(Collectors.toList()), "photos", List.of()),
            o("self", link(r.base() + "/purchases/" + p.id + "/attendance")), o("event", event(r, p.show.event, false), "venue", venue(r, st.venueOf(p.show.event), false)));
    }

    private Object review(Req r, Matcher m) {
        Purchase p = ownPurchase(r, g(m, 1));
        if (st.upcoming(p.show)) throw err(422, "base", "You can review a show after you have seen it.");
        int rating = num(r.p("attendance[rating]"), 0);
        String text = Store.orElse(r.p("attendance[review]"), "");
        // a rating of 0 with no text takes the review back (the app's delete)
        if (rating < (text.isBlank() ? 0 : 1) || rating > 5) throw err(422, "rating", "must be between 1 and 5");
        if (rating == 0 && text.isBlank()) { p.rating = 0; p.review = null; p.reviewedAt = null; }
        else { p.rating = rating; p.review = text.isBlank() ? null : text; p.reviewedAt = ZonedDateTime.now(); p.attended = true; }
        return attendance(r, p);
    }

    private Object cancellation(Req r, Purchase p, boolean perform) {
        if (!cancellable(p)) throw err(422, "base", "This purchase can no longer be cancelled.");
        List<String> ids = r.fs("cancellation_requests[][claim_id]"), qs = r.fs("cancellation_requests[][quantity]");
        Map<Claim, Integer> wanted = new LinkedHashMap<>();
        for (int i = 0; i < ids.size() && i < qs.size(); i++) {
            int id = num(ids.get(i), 0), q = num(qs.get(i), 0);
            Claim c = p.claims.stream().filter(x -> x.id == id).findFirst().orElse(null);
            if (c == null) throw err(422, "base", "Unknown ticket " + id);
            if (q < 0 || q > c.live()) throw err(422, "quantity", "is more than you have");
            if (q > 0) wanted.merge(c, q, Integer::sum);
        }
        if (wanted.isEmpty()) throw err(422, "base", "Choose at least one ticket to cancel.");
        long refund = wanted.entrySet().stream().mapToLong(e -> e.getKey().unit() * e.getValue()).sum();
        boolean partial = wanted.entrySet().stream().mapToInt(Map.Entry::getValue).sum() < p.quantity();
        if (perform) {
            wanted.forEach((c, q) -> {
                c.cancelled += q;
                c.offer.available += q;
                p.vouchers.stream().filter(v -> v.offer == c.offer && !v.cancelled).limit(q).forEach(v -> v.cancelled = true);
            });
            p.user.creditCents += refund;
            p.refunds.add(new Money("Account credit", refund, "credit"));
            p.cancelledAt = ZonedDateTime.now();
            StubServer.LOG.info("purchase " + p.id + " cancelled " + wanted.values() + " tickets, credit " + Store.money(refund));
            return o("message", "Your tickets were cancelled and " + Store.dollars(refund) + " was added to your account credit.");
        }
        Map<String, Object> receipt = refundReceipt(ZonedDateTime.now(), wanted, List.of(new Money("Account credit", refund, "credit")));
        return hal(o("partial?", partial, "cancellation_requests", wanted.entrySet().stream().map(e -> o("claim_id", e.getKey().id, "quantity", e.getValue())).collect(Collectors.toList())),
            o("perform", link(r.base() + "/purchases/" + p.id + "/cancellation")), o("receipt", receipt));
    }

    private Object downloadTickets(Req r, Matcher m) {
        User u = r.user != null ? r.user : st.sessions.get(r.cookie("session_id"));
        Purchase p = st.purchases.get(g(m, 1));
        boolean web = p != null && List.of("willcall", "voucher").contains(st.fulfillment(p.show.event));
        // e-tickets come as a PDF to print or show, served at the link alone (the tickets list fetches it
        // with no session); will-call and voucher tickets as a web page for the signed-in owner
        if (p == null || web && (u == null || p.user != u)) throw new HttpError(401, page("Sign in", "<p>Sign in to see these tickets.</p>"));
        if (!web) {
            List<String> lines = new ArrayList<>(List.of(p.show.event.title, Store.SHOWN.format(p.show.at) + " at " + st.venueOf(p.show.event).name));
            p.vouchers.stream().filter(v -> !v.cancelled).forEach(v -> lines.add(v.offer.s.name + " - section " + v.offer.s.section + ", row " + v.row + ", seat " + v.seat + " - " + v.code));
            return Resp.of(200, "application/pdf", pdf(lines));
        }
        StringBuilder sb = new StringBuilder("<h1>" + p.show.event.title + "</h1><p>" + Store.SHOWN.format(p.show.at) + " at " + st.venueOf(p.show.event).name + "</p>");
        p.vouchers.stream().filter(v -> !v.cancelled).forEach(v -> sb.append("<div><p>").append(v.offer.s.name).append(" - section ").append(v.offer.s.section)
            .append(", row ").append(v.row).append(", seat ").append(v.seat).append("</p><img src=\"").append(img(r, "barcode", v.code)).append("\"/><p>").append(v.code).append("</p></div>"));
        return page("Tickets", sb.toString());
    }

    /** A one-page PDF (Helvetica) with one line of text per entry. */
    static byte[] pdf(List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 72 740 Td 16 TL");
        for (String l : lines) text.append(" (").append(l.replaceAll("[\\\\()]", "\\\\$0")).append(") '");
        text.append(" ET");
        String[] objs = {"<</Type/Catalog/Pages 2 0 R>>", "<</Type/Pages/Kids[3 0 R]/Count 1>>",
            "<</Type/Page/Parent 2 0 R/MediaBox[0 0 612 792]/Resources<</Font<</F1 4 0 R>>>>/Contents 5 0 R>>",
            "<</Type/Font/Subtype/Type1/BaseFont/Helvetica>>", "<</Length " + text.length() + ">>\nstream\n" + text + "\nendstream"};
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        List<Integer> at = new ArrayList<>();
        for (int i = 0; i < objs.length; i++) { at.add(out.length()); out.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n"); }
        int xref = out.length();
        out.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (int a : at) out.append(String.format(Locale.US, "%010d 00000 n \n", a));
        out.append("trailer\n<</Size ").append(objs.length + 1).append("/Root 1 0 R>>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private Object willCall(Req r, Matcher m) {
        Purchase p = ownPurchase(r, g(m, 1));
        String first = r.p("purchase[first_name]"), last = r.p("purchase[last_name]");
        if (first == null || first.isBlank() || last == null || last.isBlank()) throw err(422, "base", "First and last name are required.");
        p.firstName = first.trim(); p.lastName = last.trim();
        if (r.p("purchase[phone]") != null) p.phone = r.p("purchase[phone]");
        return purchase(r, p);
    }

    private Object group(Req r, Matcher m) {
        me(r);
        List<Purchase> list = st.purchases.values().stream().filter(p -> p.groupSlug.equals(m.group(1))).collect(Collectors.toList());
        if (list.isEmpty()) throw err(404, "error", "Group not found");
        Purchase leader = list.get(0);
        return hal(o("max_purchase_group_note", "Up to 10 friends can sit together.", "slug", leader.groupSlug, "leader_purchase_id", leader.id),
            o("add_a_ticket", link(r.base() + "/shows/" + leader.show.id + "/inventories")),
            o("purchases", list.stream().map(p -> purchase(r, p)).collect(Collectors.toList()), "show", show(r, leader.show, false), "event", event(r, leader.show.event, false)));
    }

    // ---- holds, lottery, gift certificates, checkout ----
    Map<String, Object> hold(Req r, Hold h) {
        Show s = h.show;
        return hal(o("id", h.id, "show_id", s.id, "user_id", h.user.id, "quantity", h.claims.stream().mapToInt(c -> c.quantity).sum(),
                "duration", (int) Duration.between(h.created, h.expires).toMinutes(), "kind", h.kind, "fulfillment_method", st.fulfillment(s.event),
                "checkout_note", null, "expires_at", Store.iso(h.expires), "created_at", Store.iso(h.created), "updated_at", Store.iso(h.created),
                "expiry_notice_sent", false, "payment_intent_client_secret", "pi_stub_" + h.id + "_secret", "stripe_account", "default",
                "purchase_agreement_as_html", "<p>All sales are final. Tickets are non-transferable.</p>",
                "purchase_agreement_as_text", "All sales are final. Tickets are non-transferable."),
            o("self", link(r.base() + "/holds/" + h.id)),
            o("event", event(r, s.event, false), "show", show(r, s, true), "inventories", s.offers.stream().map(x -> inventory(r, x)).collect(Collectors.toList()),
                "claims", h.claims.stream().map(this::claim).collect(Collectors.toList())));
    }

    private Hold ownHold(Req r, int id, int missing) {
        User u = me(r);
        Hold h = st.holds.get(id);
        if (h == null || h.user != u) throw new HttpError(missing, o("error", "Your hold has expired. Please select your tickets again."));
        return h;
    }

    Hold createHold(Req r, User u, List<String[]> form, String group, boolean longHold) {
        Map<Offer, Integer> wanted = new LinkedHashMap<>();
        Pattern key = Pattern.compile("offers\\[(\\d+)]");
        for (String[] p : form) {
            Matcher m = key.matcher(p[0]);
            if (!m.matches()) continue;
            Offer x = st.offers.get(Integer.parseInt(m.group(1)));
            if (x == null) throw err(422, "base", "That offer is no longer available.");
            int q = num(p[1], 0);
            if (q > 0) wanted.merge(x, q, Integer::sum);
        }
        if (wanted.isEmpty()) throw err(422, "base", "Choose at least one ticket.");
        Show s = wanted.keySet().iterator().next().show;
        if (wanted.keySet().stream().anyMatch(x -> x.show != s)) throw err(422, "base", "All tickets must be for the same show.");
        if (!st.upcoming(s)) throw err(422, "base", "This show is closed.");
        // one open hold per user and show: a new selection replaces the old one
        st.holds.values().removeIf(h -> { if (h.user == u && h.show == s) { st.release(h); return true; } return false; });
        for (Map.Entry<Offer, Integer> e : wanted.entrySet()) {
            Offer x = e.getKey();
            int q = e.getValue();
            if (!x.s.allowed.isEmpty() && !x.s.allowed.contains(q)) throw err(422, "base", x.s.name + " is sold in quantities of " + x.s.allowed);
            int bought = st.purchases.values().stream().filter(p -> p.user == u).flatMap(p -> p.claims.stream()).filter(c -> c.offer == x).mapToInt(Claim::live).sum();
            if (x.s.claimLimit > 0 && bought + q > x.s.claimLimit) throw err(422, "base", "The limit for " + x.s.name + " is " + x.s.claimLimit + " per customer.");
            if (q > Math.min(x.s.max, x.available)) throw err(422, "base", x.available == 0 ? x.s.name + " is sold out." : "Only " + Math.min(x.s.max, x.available) + " " + x.s.name + " tickets are available.");
        }
        Hold h = new Hold();
        h.id = st.id(); h.user = u; h.show = s; h.groupSlug = group; h.created = Instant.now();
        Premium p = st.premiumOf(u);
        h.kind = longHold ? "red_velvet" : "default";
        h.expires = h.created.plus(longHold ? Duration.ofHours(p != null ? p.perks.getOrDefault("hold_hours", 24) : 24) : st.holdLifetime);
        wanted.forEach((x, q) -> { h.claims.add(st.claimFor(x, q)); x.available -= q; });
        st.holds.put(h.id, h);
        return h;
    }

    private Object lottery(Req r, Matcher m) {
        User u = me(r);
        int lotteryId = num(r.p("lottery_id"), 0);
        Map<String, Object> entry = o("user_id", u.id, "lottery_id", lotteryId);
        r.form.stream().filter(p -> p[0].startsWith("offers[")).forEach(p -> entry.put(p[0], p[1]));
        if (entry.size() == 2) throw err(422, "base", "Choose at least one ticket.");
        st.lotteryEntries.add(entry);
        return o("success_message", "You're entered! We'll e-mail " + u.email + " if you win.");
    }

    private Object validateGiftCertificate(Req r, Matcher m) {
        me(r);
        String code = Store.orElse(r.p("code"), "").trim().toUpperCase(Locale.US);
        GiftCert g = st.giftCerts.get(code);
        if (g == null || g.used) throw err(422, "code", code.isEmpty() ? "can't be blank" : "is not a valid gift code");
        return o("code", code, "value", Store.dollars(g.valueInCents), "type", "gift_certificate", "value_in_cents", g.valueInCents);
    }

    private void decline() {
        if (!srv.billingPaid()) throw new HttpError(402, o("name", "Payment declined", "base", List.of("Your card was declined. Please use another payment method.")));
    }

    private Object checkout(Req r, Matcher m) {
        User u = me(r);
        Hold h = st.holds.get(num(r.p("hold_id"), -1));
        if (h == null || h.user != u || !h.expires.isAfter(Instant.now()))
            throw new HttpError(409, o("name", "Hold expired", "base", List.of("Your hold has expired. Please select your tickets again.")));
        if (!"true".equals(r.p("checkout[user_agrees_to_purchase_agreement]"))) throw err(422, "base", "You must agree to the purchase agreement.");
        Show s = h.show;
        String method = st.fulfillment(s.event);
        String first = r.p("checkout[fulfillment_attributes][first_name]"), last = r.p("checkout[fulfillment_attributes][last_name]");
        if (method.equals("willcall") && (first == null || first.isBlank() || last == null || last.isBlank()))
            throw err(422, "base", "Enter the name for will call.");
        // totals: price + fees per ticket, then gift codes, rewards, service-fee credit and account credit
        long price = h.claims.stream().mapToLong(c -> c.price * c.quantity).sum();
        long fees = h.claims.stream().mapToLong(c -> (c.fee + c.agency + c.supplier) * c.quantity).sum();
        Premium plan = st.premium.stream().filter(x -> x.handle.equals(r.p("checkout[selected_premium_plan]"))).findFirst().orElse(null);
        long planCents = plan == null ? 0 : Math.round(plan.price * 100);
        List<Money> credits = new ArrayList<>();
        List<GiftCert> codes = new ArrayList<>();
        for (int i = 0; r.p("redeemables[" + i + "]") != null; i++) {
            GiftCert g = st.giftCerts.get(r.p("redeemables[" + i + "]").trim().toUpperCase(Locale.US));
            if (g == null || g.used || codes.contains(g)) throw err(422, "code", r.p("redeemables[" + i + "]") + " is not a valid gift code");
            codes.add(g);
        }
        int points = num(r.p("checkout[loyalty_rewards][points_spent]"), 0);
        if (points < 0 || points > u.points || points % Store.POINT_THRESHOLD != 0) throw err(422, "base", "You can't spend " + points + " points.");
        long due = price + fees + planCents;
        long serviceCredit = Math.min(fees, u.serviceCreditCents);
        due -= serviceCredit;
        if (serviceCredit > 0) credits.add(new Money("Service fee credit", serviceCredit, "service_fee_credit"));
        for (GiftCert g : codes) {
            long used = Math.min(due, g.valueInCents);
            due -= used;
            credits.add(new Money("Gift code " + g.code, used, "gift_certificate"));
        }
        long rewards = Math.min(due, (long) points / Store.POINT_THRESHOLD * Store.REWARD_CENTS);
        due -= rewards;
        if (points > 0) credits.add(new Money("Rewards (" + points + " points)", rewards, "loyalty_reward"));
        long cash = Math.min(due, u.creditCents);
        due -= cash;
        if (cash > 0) credits.add(new Money("Account credit", cash, "credit"));
        String cardName = null;
        if (due > 0) {
            String nonce = r.p("checkout[payment_attributes][nonce]");
            Card card = st.cards.get(num(r.p("checkout[payment_attributes][credit_card_id]"), -1));
            if ((nonce == null || nonce.isBlank()) && (card == null || card.user != u)) throw err(422, "base", "Choose a payment method.");
            decline();
            cardName = card != null ? cap(card.type) + " ending in " + card.last4 : "Card ending in " + nonceLast4(nonce);
        }
        // paid: the hold becomes a purchase
        Purchase p = st.newPurchase(u, s, ZonedDateTime.now());
        if (r.p("purchase_group_slug") != null || h.groupSlug != null) p.groupSlug = Store.orElse(h.groupSlug, r.p("purchase_group_slug"));
        if (first != null) p.firstName = first;
        if (last != null) p.lastName = last;
        if (r.p("phone") != null) p.phone = r.p("phone");
        p.claims.addAll(h.claims);
        h.claims.forEach(c -> st.issueVouchers(p, c));
        p.credits.addAll(credits);
        if (due > 0) p.debits.add(new Money(cardName, due, "credit_card"));
        p.card = cardName;
        if (r.p("checkout[gift_attributes][email]") != null) {
            p.giftEmail = r.p("checkout[gift_attributes][email]"); p.giftMessage = r.p("checkout[gift_attributes][message]");
            p.giftSender = r.p("checkout[gift_attributes][sender_name]"); p.giftSendOn = Store.orElse(r.p("checkout[gift_attributes][send_on]"), Store.DAY.format(LocalDate.now()));
        }
        Premium current = plan != null ? plan : st.premiumOf(u);
        int multiplier = current == null ? 1 : current.perks.getOrDefault("point_multiplier", 1);
        p.pointsEarned = (int) Math.ceil(due / 100.0 * Store.POINTS_PER_DOLLAR) * multiplier + (u.madeFirstPurchase ? 0 : Store.FIRST_PURCHASE_BONUS)
            + (plan != null ? plan.perks.getOrDefault("signup_points", 0) : 0);
        u.points += p.pointsEarned - points;
        u.creditCents -= cash;
        u.serviceCreditCents -= serviceCredit;
        u.madeFirstPurchase = true;
        codes.forEach(g -> g.used = true);
        if (plan != null) { u.premiumHandle = plan.handle; u.premiumSince = ZonedDateTime.now(); }
        if (first != null) { u.fulfillment.put("first_name", first); u.fulfillment.put("last_name", last); }
        for (String k : List.of("street_address", "extended_address", "locality", "region", "postal_code", "country_name"))
            if (r.p("checkout[fulfillment_attributes][" + k + "]") != null) u.fulfillment.put(k, r.p("checkout[fulfillment_attributes][" + k + "]"));
        if (r.p("phone") != null) u.fulfillment.put("phone", r.p("phone"));
        st.purchases.put(p.id, p);
        st.holds.remove(h.id);
        return o("show_id", s.id, "purchase_id", p.id, "hold_id", h.id, "fulfillment_method", method, "revenue", Store.money(due));
    }

    /** A client token in the form the Braintree SDK reads: base64 JSON naming this server's gateway stand-in. */
    private String braintreeClientToken(Req r) {
        String json = StubServer.GSON.toJson(o("version", 2, "configUrl", r.base() + "/braintree/client_api/v1/configuration",
            "authorizationFingerprint", "local-fingerprint-" + st.token()));
        return java.util.Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));
    }

    /** Tokenizes a card for the SDK: declined (422, as the gateway answers) unless billing is set to paid. */
    private Object braintreeTokenize(Req r, Matcher m) {
        com.google.gson.JsonObject card = r.json != null && r.json.isJsonObject() && r.json.getAsJsonObject().has("creditCard") ? r.json.getAsJsonObject().getAsJsonObject("creditCard") : new com.google.gson.JsonObject();
        String number = card.has("number") ? card.get("number").getAsString().replaceAll("\\D", "") : "";
        if (!srv.billingPaid() || number.length() < 12)
            throw new HttpError(422, o("error", o("message", "Your card was declined. Please use another card."), "fieldErrors", List.of()));
        String last4 = number.substring(number.length() - 4);
        String type = number.startsWith("5") ? "MasterCard" : number.startsWith("3") ? "American Express" : "Visa";
        return Resp.json(201, o("creditCards", List.of(o("type", "CreditCard", "nonce", "tokencc_" + type.replace(" ", "").toLowerCase(Locale.US) + "_" + last4,
            "description", "ending in " + last4.substring(2), "details", o("cardType", type, "lastTwo", last4.substring(2), "lastFour", last4)))));
    }

    static String cap(String s) { return s == null || s.isEmpty() ? "Card" : Character.toUpperCase(s.charAt(0)) + s.substring(1); }
    static String nonceLast4(String nonce) { String d = nonce.replaceAll("\\D", ""); return d.length() >= 4 ? d.substring(d.length() - 4) : "1111"; }

    // ---- payment methods ----
    Map<String, Object> card(Card c) {
        String desc = cap(c.type) + " ending in " + c.last4;
        boolean expired = LocalDate.of(2000 + num(c.year, 0) % 100, Math.max(1, Math.min(12, num(c.month, 1))), 1).plusMonths(1).isBefore(LocalDate.now());
        return o("id", c.id, "month", c.month, "year", c.year, "first_name", c.firstName, "last_name", c.lastName, "masked_number", "************" + c.last4,
            "card_type", c.type, "postal_code", c.postalCode, "default", c.isDefault, "country_name", "United States",
            "payment_instrument_name", cap(c.type), "payment_instrument_description", desc, "description_with_expiration", desc + " (exp. " + c.month + "/" + c.year + ")",
            "expired?", expired, "gateway_id", c.gateway);
    }

    private Object addCard(Req r, Matcher m) {
        User u = me(r);
        String nonce = r.p("credit_card[nonce]");
        if (nonce == null || nonce.isBlank()) throw err(422, "base", "Card details are missing.");
        if (nonce.startsWith("fake-declined")) throw err(422, "base", "Card declined");
        Card c = new Card();
        c.id = st.id(); c.user = u; c.type = nonce.contains("mastercard") ? "master" : nonce.contains("amex") ? "americanexpress" : "visa";
        c.last4 = nonceLast4(nonce); c.month = "12"; c.year = String.valueOf(LocalDate.now().getYear() + 4);
        c.firstName = r.p("credit_card[first_name]"); c.lastName = r.p("credit_card[last_name]"); c.gateway = "braintree";
        c.isDefault = "true".equals(r.p("credit_card[default]")) || st.cards.values().stream().noneMatch(x -> x.user == u);
        if (c.isDefault) st.cards.values().stream().filter(x -> x.user == u).forEach(x -> x.isDefault = false);
        st.cards.put(c.id, c);
        return card(c);
    }

    private Object updateCard(Req r, Matcher m) {
        User u = me(r);
        Card c = st.cards.get(g(m, 1));
        if (c == null || c.user != u) throw err(404, "error", "Card not found");
        if (r.method.equals("DELETE") && r.form.isEmpty()) { st.cards.remove(c.id); return o(); }
        String month = r.p("credit_card[month]"), year = r.p("credit_card[year]");
        if (month != null && (num(month, 0) < 1 || num(month, 0) > 12)) throw err(422, "month", "is invalid");
        if (year != null && num(year, 0) <= 0) throw err(422, "year", "is invalid");
        if (month != null) c.month = month;
        if (year != null) c.year = year;
        if (r.p("credit_card[first_name]") != null) c.firstName = r.p("credit_card[first_name]");
        if (r.p("credit_card[last_name]") != null) c.lastName = r.p("credit_card[last_name]");
        if (r.p("credit_card[postal_code]") != null) c.postalCode = r.p("credit_card[postal_code]");
        if ("true".equals(r.p("credit_card[default]"))) { st.cards.values().stream().filter(x -> x.user == u).forEach(x -> x.isDefault = false); c.isDefault = true; }
        return card(c);
    }

    // ---- notification registrations ----
    private Object register(Req r, Matcher m) {
        User u = me(r);
        String token = r.p("device_token");
        if (token == null || token.isBlank()) throw err(422, "device_token", "can't be blank");
        Registration x = st.registrations.computeIfAbsent(token, t -> { Registration n = new Registration(); n.id = st.id(); n.token = t; return n; });
        x.user = u; x.territory = num(r.p("territory_id"), u.territory);
        return o("id", x.id, "lifecycle_preference", x.lifecycle, "promotional_preference", x.promotional);
    }

    private Object registration(Req r, Matcher m) {
        User u = me(r);
        Registration x = st.registrations.get(m.group(1));
        if (x == null || x.user != u) throw err(404, "error", "No registration for this device");
        if (r.method.equals("DELETE") && r.form.isEmpty()) { st.registrations.remove(x.token); return o(); }
        if (!r.method.equals("GET")) {
            if (r.p("lifecycle_preference") != null) x.lifecycle = Boolean.parseBoolean(r.p("lifecycle_preference"));
            if (r.p("promotional_preference") != null) x.promotional = Boolean.parseBoolean(r.p("promotional_preference"));
        }
        return o("id", x.id, "lifecycle_preference", x.lifecycle, "promotional_preference", x.promotional);
    }

    // ---- feed ----
    private Object feed(Req r, Matcher m) {
        User u = me(r);
        long before = num(r.q("before"), Integer.MAX_VALUE);
        long now = Instant.now().getEpochSecond();
        List<Event> liked = st.events.values().stream().filter(e -> !st.upcomingShows(e).isEmpty())
            .filter(e -> st.territoryOf(e).id == u.territory || st.territoryOf(e).id == Store.NATIONAL)
            .filter(e -> !st.hiddenFeed.contains(u.id + ":event:" + e.id))
            .filter(e -> !u.blocks.contains(-e.venue)).collect(Collectors.toList());
        List<Map<String, Object>> articles = new ArrayList<>();
        for (Event e : liked) {
            long mtime = now - e.id * 3600L;
            if (mtime >= before) continue;
            Venue v = st.venueOf(e);
            String reason = e.categories.stream().filter(c -> st.stars.values().stream().anyMatch(s -> s.user == u && s.type.equals("category") && s.target == c))
                .map(c -> "Because you like " + st.categories.get(c).name).findFirst()
                .orElse(st.stars.values().stream().anyMatch(s -> s.user == u && s.type.equals("venue") && s.target == v.id) ? "Because you like " + v.name : "New near you");
            List<Show> up = st.upcomingShows(e);
            java.time.format.DateTimeFormatter md = java.time.format.DateTimeFormatter.ofPattern("MMM d", Locale.US);
            String dates = md.format(up.get(0).at) + (up.size() > 1 ? " - " + md.format(up.get(up.size() - 1).at) : "");
            String b = r.base() + "/feed/interests/";
            articles.add(hal(o("id", "event-" + e.id, "dates", dates, "title", e.title, "headline", e.headline, "text", e.description, "venue_name", v.name,
                    "venue_locality", v.locality, "total_comments", 0, "our_price", Store.dollars(st.minPrice(e)), "full_price", Store.dollars(st.minFull(e)),
                    "value_tag", st.valueTag(e), "image", img(r, "event", e.id), "headline_image", img(r, "event", e.id), "mtime", mtime, "rationale", reason,
                    "time_ago", ((now - mtime) / 3600) + " hours ago", "article_type", "event", "target_id", String.valueOf(e.id), "target_type", "Event",
                    "unlike_link_text", "Show fewer like this", "unlike_success_message", "Got it. We'll show fewer like this."),
                o("detail", link(r.base() + "/events/" + e.id), "self", link(r.base() + "/events/" + e.id),
                    "unlike", o("href", b + "{target_type}/{target_id}", "templated", true, "name", "{unlike_link_text}", "method", "delete"),
                    "relike", o("href", b + "{target_type}/{target_id}", "templated", true, "method", "post"),
                    "block", o("href", b + "Venue/" + v.id + "/block", "method", "post"), "interactions", List.of()),
                o("subject", o("id", e.id, "venue_name", v.name, "venue_city_and_state", v.locality + ", " + v.region, "our_price_range", st.priceRange(e),
                    "full_price_range", Store.range(st.minFull(e), st.maxFull(e)), "headline_as_html", "<p>" + e.headline + "</p>", "title", e.title,
                    "image", img(r, "event", e.id), "name", e.title, "dates", up.stream().map(s -> Store.DAY.format(s.at)).collect(Collectors.toList())))));
        }
        articles.sort(Comparator.comparingLong(a -> -((Number) a.get("mtime")).longValue()));
        List<Map<String, Object>> page = articles.stream().limit(10).collect(Collectors.toList());
        long maxMtime = articles.stream().mapToLong(a -> ((Number) a.get("mtime")).longValue()).max().orElse(0);
        Map<String, Object> links = o();
        if (articles.size() > page.size()) links.put("load_more", link("/feed?before=" + page.get(page.size() - 1).get("mtime")));
        return hal(o("total_entries", articles.size(), "max_mtime", (int) maxMtime), links, o("articles", page));
    }

    private Object feedInterest(Req r, Matcher m) {
        User u = me(r);
        int id = g(m, 2);
        String type = m.group(1).toLowerCase(Locale.US);
        if (m.group(3) != null) { if (type.equals("venue")) u.blocks.add(-id); return o(); }
        if (r.method.equals("DELETE")) st.hiddenFeed.add(u.id + ":" + type + ":" + id);
        else st.hiddenFeed.remove(u.id + ":" + type + ":" + id);
        return o();
    }

    // ---- legacy REST rush ----
    private Map<String, Object> legacyRush(Req r, Event e, String turnOn) {
        if (e == null || e.rush == null) throw err(404, "error", "No rush for this event");
        String key = (r.user == null ? 0 : r.user.id) + ":" + e.id;
        if ("true".equals(turnOn)) st.rushSubscribed.add(key); else if ("false".equals(turnOn)) st.rushSubscribed.remove(key);
        return o("id", e.id, "eventCardTitle", e.rush.title, "eventCardBody", e.rush.body, "eventCardInfo", e.rush.info, "eventCardRushStarted", e.rush.rushStarted,
            "learnMoreContent", e.rush.learnMore, "active", e.rush.active, "startsAt", Store.iso(e.rush.startsAt), "isUnlocked", st.rushUnlocked(e, r.user),
            "subscribed", st.rushSubscribed.contains(key));
    }

    // ---- web pages and images ----
    static Resp page(String title, String body) {
        return Resp.of(200, "text/html; charset=utf-8", ("<!doctype html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private static Resp image(String kind, String id) {
        boolean barcode = kind.equals("barcode");
        BufferedImage im = new BufferedImage(barcode ? 300 : 320, barcode ? 120 : 180, BufferedImage.TYPE_INT_RGB);
        Graphics2D gr = im.createGraphics();
        int h = (kind + id).hashCode();
        gr.setColor(barcode ? Color.WHITE : new Color(60 + (h & 0x7f), 60 + ((h >> 8) & 0x7f), 60 + ((h >> 16) & 0x7f)));
        gr.fillRect(0, 0, im.getWidth(), im.getHeight());
        if (barcode) {
            gr.setColor(Color.BLACK);
            int x = 10;
            for (char c : id.toCharArray()) for (int bit = 0; bit < 4; bit++) { int w = ((c >> bit) & 1) == 1 ? 3 : 1; gr.fillRect(x, 10, w, 100); x += w + 2; }
        }
        gr.dispose();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(im, "png", out);
            return Resp.of(200, "image/png", out.toByteArray());
        } catch (java.io.IOException e) {
            throw new HttpError(500, o("error", e.toString()));
        }
    }
}
