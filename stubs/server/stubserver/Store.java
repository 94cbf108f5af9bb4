/*
 * Replacement server for local runs and tests of the app; NOT the real service.
 * Store: the in-memory data, seeded from seed.json at start (show dates relative to today), and the
 * rules computed over it (listing search, prices, sell-out, ratings, holds and their expiry).
 */
package stubserver;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.security.SecureRandom;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.stream.Collectors;

final class Store {
    static final Gson SEED_GSON = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();
    // The app parses with SimpleDateFormat "yyyy-MM-dd'T'HH:mm:ssZZZZZ"; on the JVM that pattern
    // reads offsets without a colon only, so every time stamp is written as e.g. -0800.
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxx", Locale.US);
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd", Locale.US);
    static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("EEE, MMM d, h:mm a", Locale.US);
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("h:mm a", Locale.US);
    static final int NATIONAL = 99;

    // ---- seed shapes (field names map onto seed.json keys) ----
    static class Territory { int id; String name, slug, initials, timezone, zone; double latitude, longitude; boolean popular; }
    static class PostalCode { int id; String postalCode, locality, region; int territory; double latitude, longitude; }
    static class Category { int id, position; String name, slug, shortName, headline, bgcolor; }
    static class Artist { int id; String name; }
    static class Venue { int id, territory, capacity; String name, neighborhood, street, locality, region, postalCode, phone, website, description, handicapAvailability; double latitude, longitude; }
    static class OfferSeed { String name, ourPrice, fullPrice, serviceFee, agencyFee, supplierFee, section; int quantity, max, claimLimit; List<Integer> allowed = List.of(); }
    static class ShowSeed { int id, day; String time; }
    static class RushSeed { int startsInMinutes; boolean active; String title, body, info, rushStarted, learnMore; transient ZonedDateTime startsAt; }
    static class Event {
        int id, venue, runTimeMinutes; Integer territory; String title, headline, description, fulfillment;
        List<Integer> categories = List.of(), artists = List.of(); boolean cancellable, giftable, mobileTicket;
        List<OfferSeed> offers = List.of(); List<ShowSeed> shows = List.of(); RushSeed rush;
        transient List<Show> showList = new ArrayList<>();
    }
    static class Tip { int id, venue, user, day; String category, description; }
    static class MailingList { int id; String name, headline, description; }
    static class CardSeed { int id; String cardType, last4, month, year, firstName, lastName, postalCode; boolean isDefault; }
    static class PurchaseSeed { int id, show, offer, quantity, rating; boolean attended; String review; }
    static class User {
        int id, territory, points, joinedDay; String email, password, name, phone, tagline, website, credit, serviceFeeCredit;
        boolean onboarded; List<String> postalCodes = new ArrayList<>(); List<Integer> dayOfWeekPreference = new ArrayList<>();
        List<Integer> mailingLists = new ArrayList<>(), follows = new ArrayList<>(); List<List<Object>> likes = List.of();
        List<CardSeed> cards = new ArrayList<>(); List<String> searches = new ArrayList<>(); List<PurchaseSeed> purchases = List.of();
        transient long creditCents, serviceCreditCents; transient Set<Integer> blocks = new HashSet<>();
        transient String photoUrl, premiumHandle, appReview, facebookId; transient ZonedDateTime premiumSince;
        transient boolean madeFirstPurchase; transient Map<String, String> fulfillment = new LinkedHashMap<>();
    }
    static class GiftCert { String code; int valueInCents; transient boolean used; }
    static class Premium { String name, billingCycle, handle, finePrint, terms; double price; int priorityRank; LinkedHashMap<String, Integer> perks = new LinkedHashMap<>(); }
    static class Promo { String id, name, image, ctaPath; List<String> territories = List.of(); int startDay, endDay, order; boolean webOnly; }
    static class Section { String name, title, rule; int days, category; }
    static class SortMethod { String name, label; }
    static class GiftVariant { int id, price; String label; }
    static class GiftProduct { int id; String name; boolean isVisible; List<GiftVariant> variants = List.of(); }
    static class GiftShop { List<GiftProduct> products = List.of(); }
    static class Seed {
        List<Territory> territories; List<PostalCode> postalCodes; List<Category> categories; List<Artist> artists; List<Venue> venues;
        List<Event> events; List<Tip> tips; List<MailingList> mailingLists; List<User> users; List<GiftCert> giftCertificates;
        List<Premium> premiumProducts; List<Promo> promoCards; List<Section> sections; List<SortMethod> sortMethods; GiftShop giftShop;
    }

