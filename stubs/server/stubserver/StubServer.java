package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the app's own HTTP API server, which cannot be had: a small in-memory server on
 * 127.0.0.1 that keeps what the app sends and answers from that state (ref/backend.md). The API
 * lives under {@code /api}; uploaded files are served from the root of the same host.
 */
public class StubServer {
    final XmppBridge xmpp;
    final Random random = new Random();
    final Map<String, byte[]> files = new HashMap<>();
    final Map<Long, JsonObject> users = new LinkedHashMap<>();
    final Map<String, Long> sessions = new HashMap<>();
    final Set<String> anonymous = new HashSet<>();
    final Map<String, String> authCodes = new HashMap<>();
    final Map<String, JsonObject> orders = new LinkedHashMap<>();
    final List<JsonObject> reports = new ArrayList<>();
    final Accounts accounts;
    final Social social;
    final Clubs clubs;
    final LoveMagic magic;
    final Shop shop;
    /** Ids start in a block of this run (the XMPP server keeps the accounts of earlier runs). */
    long nextId = 1000 + System.currentTimeMillis() / 1000 % 100000 * 10000;
    String host = "";
    private HttpServer http;
    private final List<Object[]> routes = new ArrayList<>();

    /** A server with no XMPP side: no accounts are made and no messages sent. */
    public StubServer() {
        this(null);
    }

    public StubServer(XmppBridge xmpp) {
        this.xmpp = xmpp;
        accounts = new Accounts(this);
        social = new Social(this);
        clubs = new Clubs(this);
        magic = new LoveMagic(this);
        shop = new Shop(this);
        on("GET", "/lovemagic", r -> r.me());
        if (xmpp != null) xmpp.members = (muc, sender) -> {
            synchronized (this) {
                return clubs.recipients(muc, sender);
            }
        };
    }

