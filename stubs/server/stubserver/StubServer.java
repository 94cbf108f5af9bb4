/*
 * Replacement server for local runs and tests of the app; NOT the real service.
 * Serves, from one in-memory store seeded from seed.json, the app's REST (HAL JSON) API, its
 * GraphQL endpoint (/graphql), the promo-card GraphQL (/contentful/graphql) and the gift shop
 * (/bigcommerce/...) and the analytics collector. Start: java stubserver.StubServer PORT, or StubServer.start(port) in a test.
 * Card payments are declined until a test's own call sets billing to paid (setBillingPaid).
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers each HTTP request through one handler: parse turns the exchange into a Req by collapsing
 * repeated slashes, decoding the path, dropping a trailing slash, reading query pairs, and reading
 * the body as multipart, JSON or form pairs, with a POST able to carry a _method override. While
 * holding the store's lock, the handler expires holds, finds the user from the token in the
 * Authorization header, and routes by path to Gifts, Gql or Rest. A Resp result is sent as it is,
 * and any other result goes out as JSON with status 200. An HttpError becomes its own status and
 * body, and any other exception becomes a logged 500. Request handling and the public accessors
 * lock on the store. Settings and seed data come from the file named by a system property, then
 * the classpath resource, then a path relative to the working directory.
 */
public final class StubServer {
    static final Logger LOG = Logger.getLogger("stubserver");
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final Gson GSON_NULLS = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    private final HttpServer http;
    final Store store;
    final Map<String, String> config;
    private final Rest rest;
    private final Gql gql;
    private final Gifts gifts;
    private volatile boolean billingPaid;

