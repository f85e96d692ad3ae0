package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's remote web services: the TOC service (Info.tocWSURL: /toc, /tocreg, /token ...) and the
 * study web service (Info.wsURL, the server_webservice_url the sign-in replies name). Both are served here under one
 * base URL, http://127.0.0.1:PORT/api.
 *
 * Records live in memory in {@link #db}, seeded from one JSON file (stubs/webservice/data.json). Every request's
 * Basic credentials are checked against db.users: email + password, a participant's "EPROAUTH_&lt;pin&gt;" with an
 * empty password, or a registered device's access key with the password "accessKey" (fingerprint sign-in).
 *
 * Each area registers its paths in its own XRoutes.register(WebService) through {@link #on} / {@link #open}; the
 * same method and pattern registered again replaces the earlier route (CoreRoutes registers first). A user record
 * with "active": false still signs in by Basic credentials, but every on() path answers it {"error":"..."}.
 * Replies: a JSONObject or JSONArray is sent as JSON, a String as it is, a byte[] as bytes, a {@link Reply} with its
 * status; null gives {}. An unmatched path gives 404 {"error":"..."}; a route registered with on() refuses a
 * request whose credentials match no user with 401 {"error":"401 ..."} (APIHelper shows its sign-in alert for 401).
 */
public class WebService {

    /** The records, loaded from the data file; routes read and write them (under the WebService's lock). */
    public final JSONObject db;
    /** "METHOD /path" of every request served, in order (paths as sent, without /api). */
    public final List<String> log = Collections.synchronizedList(new ArrayList<>());

    private final HttpServer server;
    private final ExecutorService pool;
    private final List<Route> routes = new ArrayList<>();

    public interface Handler {
        Object handle(Request r) throws Exception;
    }

    /** A reply with its own HTTP status. */
    public static class Reply {
        public final int status;
        public final Object body;

        public Reply(int status, Object body) {
            this.status = status;
            this.body = body;
        }
    }

    public static class Request {
        public String method;
        /** The path below the base URL, e.g. "/subject/3/12/-1". */
        public String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, String> query = new LinkedHashMap<>();
        public final Map<String, String> headers = new LinkedHashMap<>();
        /** JSONObject, JSONArray or the raw text ("" when there is no body). */
        public Object body = "";
        public byte[] raw = new byte[0];
        /** The user record matching the Basic credentials, or null. */
        public JSONObject user;
        /** The device record when the credentials were a device access key (fingerprint sign-in), else null. */
        public JSONObject device;
        /** The raw Basic credentials ("" when absent). */
        public String authName = "", authPassword = "";

        public String param(String name) {
            return params.get(name);
        }

        public int intParam(String name) {
            return toInt(params.get(name));
        }

        public String query(String name) {
            return query.get(name);
        }

        public String header(String name) {
            return headers.get(name.toLowerCase(Locale.ROOT));
        }

        /** The body as an object ({} when it is not one). */
        public JSONObject json() {
            return body instanceof JSONObject ? (JSONObject) body : new JSONObject();
        }

        /** The body as an array ([] when it is not one). */
        public JSONArray jsonArray() {
            return body instanceof JSONArray ? (JSONArray) body : new JSONArray();
        }

        public String text() {
            return new String(raw, StandardCharsets.UTF_8);
        }

        /** Body value as string ("" when absent). */
        public String s(String key) {
            Object o = json().opt(key);
            return o == null || o == JSONObject.NULL ? "" : String.valueOf(o);
        }

        /** Body value as int (0 when absent or not a number; true is 1). */
        public int i(String key) {
            return toInt(json().opt(key));
        }

        /** Body value as boolean (true, 1, "1", "true"). */
        public boolean b(String key) {
            return toBool(json().opt(key));
        }

        public int userId() {
            return user == null ? 0 : user.optInt("user_id");
        }
    }

    private static class Route {
        String method;
        String[] parts;
        boolean needsUser;
        Handler handler;
        int literals;
    }

    private WebService(int port, JSONObject data) throws IOException {
        this.db = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "standin-ws");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::serve);
        // CoreRoutes first: a later area's route with the same method and pattern replaces Core's (HomeRoutes'
        // GET /user/11, the whole system HomeActivity loads, answers in place of CoreRoutes' check)
        CoreRoutes.register(this);
        HomeRoutes.register(this);
        SubjectRoutes.register(this);
        FormRoutes.register(this);
        StudyRoutes.register(this);
        ReportRoutes.register(this);
        AdminRoutes.register(this);
        DashboardRoutes.register(this);
        QueryRoutes.register(this);
        FormBuilderRoutes.register(this);
        InventoryRoutes.register(this);
        // Other areas add one line each here: XRoutes.register(this);
    }

    /** Starts the service on 127.0.0.1 (port 0 picks a free port), seeded from the data file. */
    public static WebService start(int port, Path dataFile) throws IOException {
        JSONObject data;
        try {
            data = new JSONObject(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException("Bad data file " + dataFile + ": " + e.getMessage(), e);
        }
        WebService ws = new WebService(port, data);
        ws.server.start();
        return ws;
    }

    /** stubs/webservice/data.json, looked up from the working directory upwards. */
    public static Path defaultDataFile() {
        Path dir = Paths.get("").toAbsolutePath();
        while (dir != null) {
            Path p = dir.resolve("stubs/webservice/data.json");
            if (Files.exists(p)) return p;
            dir = dir.getParent();
        }
        return Paths.get("stubs/webservice/data.json");
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** Usage: WebService [port [data.json]]. Prints the base URL and serves until killed. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        Path data = args.length > 1 ? Paths.get(args[1]) : defaultDataFile();
        WebService ws = start(port, data);
        System.out.println(ws.baseUrl());
    }

    // ------------------------------------------------------------------ routes

    /** A path that needs valid credentials; pattern like "/subject/3/{id}" (literal parts match ignoring case). */
    public void on(String method, String pathPattern, Handler h) {
        add(method, pathPattern, h, true);
    }

    /** A path that answers without credentials (r.user is still filled when they match). */
    public void open(String method, String pathPattern, Handler h) {
        add(method, pathPattern, h, false);
    }

    private synchronized void add(String method, String pathPattern, Handler h, boolean needsUser) {
        Route r = new Route();
        r.method = method.toUpperCase(Locale.ROOT);
        r.parts = split(pathPattern);
        r.needsUser = needsUser;
        r.handler = h;
        for (String p : r.parts) if (!p.startsWith("{")) r.literals++;
        // the same method and pattern registered again replaces the earlier route
        routes.removeIf(o -> o.method.equals(r.method) && shape(o.parts).equals(shape(r.parts)));
        routes.add(r);
    }

    /** Whether a route with this method and pattern (parameter names aside) is registered. */
    public synchronized boolean has(String method, String pathPattern) {
        String want = shape(split(pathPattern));
        for (Route r : routes) if (r.method.equalsIgnoreCase(method) && shape(r.parts).equals(want)) return true;
        return false;
    }

    private static String shape(String[] parts) {
        StringBuilder sb = new StringBuilder();
        for (String p : parts) sb.append('/').append(p.startsWith("{") ? "{}" : p.toLowerCase(Locale.ROOT));
        return sb.toString();
    }

    private static String[] split(String path) {
        String p = path;
        while (p.startsWith("/")) p = p.substring(1);
        while (p.endsWith("/")) p = p.substring(0, p.length() - 1);
        return p.isEmpty() ? new String[0] : p.split("/", -1);
    }

    /** Finds the matching route with the most literal parts; fills r.params. */
    private Route match(Request req) {
        String[] segs = split(req.path);
        Route best = null;
        Map<String, String> bestParams = null;
        for (Route route : routes) {
            if (!route.method.equals("*") && !route.method.equals(req.method)) continue;
            if (route.parts.length != segs.length) continue;
            Map<String, String> params = new LinkedHashMap<>();
            boolean ok = true;
            for (int i = 0; i < segs.length && ok; i++) {
                String part = route.parts[i];
                String seg = decode(segs[i]);
                if (part.startsWith("{") && part.endsWith("}")) params.put(part.substring(1, part.length() - 1), seg);
                else ok = part.equalsIgnoreCase(seg);
            }
            if (ok && (best == null || route.literals > best.literals)) {
                best = route;
                bestParams = params;
            }
        }
        if (best != null) req.params.putAll(bestParams);
        return best;
    }

    // ------------------------------------------------------------------ serving

    private void serve(HttpExchange ex) throws IOException {
        Object out;
        int status = 200;
        String entry = null;
        try {
            Request req = readRequest(ex);
            String full = ex.getRequestURI().getRawPath();
            // beside the base URL only the files the service writes, under <host>/temp/ (routes "/temp/...")
            if (!full.toLowerCase(Locale.ROOT).startsWith("/api/") && !full.equalsIgnoreCase("/api")
                    && !full.toLowerCase(Locale.ROOT).startsWith("/temp/")) {
                send(ex, 404, error("No such path: " + full));
                return;
            }
            entry = req.method + " " + req.path;
            synchronized (this) {
                resolveUser(req);
                Route route = match(req);
                if (route == null) {
                    status = 404;
                    out = error("404 No such path: " + req.method + " " + req.path);
                } else if (route.needsUser && req.user == null) {
                    status = 401;
                    out = error("401 Unauthorized");
                } else if (route.needsUser && !req.user.optBoolean("active", true)) {
                    out = error("This account is no longer active");
                } else {
                    out = route.handler.handle(req);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = error("500 " + e);
        }
        if (out instanceof Reply) {
            status = ((Reply) out).status;
            out = ((Reply) out).body;
        }
        send(ex, status, out);
        // logged once answered, so a reader of the log knows the reply is on its way
        if (entry != null) log.add(entry);
    }

    private Request readRequest(HttpExchange ex) throws IOException {
        Request req = new Request();
        req.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        String full = ex.getRequestURI().getRawPath();
        req.path = full.toLowerCase(Locale.ROOT).startsWith("/temp/") ? full : full.length() >= 4 ? full.substring(4) : "";
        if (req.path.isEmpty()) req.path = "/";
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) {
            for (String kv : q.split("&")) {
                int eq = kv.indexOf('=');
                if (eq < 0) req.query.put(decode(kv), "");
                else req.query.put(decode(kv.substring(0, eq)), decode(kv.substring(eq + 1)));
            }
        }
        for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
            if (!h.getValue().isEmpty()) req.headers.put(h.getKey().toLowerCase(Locale.ROOT), h.getValue().get(0));
        }
        req.raw = ex.getRequestBody().readAllBytes();
        String ct = req.header("Content-Type");
        if (ct == null || !ct.toLowerCase(Locale.ROOT).startsWith("multipart")) {
            String text = req.text().trim();
            req.body = text;
            if (text.startsWith("{") || text.startsWith("[")) {
                try {
                    req.body = new JSONTokener(text).nextValue();
                } catch (JSONException ignored) {
                    // stays raw text
                }
            }
        }
        String auth = req.header("Authorization");
        if (auth != null && auth.regionMatches(true, 0, "Basic ", 0, 6)) {
            try {
                String dec = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
                int c = dec.indexOf(':');
                req.authName = c < 0 ? dec : dec.substring(0, c);
                req.authPassword = c < 0 ? "" : dec.substring(c + 1);
            } catch (IllegalArgumentException ignored) {
                // not Base64: no credentials
            }
        }
        return req;
    }

    /** Fills r.user (and r.device) from the Basic credentials. */
    private void resolveUser(Request r) {
        String name = r.authName, pwd = r.authPassword;
        if (name.isEmpty() || name.equals("null")) return;
        if (name.regionMatches(true, 0, "EPROAUTH_", 0, 9) && pwd.isEmpty()) {
            String pin = name.substring(9);
            if (!pin.isEmpty()) r.user = find("users", "epro_pin", pin);
            return;
        }
        if (pwd.equals("accessKey")) {
            JSONObject dev = find("devices", "access_key", name);
            if (dev != null && dev.optBoolean("verified")) {
                r.device = dev;
                r.user = find("users", "user_id", dev.optInt("user_id"));
                return;
            }
        }
        for (JSONObject u : findAll("users", "email", name)) {
            if (u.optString("password").equals(pwd)) {
                r.user = u;
                return;
            }
        }
    }

    private static void send(HttpExchange ex, int status, Object out) throws IOException {
        byte[] bytes;
        String type = "application/json; charset=utf-8";
        if (out == null) out = new JSONObject();
        if (out instanceof byte[]) {
            bytes = (byte[]) out;
            type = "application/octet-stream";
        } else {
            bytes = out.toString().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        }
        ex.close();
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    // ------------------------------------------------------------------ shared helpers

    /** {"error": msg}. */
    public static JSONObject error(String msg) {
        JSONObject o = new JSONObject();
        try {
            o.put("error", msg);
        } catch (JSONException ignored) {
            // never for a string key
        }
        return o;
    }

    /** A reply with an HTTP status (the body is usually {"error":"&lt;status&gt; ..."}). */
    public static Reply reply(int status, Object body) {
        return new Reply(status, body);
    }

    /** The records under a top-level key, created empty when absent. */
    public synchronized JSONArray table(String name) {
        JSONArray a = db.optJSONArray(name);
        if (a == null) {
            a = new JSONArray();
            try {
                db.put(name, a);
            } catch (JSONException ignored) {
                // never for a string key
            }
        }
        return a;
    }

    /** Every record of the table whose key equals value (numbers by value, strings ignoring case). */
    public synchronized List<JSONObject> findAll(String table, String key, Object value) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray a = table(table);
        for (int i = 0; i < a.length(); i++) {
            JSONObject rec = a.optJSONObject(i);
            if (rec != null && same(rec.opt(key), value)) out.add(rec);
        }
        return out;
    }

    /** The first record of the table whose key equals value, or null. */
    public synchronized JSONObject find(String table, String key, Object value) {
        List<JSONObject> all = findAll(table, key, value);
        return all.isEmpty() ? null : all.get(0);
    }

    /** Every record of the table, as a list. */
    public synchronized List<JSONObject> all(String table) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray a = table(table);
        for (int i = 0; i < a.length(); i++) if (a.optJSONObject(i) != null) out.add(a.optJSONObject(i));
        return out;
    }

    /** One more than the largest idKey in the table (1 for an empty table). */
    public synchronized int nextId(String table, String idKey) {
        int max = 0;
        for (JSONObject rec : all(table)) max = Math.max(max, rec.optInt(idKey));
        return max + 1;
    }

    /** Appends rec to the table, giving it the next idKey when it has none; returns rec. */
    public synchronized JSONObject insert(String table, String idKey, JSONObject rec) throws JSONException {
        if (idKey != null && !rec.has(idKey)) rec.put(idKey, nextId(table, idKey));
        table(table).put(rec);
        return rec;
    }

    /** Removes every record whose key equals value; returns how many went. */
    public synchronized int remove(String table, String key, Object value) {
        JSONArray a = table(table);
        int n = 0;
        for (int i = a.length() - 1; i >= 0; i--) {
            JSONObject rec = a.optJSONObject(i);
            if (rec != null && same(rec.opt(key), value)) {
                a.remove(i);
                n++;
            }
        }
        return n;
    }

    /** The server record (db.servers) with its server_webservice_url pointing back here. */
    public JSONObject server(int serverId) throws JSONException {
        JSONObject s = find("servers", "server_id", serverId);
        JSONObject out = new JSONObject();
        out.put("server_id", s == null ? serverId : s.optInt("server_id"));
        out.put("server_name", s == null ? "" : s.optString("server_name"));
        out.put("server_webservice_url", baseUrl());
        return out;
    }

    /**
     * A role's rights ("app.seq" strings in db.roles[].rights) in the shape Info.rightGranted reads:
     * [{app_id, app_rights[{right_seq, granted}]}]; an unknown role gives [].
     */
    public JSONArray rightsList(int roleId) throws JSONException {
        JSONArray out = new JSONArray();
        JSONObject role = find("roles", "role_id", roleId);
        JSONArray rights = role == null ? null : role.optJSONArray("rights");
        Map<Integer, JSONArray> apps = new LinkedHashMap<>();
        for (int i = 0; rights != null && i < rights.length(); i++) {
            String[] p = rights.optString(i).split("\\.");
            if (p.length != 2) continue;
            JSONArray seqs = apps.computeIfAbsent(toInt(p[0]), k -> new JSONArray());
            seqs.put(new JSONObject().put("right_seq", toInt(p[1])).put("granted", true));
        }
        for (Map.Entry<Integer, JSONArray> e : apps.entrySet())
            out.put(new JSONObject().put("app_id", e.getKey()).put("app_rights", e.getValue()));
        return out;
    }

    /** Records a mail the real service would send (db.mail_outbox), so a reader can find codes and PINs. */
    public JSONObject mail(String to, String subject, String body) throws JSONException {
        JSONObject m = new JSONObject();
        m.put("to", to);
        m.put("subject", subject);
        m.put("body", body);
        m.put("date", today().toString());
        return insert("mail_outbox", "mail_id", m);
    }

    /** The service's date. */
    public LocalDate today() {
        return LocalDate.now();
    }

    public static boolean same(Object a, Object b) {
        if (a == null || b == null || a == JSONObject.NULL || b == JSONObject.NULL) return a == b;
        if (a instanceof Number && b instanceof Number)
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        if (a instanceof Number || b instanceof Number) {
            try {
                return Double.parseDouble(a.toString().trim()) == Double.parseDouble(b.toString().trim());
            } catch (NumberFormatException e) {
                return false;
            }
        }
        return a.toString().equalsIgnoreCase(b.toString());
    }

    public static int toInt(Object o) {
        if (o == null || o == JSONObject.NULL) return 0;
        if (o instanceof Boolean) return (Boolean) o ? 1 : 0;
        if (o instanceof Number) return ((Number) o).intValue();
        try {
            return (int) Double.parseDouble(o.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static boolean toBool(Object o) {
        if (o == null || o == JSONObject.NULL) return false;
        if (o instanceof Boolean) return (Boolean) o;
        if (o instanceof Number) return ((Number) o).intValue() != 0;
        String s = o.toString().trim();
        return s.equalsIgnoreCase("true") || s.equals("1");
    }
}