    // ---- run-time shapes ----
    static class Show { int id; Event event; ZonedDateTime at; List<Offer> offers = new ArrayList<>(); }
    static class Offer { int id; Show show; OfferSeed s; int available, nextSeat; }
    static class Claim { int id; Offer offer; int quantity, cancelled; long price, fee, agency, supplier;
        long unit() { return price + fee + agency + supplier; } int live() { return quantity - cancelled; } }
    static class Voucher { String code, row, seat, token; Offer offer; boolean cancelled; }
    static class Money { String name, type; long cents; Money(String n, long c, String t) { name = n; cents = c; type = t; } }
    static class Purchase {
        int id, rating, pointsEarned; User user; Show show; List<Claim> claims = new ArrayList<>(); List<Voucher> vouchers = new ArrayList<>();
        String firstName, lastName, phone, review, groupSlug, giftEmail, giftMessage, giftSender, giftSendOn, card;
        boolean attended; ZonedDateTime createdAt, reviewedAt, cancelledAt; List<Money> debits = new ArrayList<>(), credits = new ArrayList<>(), refunds = new ArrayList<>();
        int quantity() { return claims.stream().mapToInt(Claim::live).sum(); }
    }
    static class Hold { int id; User user; Show show; List<Claim> claims = new ArrayList<>(); Instant created, expires; String kind = "default", groupSlug; }
    static class Star { int id; User user; String type; int target; }
    static class Registration { int id; String token; User user; int territory; boolean lifecycle = true, promotional = true; }
    static class Card { int id; User user; String type, last4, month, year, firstName, lastName, postalCode, gateway; boolean isDefault; }

    final Map<Integer, Territory> territories = new LinkedHashMap<>();
    final List<PostalCode> postalCodes = new ArrayList<>();
    final Map<Integer, Category> categories = new LinkedHashMap<>();
    final Map<Integer, Artist> artists = new LinkedHashMap<>();
    final Map<Integer, Venue> venues = new LinkedHashMap<>();
    final Map<Integer, Event> events = new LinkedHashMap<>();
    final Map<Integer, Show> shows = new LinkedHashMap<>();
    final Map<Integer, Offer> offers = new LinkedHashMap<>();
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<Integer, Purchase> purchases = new LinkedHashMap<>();
    final Map<Integer, Hold> holds = new LinkedHashMap<>();
    final Map<Integer, Star> stars = new LinkedHashMap<>();
    final Map<Integer, Card> cards = new LinkedHashMap<>();
    final Map<String, Registration> registrations = new LinkedHashMap<>();
    final Map<String, GiftCert> giftCerts = new LinkedHashMap<>();
    final List<Tip> tips = new ArrayList<>();
    final List<MailingList> mailingLists = new ArrayList<>();
    final List<Premium> premium = new ArrayList<>();
    final List<Promo> promos = new ArrayList<>();
    final List<Section> sections = new ArrayList<>();
    final List<SortMethod> sortMethods = new ArrayList<>();
    final GiftShop giftShop;
    final Map<String, User> tokens = new HashMap<>(), sessions = new HashMap<>(), magicTokens = new HashMap<>(), resetTokens = new HashMap<>();
    final Map<String, Object[]> emailChanges = new HashMap<>();
    final Set<String> rushSubscribed = new HashSet<>(), rushUnlocked = new HashSet<>(), hiddenFeed = new HashSet<>();
    final List<Map<String, Object>> lotteryEntries = new ArrayList<>(), trackedDeepLinks = new ArrayList<>(), trackedPushes = new ArrayList<>(), collectedEvents = new ArrayList<>(), sentMails = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    // the links that e-mails carry come in the same order each run, so a run can follow a link that an earlier run printed
    private final Random mailRandom = new Random(19);
    private int nextId = 900000;
    Duration holdLifetime = Duration.ofMinutes(30);