    /** Starts on a free port of 127.0.0.1 and returns the base URL to store as server_url. */
    public synchronized String start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::exchange);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        host = "127.0.0.1:" + http.getAddress().getPort();
        return baseUrl();
    }

    public String baseUrl() {
        return "http://" + host + "/api";
    }

    public synchronized void stop() {
        if (http != null) http.stop(0);
        http = null;
        if (xmpp != null) xmpp.close();
    }

    /** Test call: the last auth code the server "sent" by SMS to this number (with or without dial code). */
    public synchronized String authCode(String phone) {
        return authCodes.get(bare(phone));
    }

    /** Test call: the number of the latest order, or null. */
    public synchronized String lastOrder() {
        String last = null;
        for (String n : orders.keySet()) last = n;
        return last;
    }

    /** Test call: what the app reported (feedback, reviews, error logs), oldest first, as JSON text. */
    public synchronized List<String> reports() {
        List<String> l = new ArrayList<>();
        for (JsonObject r : reports) l.add(r.toString());
        return l;
    }

    /** Test call: an impression that a friend (id) left on the user's page through the web page, not the app. */
    public synchronized void addImpression(long userId, long friendId, String creator, String relation, String description) {
        accounts.impressions.computeIfAbsent(userId, k -> new ArrayList<>())
                .add(o("id", friendId, "creator", creator, "relation", relation, "relationType", 0, "description", description));
    }

    /** Test call: marks an order paid and credits its value to the buyer; false if no such order. */
    public synchronized boolean markPaid(String number) {
        return Shop.pay(this, number);
    }

    /** Test call: makes a room an official dating room (roomType 2), as the operators would. */
    public synchronized void makeDateRoom(long roomId) {
        magic.room(roomId).addProperty("roomType", 2);
    }

    // ---- routing ----

    interface Route {
        Object run(Req r) throws Exception;
    }

    /** A pattern is a path with # for one segment, e.g. "/users/#/following/#". */
    void on(String method, String pattern, Route h) {
        routes.add(new Object[] { method, Pattern.compile(pattern.replace("#", "([^/]+)")), h });
    }

    static class Api extends RuntimeException {
        final int status, code;

        Api(int status, int code, String msg) {
            super(msg);
            this.status = status;
            this.code = code;
        }
    }

    /** An error answer: status 400 with {"error":{"code","message"}}. */
    static Api err(int code, String msg) {
        return new Api(400, code, msg);
    }

    static Api notFound() {
        return new Api(404, 404, "not found");
    }

    private void exchange(HttpExchange ex) throws IOException {
        int status = 200;
        byte[] out;
        String type = "application/json; charset=utf-8";
        try {
            byte[] in = ex.getRequestBody().readAllBytes();
            String path = ex.getRequestURI().getRawPath(), query = ex.getRequestURI().getRawQuery();
            String type0 = ex.getRequestHeaders().getFirst("Content-Type");
            if (!path.startsWith("/api/") || (type0 != null && type0.startsWith("multipart/form-data"))) {
                Object[] f = Files.handle(this, ex.getRequestMethod(), path, in, type0);
                status = (Integer) f[0];
                out = (byte[]) f[1];
                type = (String) f[2];
            } else {
                out = api(ex.getRequestMethod(), path.substring(4), query, new String(in, StandardCharsets.UTF_8)).toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Api e) {
            status = e.status;
            out = o("error", o("code", e.code, "message", e.getMessage())).toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = o("error", o("code", 500, "message", String.valueOf(e))).toString().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** Answers one API call; tolerates the app's malformed URLs (backend.md 1.5). */
    JsonElement api(String method, String path, String query, String body) throws Exception {
        int amp = path.indexOf('&');
        if (amp >= 0) {
            query = path.substring(amp + 1) + (query == null ? "" : "&" + query);
            path = path.substring(0, amp);
        }
        path = dec(path);
        if (path.endsWith(".cn.json")) path = path.substring(0, path.length() - 8);
        if (path.endsWith("/")) path = path.substring(0, path.length() - 1);
        Req r = new Req(this, query, body);
        synchronized (this) {
            for (Object[] route : routes) {
                Matcher m = ((Pattern) route[1]).matcher(path);
                if (route[0].equals(method) && m.matches()) {
                    r.p = new String[m.groupCount()];
                    for (int i = 0; i < r.p.length; i++) r.p[i] = m.group(i + 1);
                    Object res = ((Route) route[2]).run(r);
                    return res == null ? new JsonObject() : (JsonElement) res;
                }
            }
        }
        throw notFound();
    }

    /** One request: path parts, query values, JSON body and the caller. */
    static class Req {
        final StubServer s;
        final Map<String, String> q = new HashMap<>();
        final JsonObject body;
        String[] p;

        Req(StubServer s, String query, String raw) {
            this.s = s;
            if (query != null) {
                for (String kv : query.split("&")) {
                    int i = kv.indexOf('=');
                    if (i > 0) q.put(kv.substring(0, i), dec(kv.substring(i + 1)));
                }
            }
            JsonObject b = null;
            try {
                JsonElement e = JsonParser.parseString(raw);
                if (e.isJsonObject()) b = e.getAsJsonObject();
            } catch (Exception e) {
                // not JSON: an empty body or plain text
            }
            body = b == null ? new JsonObject() : b;
        }

        long id(int i) {
            try {
                return Long.parseLong(p[i]);
            } catch (NumberFormatException e) {
                throw notFound();
            }
        }

        String q(String k) {
            String v = q.get(k);
            return v == null ? "" : v;
        }

        long num(String k, long def) {
            try {
                return Long.parseLong(q(k).replace(",", ""));
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /** The pageFilter (or another key) as name==value pairs split at ';'. */
        Map<String, String> filter(String k) {
            Map<String, String> f = new HashMap<>();
            for (String part : q(k).split(";")) {
                int i = part.indexOf("==");
                if (i > 0) f.put(part.substring(0, i), part.substring(i + 2));
            }
            return f;
        }

        /** The inner object of a body such as {"user":{...}}. */
        JsonObject in(String k) {
            JsonElement e = body.get(k);
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        }

        /** The signed-in user, or null. */
        JsonObject user() {
            Long id = s.sessions.get(q("session"));
            return id == null ? null : s.users.get(id);
        }

        /** The signed-in user; a missing or stale session is error 2006. */
        JsonObject me() {
            JsonObject u = user();
            if (u == null) throw err(2006, "session invalid");
            return u;
        }

        long meId() {
            return me().get("id").getAsLong();
        }
    }

    // ---- JSON helpers ----

    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) o.add((String) kv[i], j(kv[i + 1]));
        return o;
    }

    static JsonElement j(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof Map) {
            JsonObject o = new JsonObject();
            ((Map<?, ?>) v).forEach((k, x) -> o.add(String.valueOf(k), j(x)));
            return o;
        }
        if (v instanceof Collection) {
            JsonArray a = new JsonArray();
            for (Object x : (Collection<?>) v) a.add(j(x));
            return a;
        }
        return new JsonPrimitive(String.valueOf(v));
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static long lng(JsonObject o, String k) {
        try {
            return Long.parseLong(str(o, k).replaceAll("\\..*", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static double dbl(JsonObject o, String k) {
        try {
            return Double.parseDouble(str(o, k));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static void add(JsonObject o, String k, double d) {
        double v = dbl(o, k) + d;
        o.addProperty(k, v == Math.rint(v) ? (Number) (long) v : v);
    }

    /** Copies the keys of src into dst, merging nested objects. */
    static void merge(JsonObject dst, JsonObject src) {
        for (Map.Entry<String, JsonElement> e : src.entrySet()) {
            JsonElement old = dst.get(e.getKey());
            if (old != null && old.isJsonObject() && e.getValue().isJsonObject()) merge(old.getAsJsonObject(), e.getValue().getAsJsonObject());
            else dst.add(e.getKey(), e.getValue().deepCopy());
        }
    }

    /** A list answer {count, key}: the page as an array, or a bare object when it holds one item. */
    static JsonObject page(Req r, String key, List<? extends JsonElement> all) {
        JsonObject res = o("count", all.size());
        res.add(key, one(slice(r, all)));
        return res;
    }

    static <T> List<T> slice(Req r, List<T> all) {
        long size = Math.max(1, r.num("pageSize", Integer.MAX_VALUE)), from = (Math.max(1, r.num("pageNumber", 1)) - 1) * size;
        return from >= all.size() ? new ArrayList<>() : all.subList((int) from, (int) Math.min(all.size(), from + size));
    }

    static JsonElement one(List<? extends JsonElement> l) {
        return l.size() == 1 ? l.get(0) : j(l);
    }

    // ---- shared helpers ----

    long newId() {
        return nextId++;
    }

    String token() {
        return Long.toHexString(random.nextLong()) + Long.toHexString(System.nanoTime());
    }

    static long now() {
        return System.currentTimeMillis();
    }

    /** A phone number without its "dial-" prefix. */
    static String bare(String phone) {
        phone = phone == null ? "" : phone.trim();
        return phone.substring(phone.indexOf('-') + 1);
    }

    /** Stores inline Base64 data (as the app uploads it) and returns the path it is served at. */
    String store(String base64, String ext) {
        if (base64 == null || base64.isEmpty()) return "";
        String path = "/files/" + newId() + "." + (ext.isEmpty() ? "bin" : ext);
        files.put(path, Base64.getMimeDecoder().decode(base64));
        return path;
    }

    /** A medium's file: its Base64 "data" stored, else the "url" it names (a cloud upload). */
    String upload(JsonObject medium, String data, String ext) {
        String d = str(medium, data);
        return d.isEmpty() ? str(medium, "url") : store(d, ext);
    }

    /** Percent-decodes as UTF-8 and keeps raw bytes as they came. */
    static String dec(String s) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length() && isHex(s.charAt(i + 1)) && isHex(s.charAt(i + 2))) {
                b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
                i += 2;
            } else if (c < 256) {
                b.write(c);
            } else {
                b.writeBytes(String.valueOf(c).getBytes(StandardCharsets.UTF_8));
            }
        }
        return new String(b.toByteArray(), StandardCharsets.UTF_8);
    }

    private static boolean isHex(char c) {
        return Character.digit(c, 16) >= 0;
    }
}
