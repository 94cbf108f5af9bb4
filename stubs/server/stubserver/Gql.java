/*
 * Replacement server for local runs and tests of the app; NOT the real service.
 * Gql: the app's GraphQL endpoint (/graphql) and the promo-card GraphQL (/contentful/graphql).
 * graphql-java parses the document; the selection sets are evaluated here against nodes built from
 * Store, honouring aliases, inline and named fragments, @include/@skip and __typename.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import graphql.language.*;
import graphql.parser.Parser;
import stubserver.StubServer.HttpError;
import stubserver.StubServer.Req;
import stubserver.StubServer.Resp;
import stubserver.Store.*;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

final class Gql {
    private final Store st;
    private static final Map<String, Set<String>> ABSTRACT = Map.of("Listable", Set.of("Listing", "Event"), "Rush", Set.of("LockedRush", "UnlockedRush"),
        "DiscoveryFeed_Section_Content", Set.of("Category", "Event", "Listing"), "Entry", Set.of("PromoCard"));

    Gql(StubServer srv) { this.st = srv.store; }

    /** A field resolver that reads the field's arguments. */
    interface Fn { Object apply(Map<String, Object> args); }

    /** An object of the schema: its type name and fields (plain values or resolvers). */
    static final class Node {
        final String type; final Map<String, Object> fields = new LinkedHashMap<>();
        Node(String type, Object... kv) { this.type = type; for (int i = 0; i < kv.length; i += 2) fields.put((String) kv[i], kv[i + 1]); }
        Object get(String name, Map<String, Object> args) { Object v = fields.get(name); return v instanceof Fn ? ((Fn) v).apply(args) : v; }
    }

    private static final class Ctx {
        final Map<String, FragmentDefinition> fragments = new LinkedHashMap<>(); final Map<String, Object> vars; final List<Object> errors = new ArrayList<>();
        Ctx(Map<String, Object> vars) { this.vars = vars; }
    }

    Object handle(Req r) {
        if (r.json == null || !r.json.isJsonObject() || !r.json.getAsJsonObject().has("query")) throw new HttpError(400, Map.of("errors", List.of(Map.of("message", "No query"))));
        JsonObject body = r.json.getAsJsonObject();
        Document doc;
        try { doc = Parser.parse(body.get("query").getAsString()); }
        catch (Exception e) { throw new HttpError(400, Map.of("errors", List.of(Map.of("message", "Parse error: " + e.getMessage())))); }
        String opName = body.has("operationName") && !body.get("operationName").isJsonNull() ? body.get("operationName").getAsString() : null;
        OperationDefinition op = null;
        Map<String, Object> given = body.has("variables") && body.get("variables").isJsonObject() ? castMap(java(body.get("variables"))) : Map.of();
        Ctx ctx = new Ctx(new LinkedHashMap<>());
        // When the request names no operation, the first operation in the document is run and any
        // later ones are ignored, whereas the GraphQL spec rejects a request that holds more than
        // one operation and names none of them.
        for (Definition<?> d : doc.getDefinitions()) {
            if (d instanceof FragmentDefinition) ctx.fragments.put(((FragmentDefinition) d).getName(), (FragmentDefinition) d);
            else if (d instanceof OperationDefinition && (op == null && opName == null || ((OperationDefinition) d).getName() != null && ((OperationDefinition) d).getName().equals(opName))) op = (OperationDefinition) d;
        }
        if (op == null) throw new HttpError(400, Map.of("errors", List.of(Map.of("message", "Unknown operation " + opName))));
        // Declared variable types are never looked at: values are used exactly as sent, with no
        // coercion, and a variable that is missing and has no default becomes null without error,
        // whereas the GraphQL spec coerces each variable to its declared type and raises a request
        // error when a non-null one is missing.
        for (VariableDefinition vd : op.getVariableDefinitions())
            ctx.vars.put(vd.getName(), given.containsKey(vd.getName()) ? given.get(vd.getName()) : vd.getDefaultValue() == null ? null : value(vd.getDefaultValue(), ctx));
        Node root = r.path.startsWith("/contentful") ? contentful(r) : op.getOperation() == OperationDefinition.Operation.MUTATION ? mutation(r) : query(r);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("data", complete(root, List.of(new Field("root", List.of(), op.getSelectionSet())), ctx, "", "root"));
        if (!ctx.errors.isEmpty()) out.put("errors", ctx.errors);
        return Resp.of(200, "application/json; charset=utf-8", StubServer.GSON_NULLS.toJson(out).getBytes(StandardCharsets.UTF_8));
    }

    // ---- evaluation ----
    private Object complete(Object value, List<Field> fields, Ctx ctx, String path, String parentType) {
        if (value instanceof List) {
            List<Object> out = new ArrayList<>();
            int i = 0;
            for (Object v : (List<?>) value) out.add(complete(v, fields, ctx, path + "/" + i++, parentType));
            return out;
        }
        if (!(value instanceof Node)) return value;
        Node node = (Node) value;
        Map<String, List<Field>> byKey = new LinkedHashMap<>();
        for (Field f : fields) if (f.getSelectionSet() != null) collect(f.getSelectionSet(), node.type, byKey, ctx);
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, List<Field>> e : byKey.entrySet()) {
            // Fields that share a response key have their sub-selections merged, but only the
            // first field's arguments are used and nothing checks that the fields agree, whereas
            // the GraphQL spec's validation rejects same-key fields whose names or arguments
            // differ.
            Field f = e.getValue().get(0);
            String at = path + "/" + e.getKey();
            if (f.getName().equals("__typename")) { out.put(e.getKey(), node.type); continue; }
            try {
                Map<String, Object> args = new LinkedHashMap<>();
                for (Argument a : f.getArguments()) args.put(a.getName(), value(a.getValue(), ctx));
                // The document is never validated against a schema, so a field that the Node does
                // not hold resolves to null through Node.get with no error, whereas a server
                // following the GraphQL spec rejects the whole request during validation.
                out.put(e.getKey(), complete(node.get(f.getName(), args), e.getValue(), ctx, at, node.type));
            } catch (RuntimeException ex) {
                out.put(e.getKey(), null);
                // Every path segment here is a string, list indices included, because the path is
                // rebuilt by splitting a "/"-joined string, whereas the GraphQL spec gives list
                // indices in an error path as integers.
                ctx.errors.add(Map.of("message", String.valueOf(ex.getMessage()), "path", List.of(at.substring(1).split("/"))));
            }
        }
        return out;
    }

    private void collect(SelectionSet ss, String type, Map<String, List<Field>> out, Ctx ctx) {
        for (Selection<?> s : ss.getSelections()) {
            if (s instanceof Field) {
                Field f = (Field) s;
                if (included(f.getDirectives(), ctx)) out.computeIfAbsent(f.getAlias() != null ? f.getAlias() : f.getName(), k -> new ArrayList<>()).add(f);
            } else if (s instanceof InlineFragment) {
                InlineFragment i = (InlineFragment) s;
                if (included(i.getDirectives(), ctx) && (i.getTypeCondition() == null || matches(i.getTypeCondition().getName(), type))) collect(i.getSelectionSet(), type, out, ctx);
            } else if (s instanceof FragmentSpread) {
                FragmentSpread fs = (FragmentSpread) s;
                FragmentDefinition d = ctx.fragments.get(fs.getName());
                if (d == null) throw new HttpError(400, Map.of("errors", List.of(Map.of("message", "Unknown fragment " + fs.getName()))));
                if (included(fs.getDirectives(), ctx) && matches(d.getTypeCondition().getName(), type)) collect(d.getSelectionSet(), type, out, ctx);
            }
        }
    }

    private static boolean matches(String condition, String type) { return condition.equals(type) || ABSTRACT.getOrDefault(condition, Set.of()).contains(type); }

    private boolean included(List<Directive> directives, Ctx ctx) {
        for (Directive d : directives) {
            // A directive without an if argument counts as false here, so such an @include drops
            // its selection and such a @skip keeps it, whereas the GraphQL spec makes if a
            // required argument of both directives and rejects such a document during validation.
            Argument a = d.getArgument("if");
            boolean cond = a != null && Boolean.TRUE.equals(value(a.getValue(), ctx));
            if (d.getName().equals("include") && !cond) return false;
            if (d.getName().equals("skip") && cond) return false;
        }
        return true;
    }

    private Object value(Value<?> v, Ctx ctx) {
        if (v instanceof VariableReference) return ctx.vars.get(((VariableReference) v).getName());
        if (v instanceof IntValue) return ((IntValue) v).getValue().intValue();
        if (v instanceof FloatValue) return ((FloatValue) v).getValue().doubleValue();
        if (v instanceof StringValue) return ((StringValue) v).getValue();
        if (v instanceof BooleanValue) return ((BooleanValue) v).isValue();
        if (v instanceof EnumValue) return ((EnumValue) v).getName();
        if (v instanceof ArrayValue) return ((ArrayValue) v).getValues().stream().map(x -> value(x, ctx)).collect(Collectors.toList());
        if (v instanceof ObjectValue) {
            Map<String, Object> m = new LinkedHashMap<>();
            ((ObjectValue) v).getObjectFields().forEach(f -> m.put(f.getName(), value(f.getValue(), ctx)));
            return m;
        }
        return null;
    }

    private static Object java(JsonElement e) {
        if (e == null || e.isJsonNull()) return null;
        if (e.isJsonArray()) { List<Object> l = new ArrayList<>(); for (JsonElement x : (JsonArray) e) l.add(java(x)); return l; }
        if (e.isJsonObject()) { Map<String, Object> m = new LinkedHashMap<>(); e.getAsJsonObject().entrySet().forEach(x -> m.put(x.getKey(), java(x.getValue()))); return m; }
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) return p.getAsBoolean();
        if (p.isNumber()) { double d = p.getAsDouble(); return d == Math.rint(d) && Math.abs(d) < Integer.MAX_VALUE ? (Object) (int) d : (Object) d; }
        return p.getAsString();
    }

    @SuppressWarnings("unchecked") private static Map<String, Object> castMap(Object o) { return o instanceof Map ? (Map<String, Object>) o : Map.of(); }
    @SuppressWarnings("unchecked") private static List<Object> list(Object o) { return o instanceof List ? (List<Object>) o : o == null ? List.of() : List.of(o); }
    private static Integer integer(Object o) {
        if (o instanceof Number) return ((Number) o).intValue();
        return o instanceof String && ((String) o).matches("-?\\d+") ? Integer.valueOf((String) o) : null;
    }
    private static Double dbl(Object o) { return o instanceof Number ? ((Number) o).doubleValue() : null; }
    private static int intOr(Object o, int d) { Integer i = integer(o); return i == null ? d : i; }

    // ---- the app's schema ----
    private Node query(Req r) {
        return new Node("Query",
            "listingsSearch", (Fn) a -> results(r, a),
            "listingSortMethods", st.sortMethods.stream().map(s -> new Node("EnumDescriptor", "name", s.name, "label", s.label)).collect(Collectors.toList()),
            "categories", (Fn) a -> {
                String term = (String) a.get("suggest");
                Integer t = integer(castMap(a.get("filter")).get("territory"));
                return new Node("CategoryConnection", "nodes", st.categories.values().stream()
                    .filter(c -> term == null || Store.prefixMatch(c.name, term))
                    .filter(c -> t == null || st.events.values().stream().anyMatch(e -> e.categories.contains(c.id) && !st.upcomingShows(e).isEmpty() && territoryMatch(e, t)))
                    .limit(intOr(a.get("first"), 10)).map(c -> category(r, c)).collect(Collectors.toList()));
            },
            "postalCodes", (Fn) a -> {
                String term = a.get("suggest") == null ? "" : a.get("suggest").toString().toLowerCase(Locale.US).trim();
                return new Node("PostalCodeConnection", "nodes", st.postalCodes.stream()
                    .filter(p -> p.postalCode.startsWith(term) || p.locality.toLowerCase(Locale.US).startsWith(term))
                    .filter(p -> p.postalCode.startsWith(term) || st.postalCodes.stream().filter(q -> q.locality.equals(p.locality)).findFirst().get() == p)
                    .limit(intOr(a.get("first"), 10)).map(p -> new Node("PostalCode", "locality", p.locality, "region", p.region, "postalCode", p.postalCode,
                        "territory", territory(r, st.territories.get(p.territory)))).collect(Collectors.toList()));
            },
            "venues", (Fn) a -> {
                String term = (String) a.get("suggest");
                Integer t = integer(castMap(a.get("filter")).get("territory"));
                return new Node("VenueConnection", "nodes", st.venues.values().stream().filter(v -> term == null || Store.prefixMatch(v.name, term))
                    .filter(v -> t == null || v.territory == t).limit(intOr(a.get("first"), 10)).map(v -> venue(r, v)).collect(Collectors.toList()));
            },
            "event", (Fn) a -> { Event e = st.events.get(intOr(a.get("id"), -1)); return e == null ? null : event(r, e, "Event"); },
            "premium", new Node("Premium", "products", (Fn) a -> new Node("Premium_ProductConnection", "nodes",
                st.premium.stream().limit(intOr(a.get("first"), 100)).map(this::premium).collect(Collectors.toList()))),
            "me", me(r));
    }

    private boolean territoryMatch(Event e, int territory) { int t = st.territoryOf(e).id; return t == territory || t == Store.NATIONAL; }

    private Node results(Req r, Map<String, Object> a) {
        Filter f = filter(castMap(a.get("filters")));
        f.text = (String) a.get("query");
        f.suggest = (String) a.get("suggest");
        f.sort = (String) a.get("sortBy");
        List<Event> all = st.search(f);
        int perPage = intOr(a.get("perPage"), 20), page = Math.max(1, intOr(a.get("page"), 1));
        int totalPages = perPage <= 0 ? 0 : (all.size() + perPage - 1) / perPage;
        List<Event> slice = perPage <= 0 ? List.of() : all.stream().skip((long) (page - 1) * perPage).limit(perPage).collect(Collectors.toList());
        if (r.user != null && perPage > 0 && f.text != null && !f.text.isBlank()) {
            r.user.searches.remove(f.text.trim());
            r.user.searches.add(0, f.text.trim());
        }
        return new Node("Results", "total", all.size(), "perPage", perPage, "totalPages", totalPages, "nextPage", page < totalPages ? page + 1 : null,
            "results", slice.stream().map(e -> event(r, e, "Listing")).collect(Collectors.toList()),
            "nodes", slice.stream().map(e -> event(r, e, "Listing")).collect(Collectors.toList()),
            "globalAggregates", (Fn) x -> aggregates(all));
    }

    private Filter filter(Map<String, Object> m) {
        Filter f = new Filter();
        ZoneId zone = ZoneId.systemDefault();
        list(m.get("territories")).forEach(x -> f.territories.add(integer(x)));
        list(m.get("categories")).forEach(x -> f.categories.add(integer(x)));
        list(m.get("excludeCategories")).forEach(x -> f.excludeCategories.add(integer(x)));
        list(m.get("venues")).forEach(x -> f.venues.add(integer(x)));
        list(m.get("artists")).forEach(x -> f.artists.add(integer(x)));
        list(m.get("events")).forEach(x -> f.ids.add(integer(x)));
        list(m.get("ids")).forEach(x -> f.ids.add(integer(x)));
        list(m.get("excludeEvents")).forEach(x -> f.excludeEvents.add(integer(x)));
        list(m.get("neighborhoods")).forEach(x -> f.neighborhoods.add(String.valueOf(x)));
        list(m.get("fulfillmentMethods")).forEach(x -> f.fulfillment.add(String.valueOf(x)));
        for (Object p : list(m.get("prices"))) {
            Map<String, Object> range = castMap(p);
            f.prices.add(new double[]{dbl(range.get("from")) == null ? 0 : dbl(range.get("from")), dbl(range.get("to")) == null ? 0 : dbl(range.get("to"))});
        }
        for (Object d : list(m.get("dates"))) {
            Map<String, Object> range = castMap(d);
            ZonedDateTime from = Store.parseTime(range.get("from"), zone), to = Store.parseTime(range.get("to"), zone);
            if (to != null && to.toLocalTime().equals(LocalTime.MIDNIGHT)) to = to.plusDays(1).minusSeconds(1);
            f.dates.add(new ZonedDateTime[]{from, to});
        }
        for (Object b : list(m.get("boundingBox"))) {
            Map<String, Object> tr = castMap(castMap(b).get("topRight")), bl = castMap(castMap(b).get("bottomLeft"));
            if (dbl(tr.get("lat")) != null && dbl(bl.get("lat")) != null)
                f.boxes.add(new double[]{dbl(tr.get("lat")), dbl(tr.get("lon")), dbl(bl.get("lat")), dbl(bl.get("lon"))});
        }
        f.territories.remove(null); f.categories.remove(null); f.venues.remove(null); f.artists.remove(null); f.ids.remove(null); f.excludeEvents.remove(null); f.excludeCategories.remove(null);
        return f;
    }

    private Node aggregates(List<Event> all) {
        List<Object> prices = new ArrayList<>();
        int[][] bands = {{0, 15}, {15, 30}, {30, 50}, {50, 0}};
        for (int[] b : bands)
            if (all.stream().anyMatch(e -> st.minPrice(e) >= b[0] * 100L && (b[1] == 0 || st.minPrice(e) <= b[1] * 100L)))
                prices.add(new Node("RangeAggregate", "key", b[1] == 0 ? b[0] + "-*" : b[0] + "-" + b[1], "from", (double) b[0], "to", b[1] == 0 ? null : (double) b[1]));
        return new Node("Aggregates",
            "categories", all.stream().flatMap(e -> e.categories.stream()).distinct().sorted().map(st.categories::get)
                .map(c -> new Node("CategoriesAggregate", "key", c.id, "name", c.name, "slug", c.slug)).collect(Collectors.toList()),
            "neighborhoods", all.stream().map(e -> st.venueOf(e).neighborhood).distinct().sorted().map(n -> new Node("StringAggregate", "key", n)).collect(Collectors.toList()),
            "priceRanges", prices,
            "venues", all.stream().map(st::venueOf).distinct().map(v -> new Node("VenuesAggregate", "key", v.id, "name", v.name)).collect(Collectors.toList()));
    }

    private Node event(Req r, Event e, String type) {
        Venue v = st.venueOf(e);
        Fn location = a -> new Node(type.equals("Listing") ? "EventLocation" : "Event_Location", "name", v.name, "region", v.region, "locality", v.locality,
            "geocodeLatitude", v.latitude, "geocodeLongitude", v.longitude);
        // only shows with seats left: the app reads an empty list as sold out
        Fn shows = a -> st.upcomingShows(e).stream().filter(s -> !st.soldOut(s)).limit(a.get("limit") == null ? Long.MAX_VALUE : intOr(a.get("limit"), 100)).map(this::show).collect(Collectors.toList());
        return new Node(type, "id", e.id, "eventId", e.id, "imageUrl", r.base() + "/media/event/" + e.id + ".png", "titleAsHtml", e.title, "titleAsText", e.title,
            "headlineAsHtml", "<p>" + e.headline + "</p>", "headlineAsText", e.headline, "soldOut", (Fn) a -> st.soldOut(e), "hasFreeOffers", (Fn) a -> st.hasFree(e),
            "valueTag", (Fn) a -> st.valueTag(e), "fullPrice", (Fn) a -> Store.dollars(st.minFull(e)), "ourPrice", (Fn) a -> Store.dollars(st.minPrice(e)),
            "categories", (Fn) a -> e.categories.stream().map(c -> category(r, st.categories.get(c))).collect(Collectors.toList()),
            "url", r.base() + "/events/" + e.id, "venue", (Fn) a -> venue(r, v), "eventLocation", location, "location", location,
            "availableDatesAndTimes", shows, "rush", (Fn) a -> rush(r, e));
    }

    private Node show(Show s) {
        long lo = s.offers.stream().mapToLong(x -> Store.cents(x.s.ourPrice)).min().orElse(0), full = s.offers.stream().mapToLong(x -> Store.cents(x.s.fullPrice)).min().orElse(0);
        return new Node("Show", "id", s.id, "date", Store.iso(s.at), "timeNote", Store.TIME.format(s.at), "ourPrice", Store.dollars(lo), "fullPrice", Store.dollars(full),
            "dateAndTime", Store.SHOWN.format(s.at));
    }

    private Node category(Req r, Category c) { return new Node("Category", "id", c.id, "name", c.name, "slug", c.slug, "imageUrl", r.base() + "/media/category/" + c.id + ".png"); }

    private Node territory(Req r, Territory t) { return new Node("Territory", "id", t.id, "name", t.name, "imageUrl", r.base() + "/media/territory/" + t.id + ".png"); }

    private Node venue(Req r, Venue v) {
        return new Node("Venue", "id", v.id, "name", v.name, "website", v.website,
            "address", new Node("Address", "streetAddress", v.street, "extendedAddress", "", "locality", v.locality, "region", v.region, "postalCode", v.postalCode),
            "geocodeLatitude", v.latitude, "geocodeLongitude", v.longitude,
            "image", new Node("Media", "url", (Fn) a -> r.base() + "/media/venue/" + v.id + ".png" + (Boolean.TRUE.equals(a.get("noQuery")) ? "" : "?w=640")));
    }

    private Node premium(Premium p) {
        return new Node("Premium_Product", "billingCycle", p.billingCycle, "chargifyProductHandle", p.handle, "finePrint", p.finePrint, "name", p.name,
            "perks", (Fn) a -> new Node("Premium_ProductPerkConnection", "nodes", p.perks.entrySet().stream().limit(intOr(a.get("first"), 100))
                .map(e -> new Node("Premium_ProductPerk", "name", e.getKey(), "value", e.getValue())).collect(Collectors.toList())),
            "price", p.price, "priorityRank", p.priorityRank, "termsAndConditions", p.terms);
    }

    // ---- me: recent searches and the discovery feed ----
    private Node me(Req r) {
        return new Node("User",
            "searchQueries", (Fn) a -> new Node("SearchQueryConnection", "nodes", r.user == null ? List.of() : r.user.searches.stream().limit(intOr(a.get("first"), 5))
                .map(q -> new Node("SearchQuery", "query", q)).collect(Collectors.toList())),
            "discoveryFeed", (Fn) a -> {
                int territory = intOr(a.get("territory"), r.user == null ? Store.NATIONAL : r.user.territory);
                return new Node("DiscoveryFeed",
                    "suggestedSections", st.sections.stream().filter(s -> !content(r, s, territory).isEmpty()).map(s -> section(r, s, territory)).collect(Collectors.toList()),
                    "section", (Fn) b -> st.sections.stream().filter(s -> s.name.equals(b.get("name"))).findFirst().map(s -> section(r, s, territory))
                        .orElseThrow(() -> new IllegalArgumentException("No section named " + b.get("name"))));
            });
    }

    private Node section(Req r, Section s, int territory) {
        return new Node("DiscoveryFeed_Section", "name", s.name, "header", new Node("DiscoveryFeed_Section_Header", "title", s.title),
            "content", (Fn) a -> {
                List<Node> all = content(r, s, territory);
                int offset = a.get("after") == null ? 0 : Integer.parseInt(new String(Base64.getDecoder().decode(a.get("after").toString()), StandardCharsets.UTF_8).replace("cursor:", ""));
                int first = intOr(a.get("first"), 10);
                List<Node> page = all.stream().skip(offset).limit(first).collect(Collectors.toList());
                int end = offset + page.size();
                return new Node("DiscoveryFeed_Section_ContentConnection", "nodes", page, "totalCount", all.size(), "pageInfo", new Node("PageInfo",
                    "hasNextPage", end < all.size(), "endCursor", Base64.getEncoder().encodeToString(("cursor:" + end).getBytes(StandardCharsets.UTF_8))));
            });
    }

    private List<Node> content(Req r, Section s, int territory) {
        Filter f = new Filter();
        f.territories.add(territory);
        if (s.rule.equals("categories"))
            return st.categories.values().stream().filter(c -> { Filter cf = new Filter(); cf.territories.add(territory); cf.categories.add(c.id); return !st.search(cf).isEmpty(); })
                .map(c -> category(r, c)).collect(Collectors.toList());
        if (s.rule.equals("category")) f.categories.add(s.category);
        if (s.rule.equals("newest")) f.sort = "newest";
        if (s.rule.equals("days")) f.dates.add(new ZonedDateTime[]{ZonedDateTime.now(), ZonedDateTime.now().plusDays(s.days)});
        List<Event> events = st.search(f);
        if (s.rule.equals("discount")) events = events.stream().filter(e -> st.minFull(e) > 0 && st.minPrice(e) * 2 <= st.minFull(e)).collect(Collectors.toList());
        if (s.rule.equals("liked")) {
            if (r.user == null) return List.of();
            Set<String> likes = st.stars.values().stream().filter(x -> x.user == r.user).map(x -> x.type + ":" + x.target).collect(Collectors.toSet());
            events = events.stream().filter(e -> likes.contains("event:" + e.id) || likes.contains("venue:" + e.venue)
                || e.categories.stream().anyMatch(c -> likes.contains("category:" + c)) || e.artists.stream().anyMatch(x -> likes.contains("artist:" + x))).collect(Collectors.toList());
        }
        return events.stream().limit(20).map(e -> event(r, e, "Event")).collect(Collectors.toList());
    }

    // ---- rush ----
    private Node rush(Req r, Event e) {
        if (e.rush == null) return null;
        boolean unlocked = st.rushUnlocked(e, r.user);
        Territory t = st.territoryOf(e);
        return new Node(unlocked ? "UnlockedRush" : "LockedRush", "id", e.id, "active", e.rush.active && !st.upcomingShows(e).isEmpty(),
            "startsAt", Store.iso(e.rush.startsAt), "timezone", t.zone, "subscribed", r.user != null && st.rushSubscribed.contains(r.user.id + ":" + e.id),
            "content", new Node("Rush_Content", "body", e.rush.body, "info", e.rush.info, "rushStarted", e.rush.rushStarted, "title", e.rush.title),
            "learnMoreContent", e.rush.learnMore,
            "shows", (Fn) a -> new Node("Rush_RushShowConnection", "nodes", st.upcomingShows(e).stream().map(this::rushShow).collect(Collectors.toList())));
    }

    private Node rushShow(Show s) {
        int hour = s.at.getHour();
        return new Node("Rush_RushShow", "id", s.id, "fuzzyTime", Store.iso(s.at), "admissionType", s.offers.stream().anyMatch(x -> "GA".equals(x.s.section)) ? "general_admission" : "reserved",
            "calendarDateAndTime", Store.iso(s.at), "localShowTime", Store.TIME.format(s.at), "dayOfWeek", s.at.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.US),
            "daypart", hour < 12 ? "morning" : hour < 17 ? "afternoon" : "evening", "onDate", Store.iso(s.at),
            "minOurPrice", Store.money(s.offers.stream().mapToLong(x -> Store.cents(x.s.ourPrice)).min().orElse(0)),
            "offers", s.offers.stream().filter(x -> x.available > 0).map(x -> new Node("Offer", "id", x.id, "name", x.s.name,
                "allowedQuantities", x.s.allowed.isEmpty() ? java.util.stream.IntStream.rangeClosed(1, Math.min(x.s.max, x.available)).boxed().collect(Collectors.toList()) : x.s.allowed)).collect(Collectors.toList()));
    }

    // ---- mutations ----
    private Node mutation(Req r) {
        return new Node("Mutation",
            "clearSearchHistory", (Fn) a -> {
                if (r.user == null) return new Node("ClearSearchHistoryPayload", "errors", List.of("You need to sign in first."));
                r.user.searches.clear();
                return new Node("ClearSearchHistoryPayload", "errors", List.of());
            },
            "subscribeRushEvent", (Fn) a -> rushChange(r, a, "SubscribeRushEventPayload", (u, e) -> st.rushSubscribed.add(u.id + ":" + e.id)),
            "unsubscribeRushEvent", (Fn) a -> rushChange(r, a, "UnsubscribeRushEventPayload", (u, e) -> st.rushSubscribed.remove(u.id + ":" + e.id)),
            "unlockRushEvent", (Fn) a -> rushChange(r, a, "UnlockRushEventPayload", (u, e) -> st.rushUnlocked.add(u.id + ":" + e.id)),
            "updatePurchaseAttendance", (Fn) a -> {
                Purchase p = st.purchases.get(intOr(a.get("purchaseId"), -1));
                if (r.user == null || p == null || p.user != r.user) return new Node("UpdatePurchaseAttendancePayload", "errors", List.of("Purchase not found."), "purchase", null);
                // a voucher can be used before its date; other tickets once the show has started
                if (p.show.at.isAfter(ZonedDateTime.now()) && !st.fulfillment(p.show.event).equals("voucher"))
                    return new Node("UpdatePurchaseAttendancePayload", "errors", List.of("You can mark a show attended once it has started."), "purchase", null);
                p.attended = Boolean.TRUE.equals(a.get("attended"));
                return new Node("UpdatePurchaseAttendancePayload", "errors", List.of(), "purchase", new Node("Purchase", "id", p.id, "attended", p.attended));
            });
    }

    private Node rushChange(Req r, Map<String, Object> a, String payload, java.util.function.BiConsumer<User, Event> change) {
        Event e = st.events.get(intOr(castMap(a.get("event")).get("eventId"), -1));
        if (r.user == null) return new Node(payload, "errors", List.of("You need to sign in first."), "rush", null);
        if (e == null || e.rush == null) return new Node(payload, "errors", List.of("This event has no rush."), "rush", null);
        change.accept(r.user, e);
        return new Node(payload, "errors", List.of(), "rush", rush(r, e));
    }

    // ---- promo cards (the second GraphQL service) ----
    private Node contentful(Req r) {
        return new Node("Query", "promoCardCollection", (Fn) a -> {
            Map<String, Object> where = castMap(a.get("where"));
            ZoneId zone = ZoneId.systemDefault();
            List<Object> slugs = list(where.get("territory_slugs_contains_some"));
            ZonedDateTime startLte = Store.parseTime(where.get("start_date_lte"), zone), endGte = Store.parseTime(where.get("end_date_gte"), zone);
            Object webOnly = where.get("web_only");
            boolean desc = list(a.get("order")).stream().anyMatch(o -> String.valueOf(o).endsWith("DESC"));
            List<Promo> found = st.promos.stream()
                .filter(p -> slugs.isEmpty() || p.territories.stream().anyMatch(slugs::contains))
                .filter(p -> startLte == null || !LocalDate.now(zone).plusDays(p.startDay).atStartOfDay(zone).isAfter(startLte))
                .filter(p -> endGte == null || !LocalDate.now(zone).plusDays(p.endDay).atTime(23, 59, 59).atZone(zone).isBefore(endGte))
                .filter(p -> webOnly == null || webOnly.equals(p.webOnly))
                .sorted(desc ? Comparator.comparingInt((Promo p) -> p.order).reversed() : Comparator.comparingInt((Promo p) -> p.order))
                .collect(Collectors.toList());
            List<Node> items = found.stream().limit(intOr(a.get("limit"), 100)).map(p -> new Node("PromoCard", "sys", new Node("Sys", "id", p.id),
                "backgroundImage", new Node("Asset", "url", r.base() + p.image), "ctaPath", p.ctaPath, "name", p.name)).collect(Collectors.toList());
            return new Node("PromoCardCollection", "items", items, "total", found.size(), "limit", intOr(a.get("limit"), 100), "skip", 0);
        });
    }
}