    Store(String seedJson) {
        Seed seed = SEED_GSON.fromJson(seedJson, Seed.class);
        ZonedDateTime now = ZonedDateTime.now();
        seed.territories.forEach(t -> territories.put(t.id, t));
        postalCodes.addAll(seed.postalCodes);
        seed.categories.forEach(c -> categories.put(c.id, c));
        seed.artists.forEach(a -> artists.put(a.id, a));
        seed.venues.forEach(v -> venues.put(v.id, v));
        for (Event e : seed.events) {
            events.put(e.id, e);
            ZoneId zone = zone(territoryOf(e));
            for (ShowSeed ss : e.shows) {
                Show s = new Show();
                s.id = ss.id; s.event = e;
                s.at = ZonedDateTime.of(LocalDate.now(zone).plusDays(ss.day), LocalTime.parse(ss.time), zone);
                for (int i = 0; i < e.offers.size(); i++) {
                    Offer o = new Offer();
                    o.id = s.id * 10 + i + 1; o.show = s; o.s = e.offers.get(i); o.available = o.s.quantity; o.nextSeat = 1;
                    s.offers.add(o); offers.put(o.id, o);
                }
                e.showList.add(s); shows.put(s.id, s);
            }
            if (e.rush != null) e.rush.startsAt = now.withZoneSameInstant(zone).plusMinutes(e.rush.startsInMinutes).withNano(0);
        }
        tips.addAll(seed.tips);
        mailingLists.addAll(seed.mailingLists);
        seed.giftCertificates.forEach(g -> giftCerts.put(g.code.toUpperCase(Locale.US), g));
        premium.addAll(seed.premiumProducts);
        promos.addAll(seed.promoCards);
        sections.addAll(seed.sections);
        sortMethods.addAll(seed.sortMethods);
        giftShop = seed.giftShop;
        for (User u : seed.users) {
            users.put(u.id, u);
            u.creditCents = cents(u.credit); u.serviceCreditCents = cents(u.serviceFeeCredit);
            u.madeFirstPurchase = !u.purchases.isEmpty();
            for (CardSeed cs : u.cards) {
                Card c = new Card(); c.id = cs.id; c.user = u; c.type = cs.cardType; c.last4 = cs.last4; c.month = cs.month; c.year = cs.year;
                c.firstName = cs.firstName; c.lastName = cs.lastName; c.postalCode = cs.postalCode; c.isDefault = cs.isDefault; c.gateway = "braintree";
                cards.put(c.id, c);
            }
        }
        for (User u : seed.users) {
            for (List<Object> like : u.likes) addStar(u, (String) like.get(0), ((Number) like.get(1)).intValue());
            for (PurchaseSeed ps : u.purchases) {
                Show s = shows.get(ps.show);
                Offer o = offers.get(ps.offer != 0 ? ps.offer : ps.show * 10 + 1);
                Purchase p = newPurchase(u, s, s.at.minusDays(7));
                p.id = ps.id;
                p.groupSlug = "g" + p.id;
                Claim c = claimFor(o, ps.quantity);
                o.available = Math.max(0, o.available - ps.quantity);
                p.claims.add(c);
                issueVouchers(p, c);
                p.debits.add(new Money("Visa ending in 4242", c.unit() * c.quantity, "credit_card"));
                p.card = "Visa ending in 4242";
                p.attended = ps.attended; p.rating = ps.rating; p.review = ps.review;
                if (ps.rating > 0 || ps.review != null) p.reviewedAt = s.at.plusDays(1);
                purchases.put(p.id, p);
            }
        }
    }

    // ---- ids, tokens, money, time ----
    synchronized int id() { return ++nextId; }
    String token() { return token(random); }
    String mailToken() { return token(mailRandom); }
    private static String token(Random random) { byte[] b = new byte[16]; random.nextBytes(b); StringBuilder sb = new StringBuilder(); for (byte x : b) sb.append(String.format("%02x", x)); return sb.toString(); }
    static long cents(String s) { if (s == null || s.isBlank()) return 0; try { return Math.round(Double.parseDouble(s.replace("$", "").trim()) * 100); } catch (NumberFormatException e) { return 0; } }
    static String money(long c) { return String.format(Locale.US, "%.2f", c / 100.0); }
    static String dollars(long c) { return c % 100 == 0 ? "$" + (c / 100) : "$" + money(c); }
    static String iso(ZonedDateTime t) { return t == null ? null : ISO.format(t); }
    static String iso(Instant t) { return t == null ? null : ISO.format(t.atZone(ZoneId.systemDefault())); }
    ZoneId zone(Territory t) { return ZoneId.of(t == null || t.zone == null ? "America/New_York" : t.zone); }

