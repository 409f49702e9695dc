/*
 * Stand-in for the app's backend server, which can't be had here. It serves, from in-memory
 * state, the endpoints that the app's screens call, in the shapes those screens parse.
 */
package stub.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The backend stand-in: http on 127.0.0.1:80 and https on 127.0.0.1:443, every route on every
 * host name the app uses (the test JVM maps them to 127.0.0.1 through -Djdk.net.hosts.file).
 * Routes and their rules are in {@link Api}; state and seed data in {@link Store}.
 *
 * <p>Wire shape: success {@code {"success":true,"message":..,"data":..}}; errors are 4xx
 * {@code {"success":false,"message":..}}, with {@code "errors":{"field":["msg"]}} on 422. Every
 * route except login, registration and bill images needs {@code Authorization: Bearer <token>}
 * with a token from login (401 otherwise).
 *
 * <p>Seed (dates are relative to today): customer 101 "Ravi Kumar", username {@code demo},
 * password {@code demo123}, mobile 9876543210, alternate 9123456780, call type "otp". Outlets:
 * 1 Highway Fuels (e-indent, active, connected; products 11 Petrol, 12 Diesel, 13 Power Petrol),
 * 2 City Petro Point (manual, connected; 21 Petrol, 22 Diesel), 3 Green Energy Station and
 * 4 Airport Fuel Hub (e-indent, not connected). Vehicles 1 KA01AB1234, 2 KA02CD5678,
 * 3 KA03EF9012, 4 DGSET01. Drivers 1 Suresh Babu, 2 Manjunath Gowda, 3 Imran Khan. Indents at
 * outlet 1: IND-1001 and IND-1002 pending, IND-1003 and IND-1004 filled, IND-1005 expired,
 * IND-1006 deleted; at outlet 2: IND-2001 filled. Alerts 1 and 2 at outlet 1, 3 at outlet 2.
 * Statement of outlet 1: 23 rows (9 older manual fills each paid by a receipt, then receipt
 * RCPT-5001, manual slip MAN-0456, IND-1003, IND-1004, receipt RCPT-5002), outstanding
 * "Dr 1,235.00"; of outlet 2: two rows (RCPT-6001, IND-2001), "Cr 2,324.00".
 *
 * <p>Test API (all static):
 * <ul>
 * <li>{@link #start()} binds both ports once per JVM (keystore from system property
 * {@code backend.keystore}, JKS, password "changeit"); later calls do nothing.
 * <li>{@link #reset()} drops all state and issued tokens and seeds again.
 * <li>{@link #lastOtp()} the code sent by the latest OTP step, as the SMS would carry it.
 * <li>{@link #issueToken()} a token as login issues it, as the app stores it in pref "authkey"
 * ("Bearer &lt;token&gt;"), for tests that start past the login screen.
 * <li>{@link #vehicles()}, {@link #drivers()}, {@link #indents()}, {@link #alerts()},
 * {@link #outlets()} (map pins: action "disconnect" = connected), {@link #profile()} (as
 * common/user sends it), {@link #registrations()}: the state as the wire sends it (lists of maps
 * keyed by JSON name; indents and alerts carry "outlet_id").
 * <li>{@link #password()}, {@link #callType()}: the customer's password and call type.
 * <li>{@link #plainKeyed()}: the paths of requests since the last reset that carried an
 * Authorization header over plain http.
 * <li>{@link #publishVersion(int, String, boolean)}: the latest app version that
 * common/android-version reports (seeded: code 19, the app's own, so no update is offered).
 * </ul>
 */
public final class BackendServer {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Object LOCK = new Object();
    private static HttpServer http;
    private static HttpsServer https;
    private static Store store = new Store();
    private static final List<String> plainKeyed = new ArrayList<>();

    private BackendServer() {
    }

    public static synchronized void start() {
        if (http != null) return;
        String keystore = System.getProperty("backend.keystore");
        if (keystore == null) throw new IllegalStateException("System property backend.keystore is not set");
        try {
            char[] pass = "changeit".toCharArray();
            KeyStore ks = KeyStore.getInstance("JKS");
            try (InputStream in = new FileInputStream(keystore)) {
                ks.load(in, pass);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pass);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpServer h = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            HttpsServer s;
            try {
                s = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            } catch (IOException e) {
                h.stop(0);
                throw e;
            }
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            for (HttpServer server : new HttpServer[]{h, s}) {
                server.createContext("/", BackendServer::handle);
                server.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "backend-stand-in");
                    t.setDaemon(true);
                    return t;
                }));
                server.start();
            }
            http = h;
            https = s;
        } catch (Exception e) {
            throw new IllegalStateException("Backend stand-in could not start: " + e, e);
        }
    }

    public static void reset() {
        synchronized (LOCK) {
            store = new Store();
            plainKeyed.clear();
        }
    }

    public static String lastOtp() {
        synchronized (LOCK) {
            return store.lastOtp;
        }
    }

    public static String issueToken() {
        synchronized (LOCK) {
            String token = store.randomToken();
            store.tokens.add(token);
            return "Bearer " + token;
        }
    }

    public static List<Map<String, Object>> vehicles() {
        synchronized (LOCK) {
            return store.vehicles.stream().map(Store::json).collect(Collectors.toList());
        }
    }

    public static List<Map<String, Object>> drivers() {
        synchronized (LOCK) {
            return store.drivers.stream().map(Store::json).collect(Collectors.toList());
        }
    }

    public static List<Map<String, Object>> indents() {
        synchronized (LOCK) {
            store.expireIndents();
            return store.indents.stream().map(Store::json).collect(Collectors.toList());
        }
    }

    public static List<Map<String, Object>> alerts() {
        synchronized (LOCK) {
            return store.alerts.stream().map(Store::json).collect(Collectors.toList());
        }
    }

    public static List<Map<String, Object>> outlets() {
        synchronized (LOCK) {
            return store.outlets.values().stream().map(Store::mapOutlet).collect(Collectors.toList());
        }
    }

    public static Map<String, Object> profile() {
        synchronized (LOCK) {
            return store.user();
        }
    }

    public static List<Map<String, Object>> registrations() {
        synchronized (LOCK) {
            return new ArrayList<>(store.registrations);
        }
    }

    public static String password() {
        synchronized (LOCK) {
            return store.customer.password;
        }
    }

    public static String callType() {
        synchronized (LOCK) {
            return store.customer.callType;
        }
    }

    public static List<String> plainKeyed() {
        synchronized (LOCK) {
            return new ArrayList<>(plainKeyed);
        }
    }

    public static void publishVersion(int versionCode, String versionName, boolean forceUpdate) {
        synchronized (LOCK) {
            store.latestVersionCode = versionCode;
            store.latestVersionName = versionName;
            store.forceUpdate = forceUpdate;
        }
    }

    // ---------------------------------------------------------------- HTTP plumbing

    /** A refused request: its status, message and, for 422, the field errors. */
    static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        final Map<String, List<String>> errors;

        ApiError(int status, String message) {
            this(status, message, null);
        }

        ApiError(int status, String message, Map<String, List<String>> errors) {
            super(message);
            this.status = status;
            this.errors = errors;
        }
    }

    /** One request as the handlers see it. */
    static final class Req {
        final String method, path;
        final Map<String, String> query;
        final JsonObject body;
        Matcher match;

        Req(String method, String path, Map<String, String> query, JsonObject body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
        }

        /** A body value as trimmed text; "" when absent or null. */
        String s(String key) {
            JsonElement e = body.get(key);
            if (e == null || e.isJsonNull()) return "";
            return e.isJsonPrimitive() ? e.getAsString().trim() : e.toString();
        }

        boolean bool(String key) {
            String v = s(key);
            return v.equals("true") || v.equals("1");
        }

        String q(String key) {
            String v = query.get(key);
            return v == null ? "" : v.trim();
        }

        int pathInt(int group) {
            return Integer.parseInt(match.group(group));
        }
    }

    interface Handler {
        Object handle(Store s, Req r);
    }

    static final class Route {
        final String method;
        final Pattern pattern;
        final boolean auth;
        final Handler handler;

        Route(String method, String regex, boolean auth, Handler handler) {
            this.method = method;
            this.pattern = Pattern.compile(regex);
            this.auth = auth;
            this.handler = handler;
        }
    }

    private static void handle(HttpExchange x) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            Object result = dispatch(x);
            if (result instanceof byte[]) {
                type = "image/png";
                out = (byte[]) result;
            } else {
                out = GSON.toJson(result).getBytes(StandardCharsets.UTF_8);
            }
        } catch (ApiError e) {
            status = e.status;
            Map<String, Object> body = Store.map("success", false, "message", e.getMessage());
            if (e.errors != null) body.put("errors", e.errors);
            out = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            status = 500;
            out = GSON.toJson(Store.map("success", false, "message", "Server error: " + e)).getBytes(StandardCharsets.UTF_8);
        }
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, out.length);
        try (OutputStream os = x.getResponseBody()) {
            os.write(out);
        }
    }

    private static Object dispatch(HttpExchange x) throws IOException {
        String raw = readAll(x.getRequestBody());
        if (!(x instanceof HttpsExchange) && x.getRequestHeaders().getFirst("Authorization") != null) {
            synchronized (LOCK) {
                plainKeyed.add(x.getRequestURI().getPath());
            }
        }
        String contentType = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
        JsonObject body = new JsonObject();
        boolean badJson = false;
        if (contentType.contains("x-www-form-urlencoded")) {
            parseQuery(raw).forEach(body::addProperty);
        } else if (!raw.trim().isEmpty()) {
            try {
                body = GSON.fromJson(raw, JsonObject.class);
            } catch (RuntimeException e) {
                badJson = true;
            }
        }
        Req r = new Req(x.getRequestMethod(), x.getRequestURI().getPath(), parseQuery(x.getRequestURI().getRawQuery()), body);
        boolean pathKnown = false;
        for (Route route : Api.ROUTES) {
            Matcher m = route.pattern.matcher(r.path);
            if (!m.matches()) continue;
            pathKnown = true;
            if (!route.method.equals(r.method)) continue;
            r.match = m;
            synchronized (LOCK) {
                if (route.auth && !authorised(x.getRequestHeaders().getFirst("Authorization"))) {
                    throw new ApiError(401, "Unauthenticated.");
                }
                if (badJson || r.body == null) throw new ApiError(400, "The request body is not valid JSON.");
                store.expireIndents();
                return route.handler.handle(store, r);
            }
        }
        throw pathKnown ? new ApiError(405, "Method not allowed.") : new ApiError(404, "Not found.");
    }

    private static boolean authorised(String header) {
        return header != null && header.startsWith("Bearer ") && store.tokens.contains(header.substring(7));
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        in.transferTo(buf);
        return buf.toString(StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }
}