    private StubServer(int port) throws IOException {
        config = loadConfig();
        store = new Store(read("/seed.json", "stubs/server/seed.json", System.getProperty("stubserver.seed")));
        rest = new Rest(this);
        gql = new Gql(this);
        gifts = new Gifts(this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free one. */
    public static StubServer start(int port) throws IOException { return new StubServer(port); }

    public int port() { return http.getAddress().getPort(); }

    public String baseUrl() { return "http://127.0.0.1:" + port(); }

    public void stop() { http.stop(0); ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow(); }

    /** Billing stand-in: card payments are declined unless a test sets this to true. */
    public void setBillingPaid(boolean paid) { billingPaid = paid; }

    boolean billingPaid() { return billingPaid; }

    /** How long a new (non-long) hold lasts; a test may shorten it. */
    public void setHoldLifetime(Duration lifetime) { synchronized (store) { store.holdLifetime = lifetime; } }

    /** What the app reported of opened push notifications (app_push_notification_tracker), oldest first. */
    public List<Map<String, Object>> trackedPushes() { synchronized (store) { return new ArrayList<>(store.trackedPushes); } }

    /** The analytics events the app's tracker sent (the collector's POST /com.snowplowanalytics.snowplow/tp2), oldest first. */
    public List<Map<String, Object>> collectedEvents() { synchronized (store) { return new ArrayList<>(store.collectedEvents); } }

    /** The e-mails that the server sent (to, subject, and the link they carry, if any), oldest first. */
    public List<Map<String, Object>> sentMails() { synchronized (store) { return new ArrayList<>(store.sentMails); } }

    /** Sends an e-mail: the server keeps it (sentMails) and logs {@code log}. */
    void mail(String to, String subject, String link, String log) { store.sentMails.add(Rest.o("to", to, "subject", subject, "link", link)); LOG.info(log); }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 3000;
        StubServer s = start(port);
        System.out.println("stubserver listening on " + s.baseUrl() + "/");
    }

    // ---- configuration ----
    private static String read(String resource, String path, String override) throws IOException {
        if (override != null) return Files.readString(Path.of(override));
        try (InputStream in = StubServer.class.getResourceAsStream(resource)) {
            if (in != null) return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        return Files.readString(Path.of(path));
    }

    private static Map<String, String> loadConfig() throws IOException {
        JsonObject o = JsonParser.parseString(read("/remote-config.json", "stubs/config/remote-config.json", System.getProperty("stubserver.config"))).getAsJsonObject();
        Map<String, String> m = new LinkedHashMap<>();
        o.entrySet().forEach(e -> m.put(e.getKey(), e.getValue().getAsString()));
        return m;
    }

    boolean validClient(String id, String secret) {
        if (id == null || secret == null) return false;
        return (id.equals(config.get("oauth_client_id_prod")) && secret.equals(config.get("oauth_client_secret_prod")))
            || (id.equals(config.get("oauth_client_id_staging")) && secret.equals(config.get("oauth_client_secret_staging")));
    }

    // ---- HTTP plumbing ----
    static final class HttpError extends RuntimeException {
        final int status; final Object body;
        HttpError(int status, Object body) { super(String.valueOf(body)); this.status = status; this.body = body; }
    }

    /** A finished answer with its own status, type and headers. */
    static final class Resp {
        int status = 200; String type = "application/hal+json; charset=utf-8"; byte[] body = new byte[0];
        final Map<String, List<String>> headers = new LinkedHashMap<>();
        Resp header(String k, String v) { headers.computeIfAbsent(k, x -> new ArrayList<>()).add(v); return this; }
        static Resp json(int status, Object body) { Resp r = new Resp(); r.status = status; r.body = GSON.toJson(body).getBytes(StandardCharsets.UTF_8); return r; }
        static Resp of(int status, String type, byte[] body) { Resp r = new Resp(); r.status = status; r.type = type; r.body = body; return r; }
    }

    static final class Req {
        String method, path, host, rawQuery; Map<String, String> headers = new LinkedHashMap<>();
        final List<String[]> query = new ArrayList<>(), form = new ArrayList<>();
        JsonElement json; byte[] upload; String uploadName; Store.User user;

        String base() { return "http://" + host; }
        String header(String name) { return headers.get(name.toLowerCase(Locale.US)); }
        static String first(List<String[]> l, String k) { for (String[] p : l) if (p[0].equals(k)) return p[1]; return null; }
        static List<String> all(List<String[]> l, String k) { List<String> r = new ArrayList<>(); for (String[] p : l) if (p[0].equals(k)) r.add(p[1]); return r; }
        String q(String k) { return first(query, k); }
        List<String> qs(String k) { return all(query, k); }
        String f(String k) { return first(form, k); }
        List<String> fs(String k) { return all(form, k); }
        String p(String k) { String v = f(k); return v != null ? v : q(k); }
        String j(String k) { return json != null && json.isJsonObject() && json.getAsJsonObject().has(k) && !json.getAsJsonObject().get(k).isJsonNull() ? json.getAsJsonObject().get(k).getAsString() : null; }
        String token() {
            String a = header("authorization");
            if (a == null) return null;
            Matcher m = Pattern.compile("token=\"?([^\",\\s]+)").matcher(a);
            return m.find() && !m.group(1).equals("null") ? m.group(1) : null;
        }
        String cookie(String name) {
            String c = header("cookie");
            if (c == null) return null;
            for (String part : c.split(";")) { String[] kv = part.trim().split("=", 2); if (kv.length == 2 && kv[0].equals(name)) return kv[1]; }
            return null;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Resp resp;
        try {
            Req r = parse(ex);
            synchronized (store) {
                store.expireHolds();
                r.user = store.tokens.get(r.token());
                Object out;
                if (r.path.startsWith("/bigcommerce/")) out = gifts.handle(r);
                else if (r.path.equals("/graphql") || r.path.equals("/contentful/graphql")) out = gql.handle(r);
                else out = rest.handle(r);
                resp = out instanceof Resp ? (Resp) out : Resp.json(200, out);
            }
        } catch (HttpError e) {
            resp = e.body instanceof Resp ? (Resp) e.body : Resp.json(e.status, e.body);
            resp.status = e.status;
        } catch (Exception e) {
            LOG.log(Level.WARNING, "stubserver failed on " + ex.getRequestMethod() + " " + ex.getRequestURI(), e);
            resp = Resp.json(500, Map.of("error", String.valueOf(e)));
        }
        ex.getResponseHeaders().set("Content-Type", resp.type);
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        resp.headers.forEach((k, v) -> v.forEach(x -> ex.getResponseHeaders().add(k, x)));
        boolean empty = resp.status == 204 || ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(resp.status, empty ? -1 : resp.body.length);
        if (!empty) try (OutputStream os = ex.getResponseBody()) { os.write(resp.body); }
        ex.close();
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        ex.getRequestHeaders().forEach((k, v) -> r.headers.put(k.toLowerCase(Locale.US), v.get(0)));
        r.host = r.header("host") != null ? r.header("host") : "127.0.0.1:" + ex.getLocalAddress().getPort();
        r.path = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
        r.path = URLDecoder.decode(r.path.replace("+", "%2B"), StandardCharsets.UTF_8);
        if (r.path.length() > 1 && r.path.endsWith("/")) r.path = r.path.substring(0, r.path.length() - 1);
        r.rawQuery = ex.getRequestURI().getRawQuery();
        pairs(r.rawQuery, r.query);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = r.header("content-type") == null ? "" : r.header("content-type").toLowerCase(Locale.US);
        if (type.startsWith("multipart/form-data")) multipart(body, r.header("content-type"), r);
        else if (type.contains("json")) { if (body.length > 0) r.json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)); }
        else if (body.length > 0) {
            String s = new String(body, StandardCharsets.UTF_8).trim();
            if (s.startsWith("{") || s.startsWith("[")) { try { r.json = JsonParser.parseString(s); } catch (Exception ignored) { } }
            if (r.json == null) pairs(s, r.form);
        }
        r.method = ex.getRequestMethod().toUpperCase(Locale.US);
        String override = r.f("_method");
        if (r.method.equals("POST") && override != null) r.method = override.toUpperCase(Locale.US);
        return r;
    }

    private static void pairs(String s, List<String[]> into) {
        if (s == null || s.isEmpty()) return;
        for (String part : s.split("&")) {
            if (part.isEmpty()) continue;
            String[] kv = part.split("=", 2);
            into.add(new String[]{URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : ""});
        }
    }

    private static void multipart(byte[] body, String contentType, Req r) {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
        if (!m.find()) return;
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + Pattern.quote(m.group(1)))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (!name.find()) continue;
            if (file.find()) { r.upload = content.getBytes(StandardCharsets.ISO_8859_1); r.uploadName = file.group(1); }
            else r.form.add(new String[]{name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8)});
        }
    }

}