    /** Reads the date forms the app sends: full with any offset style, or a plain date (start of that day). */
    static ZonedDateTime parseTime(Object v, ZoneId zone) {
        if (v == null) return null;
        if (v instanceof Number) return Instant.ofEpochMilli(((Number) v).longValue()).atZone(zone);
        String s = v.toString().trim();
        if (s.isEmpty()) return null;
        try { return OffsetDateTime.parse(s).atZoneSameInstant(zone); } catch (Exception ignored) { }
        for (String p : new String[]{"yyyy-MM-dd'T'HH:mm:ssxx", "yyyy-MM-dd'T'HH:mm:ss.SSSxx", "yyyy-MM-dd'T'HH:mm:ss.SSSXXX"}) {
            try { return OffsetDateTime.parse(s, DateTimeFormatter.ofPattern(p)).atZoneSameInstant(zone); } catch (Exception ignored) { }
        }
        try { return LocalDate.parse(s.length() > 10 ? s.substring(0, 10) : s).atStartOfDay(zone); } catch (Exception ignored) { }
        return null;
    }

    // ---- lookups ----
    Territory territoryOf(Event e) { return territories.get(e.territory != null ? e.territory : venues.get(e.venue).territory); }
    Venue venueOf(Event e) { return venues.get(e.venue); }
    User userByEmail(String email) {
        if (email == null) return null;
        return users.values().stream().filter(u -> u.email.equalsIgnoreCase(email.trim())).findFirst().orElse(null);
    }
    Territory territoryNear(double lat, double lon) {
        return territories.values().stream().filter(t -> t.id != NATIONAL)
            .filter(t -> Math.abs(t.latitude - lat) < 1.5 && Math.abs(t.longitude - lon) < 1.5)
            .min(Comparator.comparingDouble(t -> Math.hypot(t.latitude - lat, t.longitude - lon))).orElse(territories.get(NATIONAL));
    }

    boolean upcoming(Show s) { return s.at.isAfter(ZonedDateTime.now()); }
    List<Show> upcomingShows(Event e) { return e.showList.stream().filter(this::upcoming).sorted(Comparator.comparing(s -> s.at)).collect(Collectors.toList()); }
    boolean soldOut(Show s) { return s.offers.stream().noneMatch(o -> o.available > 0); }
    boolean soldOut(Event e) { return upcomingShows(e).stream().allMatch(this::soldOut); }
    long minPrice(Event e) { return upcomingShows(e).stream().flatMap(s -> s.offers.stream()).mapToLong(o -> cents(o.s.ourPrice)).min().orElse(0); }
    long maxPrice(Event e) { return upcomingShows(e).stream().flatMap(s -> s.offers.stream()).mapToLong(o -> cents(o.s.ourPrice)).max().orElse(0); }
    long minFull(Event e) { return upcomingShows(e).stream().flatMap(s -> s.offers.stream()).mapToLong(o -> cents(o.s.fullPrice)).min().orElse(0); }
    long maxFull(Event e) { return upcomingShows(e).stream().flatMap(s -> s.offers.stream()).mapToLong(o -> cents(o.s.fullPrice)).max().orElse(0); }
    static String range(long lo, long hi) { return lo == hi ? dollars(lo) : dollars(lo) + " - " + dollars(hi); }
    String priceRange(Event e) { return soldOut(e) ? "sold out" : range(minPrice(e), maxPrice(e)); }
    String valueTag(Event e) {
        long full = minFull(e), ours = minPrice(e);
        if (ours == 0 && full > 0) return "FREE";
        return full > 0 && ours < full ? Math.round(100.0 * (full - ours) / full) + "% OFF" : null;
    }
    boolean hasFree(Event e) { return upcomingShows(e).stream().flatMap(s -> s.offers.stream()).anyMatch(o -> cents(o.s.ourPrice) == 0); }
    List<Purchase> reviews(Event e) {
        return purchases.values().stream().filter(p -> p.show.event == e && (p.rating > 0 || (p.review != null && !p.review.isBlank())))
            .sorted(Comparator.comparing((Purchase p) -> p.reviewedAt, Comparator.nullsLast(Comparator.reverseOrder()))).collect(Collectors.toList());
    }
    double rating(Event e) { return reviews(e).stream().filter(p -> p.rating > 0).mapToInt(p -> p.rating).average().orElse(0); }
    int starsCount(String type, int id) { return (int) stars.values().stream().filter(s -> s.type.equals(type) && s.target == id).count(); }
    int ticketsSold(Event e) { return purchases.values().stream().filter(p -> p.show.event == e).mapToInt(Purchase::quantity).sum(); }

    // ---- likes ----
    Star addStar(User u, String type, int target) {
        Star existing = stars.values().stream().filter(s -> s.user == u && s.type.equals(type) && s.target == target).findFirst().orElse(null);
        if (existing != null) return existing;
        Star s = new Star(); s.id = id(); s.user = u; s.type = type; s.target = target;
        stars.put(s.id, s);
        return s;
    }

    // ---- listing search, shared by REST listings and GraphQL listingsSearch ----
    static class Filter {
        Set<Integer> territories = new LinkedHashSet<>(), categories = new LinkedHashSet<>(), excludeCategories = new LinkedHashSet<>(),
            venues = new LinkedHashSet<>(), artists = new LinkedHashSet<>(), ids = new LinkedHashSet<>(), excludeEvents = new LinkedHashSet<>();
        Set<String> neighborhoods = new LinkedHashSet<>(), fulfillment = new LinkedHashSet<>();
        List<double[]> prices = new ArrayList<>();          // dollars {from, to}; to <= 0 means open
        List<ZonedDateTime[]> dates = new ArrayList<>();    // {from, to}
        List<double[]> boxes = new ArrayList<>();           // {north, east, south, west}
        String text, suggest, sort;
    }

    List<Event> search(Filter f) {
        List<Event> out = new ArrayList<>();
        for (Event e : events.values()) {
            List<Show> up = upcomingShows(e);
            if (up.isEmpty()) continue;
            Territory t = territoryOf(e);
            Venue v = venueOf(e);
            if (!f.territories.isEmpty() && !f.territories.contains(t.id) && t.id != NATIONAL) continue;
            if (!f.categories.isEmpty() && e.categories.stream().noneMatch(f.categories::contains)) continue;
            if (e.categories.stream().anyMatch(f.excludeCategories::contains)) continue;
            if (!f.venues.isEmpty() && !f.venues.contains(e.venue)) continue;
            if (!f.artists.isEmpty() && e.artists.stream().noneMatch(f.artists::contains)) continue;
            if (!f.ids.isEmpty() && !f.ids.contains(e.id)) continue;
            if (f.excludeEvents.contains(e.id)) continue;
            if (!f.neighborhoods.isEmpty() && !f.neighborhoods.contains(v.neighborhood)) continue;
            if (!f.fulfillment.isEmpty() && !f.fulfillment.contains(fulfillment(e))) continue;
            if (f.text != null && !f.text.isBlank() && !matches(e, f.text)) continue;
            if (f.suggest != null && !f.suggest.isBlank() && !prefixMatch(e.title, f.suggest)) continue;
            double price = minPrice(e) / 100.0;
            if (!f.prices.isEmpty() && f.prices.stream().noneMatch(r -> price >= r[0] && (r[1] <= 0 || price <= r[1]))) continue;
            if (!f.dates.isEmpty() && up.stream().noneMatch(s -> f.dates.stream().anyMatch(r ->
                (r[0] == null || !s.at.isBefore(r[0])) && (r[1] == null || !s.at.isAfter(r[1]))))) continue;
            if (!f.boxes.isEmpty() && f.boxes.stream().noneMatch(b -> v.latitude <= b[0] && v.longitude <= b[1] && v.latitude >= b[2] && v.longitude >= b[3])) continue;
            out.add(e);
        }
        Comparator<Event> next = Comparator.comparing(e -> upcomingShows(e).get(0).at);
        String sort = f.sort == null ? "upcoming" : f.sort;
        switch (sort) {
            case "newest": out.sort(Comparator.comparingInt((Event e) -> e.id).reversed()); break;
            case "highest_rated": out.sort(Comparator.comparingDouble(this::rating).reversed().thenComparing(next)); break;
            case "trending": case "popular": out.sort(Comparator.comparingInt((Event e) -> starsCount("event", e.id) + ticketsSold(e)).reversed().thenComparing(next)); break;
            case "random": java.util.Collections.shuffle(out, new Random(LocalDate.now().toEpochDay())); break;
            case "price": case "lowest_price": out.sort(Comparator.comparingLong(this::minPrice).thenComparing(next)); break;
            default: out.sort(next);
        }
        return out;
    }

    String fulfillment(Event e) { return e.fulfillment == null ? "willcall" : e.fulfillment; }

    boolean matches(Event e, String text) {
        String q = text.toLowerCase(Locale.US).trim();
        Venue v = venueOf(e);
        List<String> hay = new ArrayList<>(List.of(e.title, e.headline == null ? "" : e.headline, v.name, v.neighborhood, v.locality));
        e.categories.forEach(c -> hay.add(categories.get(c).name));
        e.artists.forEach(a -> hay.add(artists.get(a).name));
        String all = String.join(" ", hay).toLowerCase(Locale.US);
        for (String w : q.split("\\s+")) if (!all.contains(w)) return false;
        return true;
    }

    static boolean prefixMatch(String name, String term) {
        if (name == null) return false;
        String t = term.toLowerCase(Locale.US).trim();
        for (String w : name.toLowerCase(Locale.US).split("[^\\p{L}\\p{N}]+")) if (w.startsWith(t)) return true;
        return name.toLowerCase(Locale.US).startsWith(t);
    }

    // ---- purchases, holds ----
    Purchase newPurchase(User u, Show s, ZonedDateTime at) {
        Purchase p = new Purchase();
        p.id = id(); p.user = u; p.show = s; p.createdAt = at;
        String[] names = (u.name == null ? "" : u.name).split(" ", 2);
        p.firstName = names[0]; p.lastName = names.length > 1 ? names[1] : ""; p.phone = u.phone;
        p.groupSlug = "g" + p.id;
        return p;
    }

    Claim claimFor(Offer o, int quantity) {
        Claim c = new Claim();
        c.id = id(); c.offer = o; c.quantity = quantity;
        c.price = cents(o.s.ourPrice); c.fee = cents(o.s.serviceFee); c.agency = cents(o.s.agencyFee); c.supplier = cents(o.s.supplierFee);
        return c;
    }

    void issueVouchers(Purchase p, Claim c) {
        for (int i = 0; i < c.quantity; i++) {
            Voucher v = new Voucher();
            v.offer = c.offer; v.code = String.format("%d%04d%02d", p.id, c.offer.id % 10000, p.vouchers.size() + 1);
            int seat = c.offer.nextSeat++;
            v.row = String.valueOf((char) ('A' + (seat - 1) / 20)); v.seat = String.valueOf((seat - 1) % 20 + 1); v.token = token();
            p.vouchers.add(v);
        }
    }

    /** Releases every hold past its expiry: the seats go back on sale and the hold is gone. */
    void expireHolds() {
        Instant now = Instant.now();
        holds.values().removeIf(h -> {
            if (h.expires.isAfter(now)) return false;
            release(h);
            return true;
        });
    }

    void release(Hold h) { h.claims.forEach(c -> c.offer.available += c.quantity); }

    List<Purchase> purchasesOf(User u, boolean upcoming) {
        // an attended purchase counts as past, even before its show's date (a used voucher)
        return purchases.values().stream().filter(p -> p.user == u && (upcoming(p.show) && !p.attended) == upcoming && p.quantity() > 0)
            .sorted(upcoming ? Comparator.comparing((Purchase p) -> p.show.at) : Comparator.comparing((Purchase p) -> p.show.at).reversed())
            .collect(Collectors.toList());
    }

    Premium premiumOf(User u) { return u.premiumHandle == null ? null : premium.stream().filter(p -> p.handle.equals(u.premiumHandle)).findFirst().orElse(null); }
    static final int POINT_THRESHOLD = 100, REWARD_CENTS = 500, POINTS_PER_DOLLAR = 1, FIRST_PURCHASE_BONUS = 50;

    boolean rushUnlocked(Event e, User u) {
        return e.rush != null && (!e.rush.startsAt.isAfter(ZonedDateTime.now()) || (u != null && rushUnlocked.contains(u.id + ":" + e.id)));
    }

    static <T> T orElse(T v, T d) { return v != null ? v : d; }
}
