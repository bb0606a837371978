// Stand-in for the app's backend, which can't be had here: one small in-memory HTTP server (the
// JDK's com.sun.net.httpserver + Gson) on 127.0.0.1 that serves only the endpoints the app's
// Retrofit interfaces call, at their real paths: AuthApi under /api/v1/auth/, UserDashboardApi
// under /api/, FounderAgentApi /api/v1/founder-agent/chat, TtsApi /api/v1/tts, ResearchApi /research.
// Errors answer {"detail": ...}. It is not the real service.
package standin;

import static standin.Store.map;
import static standin.Store.str;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import standin.Store.Appointment;
import standin.Store.Lawyer;
import standin.Store.User;

public final class StandInServer {
    /** Lifetime of a guest token. */
    private static final int GUEST_SECONDS = 300;
    private static final Pattern APPOINTMENT = Pattern.compile("appointments/([^/]+)(?:/([a-z-]+))?");

    private final HttpServer http;
    private Store store = new Store();
    private Agent agent = new Agent();
    private final List<String> requests = new ArrayList<>();
    private volatile boolean offline;

    private StandInServer(HttpServer http) {
        this.http = http;
    }

    /** Starts on 127.0.0.1:port (0 = a free port). */
    public static StandInServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
            StandInServer s = new StandInServer(http);
            http.createContext("/", s::handle);
            http.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "standin-http");
                t.setDaemon(true);
                return t;
            }));
            http.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public static void main(String[] args) throws InterruptedException {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(s.baseUrl());
        Thread.currentThread().join();
    }

    // ── Test-facing helpers ─────────────────────────────────────────

    /** Back to the data files' state (seed user, lawyers' online flags), no requests logged. */
    public synchronized void reset() {
        store = new Store();
        agent = new Agent();
        requests.clear();
        offline = false;
    }

    /** true: every connection is dropped unanswered, as when the device has no network. */
    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    /** E.g. a lawyer who goes offline after the list loaded then declines. */
    public synchronized void setLawyerOnline(String lawyerId, boolean online) {
        store.lawyers.get(lawyerId).is_online = online;
    }

    /** true: the agent answers as its fallback model (model_used "fallback"). */
    public synchronized void setAgentFallback(boolean fallback) {
        agent.fallback = fallback;
    }

    public synchronized void addUser(String email, String password, String fullName) {
        store.addUser(email, password, fullName);
    }

    /** A fresh access token for an existing user (to sign a test in without the login screen). */
    public synchronized String tokenFor(String email) {
        return store.issueAccess(store.user(email));
    }

    /** Adds an appointment owned by email; returns its id. */
    public synchronized String seedAppointment(String email, String lawyerId, String appointmentDate, String callType) {
        return store.addAppointment(store.user(email).email, lawyerId, appointmentDate, 60, callType).id;
    }

    /** The user's appointments as the API shows them, by date. */
    public synchronized List<Map<String, Object>> appointments(String email) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Appointment a : store.appointmentsOf(email, null, null)) out.add(store.appointmentJson(a));
        return out;
    }

    /** Contents of an appointment's messages, in order. */
    public synchronized List<String> messages(String appointmentId) {
        List<String> out = new ArrayList<>();
        for (Map<String, Object> m : store.appointments.get(appointmentId).messages) out.add((String) m.get("content"));
        return out;
    }

    /** Every request so far as "METHOD /path?query Authorization" (Authorization "-" when absent). */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    // ── HTTP plumbing ───────────────────────────────────────────────

    static final class Req {
        String method, path, auth, body;
        final Map<String, String> query = new HashMap<>();

        JsonObject json() {
            return JsonParser.parseString(body).getAsJsonObject();
        }

        /** The token of "Bearer <token>", or null. */
        String bearer() {
            return auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7) ? auth.substring(7).trim() : null;
        }

        int intQuery(String key) {
            return Integer.parseInt(query.get(key));
        }
    }

    static final class Reply {
        final int code;
        final String type;
        final byte[] body;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }

        static Reply json(int code, Object value) {
            return new Reply(code, "application/json", Store.GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
        }

        static Reply error(int code, String detail) {
            return json(code, map("detail", detail));
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        if (offline) {
            ex.close();
            return;
        }
        Reply reply;
        try {
            Req r = new Req();
            r.method = ex.getRequestMethod();
            r.path = ex.getRequestURI().getPath();
            r.auth = ex.getRequestHeaders().getFirst("Authorization");
            r.body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) for (String kv : q.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) r.query.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
            synchronized (this) {
                requests.add(r.method + " " + ex.getRequestURI() + " " + (r.auth == null ? "-" : r.auth));
                reply = route(r);
            }
        } catch (RuntimeException e) {
            reply = Reply.error(400, "Bad request: " + e.getMessage());
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(reply.body);
        }
    }

    private Reply route(Req r) {
        String p = r.path;
        boolean post = r.method.equals("POST");
        if (p.startsWith("/api/v1/auth/")) return auth(r, r.method + " " + p.substring(13));
        if (post && p.equals("/api/v1/founder-agent/chat")) return agent.chat(r.json(), store.userFor(r.bearer()) != null);
        if (post && p.equals("/api/v1/tts")) return agent.tts(r.json());
        if (post && p.equals("/research")) return agent.research(r.json());
        if (p.startsWith("/api/")) return dashboard(r, p.substring(5));
        return Reply.error(404, "Not found");
    }

    // ── AuthApi: /api/v1/auth/... ───────────────────────────────────

    private Reply auth(Req r, String call) {
        switch (call) {
            case "POST register": {
                JsonObject b = r.json();
                String email = str(b, "email");
                if (store.user(email) != null) return Reply.error(400, "Email already registered");
                return Reply.json(201, authResponse(store.addUser(email, str(b, "password"), str(b, "full_name"))));
            }
            case "POST login": {
                JsonObject b = r.json();
                User u = store.user(str(b, "email"));
                if (u == null || !u.password.equals(str(b, "password"))) return Reply.error(401, "Incorrect email or password");
                return Reply.json(200, authResponse(u));
            }
            default:
        }
        User u = store.userFor(r.bearer());
        if (u == null) return Reply.error(401, "Not authenticated");
        switch (call) {
            case "PUT profile": {
                JsonObject b = r.json();
                u.full_name = str(b, "full_name");
                u.phone = str(b, "phone");
                u.jurisdiction = str(b, "jurisdiction");
                u.language_preference = str(b, "language_preference");
                u.timezone = str(b, "timezone");
            }
            // fall through: answers the updated profile
            case "GET profile":
                return Reply.json(200, map("success", true, "user", map("id", u.id, "email", u.email,
                        "full_name", u.full_name, "phone", u.phone, "jurisdiction", u.jurisdiction,
                        "language_preference", u.language_preference, "timezone", u.timezone,
                        "is_email_verified", true)));
            default:
                return Reply.error(404, "Not found");
        }
    }

    private Map<String, Object> authResponse(User u) {
        return map("user", map("id", u.id, "email", u.email, "full_name", u.full_name),
                "tokens", map("accessToken", store.issueAccess(u), "refreshToken", "rt-" + UUID.randomUUID()));
    }

    // ── UserDashboardApi: /api/... ──────────────────────────────────

    private Reply dashboard(Req r, String p) {
        String call = r.method + " " + p;
        if (call.equals("GET lawyers/online"))
            return Reply.json(200, store.onlineLawyers(r.query.get("country_code"), r.query.get("search"),
                    r.query.get("specialization"), r.intQuery("limit")));
        if (call.equals("POST appointments/guest")) return guestAppointment(r.json());
        Matcher m = APPOINTMENT.matcher(p);
        if (m.matches()) return appointment(r, m.group(1), m.group(2) == null ? "" : m.group(2));

        User u = store.userFor(r.bearer());
        if (u == null) return Reply.error(401, "Not authenticated");
        switch (call) {
            case "GET payment/balance":
                // Billing stand-in: no credits, unpaid.
                return Reply.json(200, map("credits", 0));
            case "GET documents":
                return Reply.json(200, page(u.documents, r.intQuery("skip"), r.intQuery("limit")));
            case "GET appointments": {
                List<Map<String, Object>> list = new ArrayList<>();
                for (Appointment a : store.appointmentsOf(u.email, r.query.get("date_from"), r.query.get("date_to")))
                    list.add(store.appointmentJson(a));
                return Reply.json(200, page(list, r.intQuery("skip"), r.intQuery("limit")));
            }
            case "POST appointments": {
                JsonObject b = r.json();
                String lawyerId = str(b, "lawyer_id");
                if (!store.lawyers.containsKey(lawyerId)) return Reply.error(404, "Lawyer not found");
                Appointment a = store.addAppointment(u.email, lawyerId, str(b, "appointment_date"),
                        b.get("duration_minutes").getAsInt(), str(b, "call_type"));
                return Reply.json(201, store.appointmentJson(a));
            }
            default:
                return Reply.error(404, "Not found");
        }
    }

    private static <T> List<T> page(List<T> list, int skip, int limit) {
        return list.subList(Math.min(skip, list.size()), Math.min(skip + limit, list.size()));
    }

    private Reply guestAppointment(JsonObject b) {
        String lawyerId = str(b, "lawyer_id");
        if (!store.lawyers.containsKey(lawyerId)) return Reply.error(404, "Lawyer not found");
        Appointment a = store.addAppointment(null, lawyerId, Store.now(), GUEST_SECONDS / 60, str(b, "call_type"));
        a.status = "pending";
        a.guestToken = "gt-" + UUID.randomUUID();
        a.guestExpiresAt = System.currentTimeMillis() + GUEST_SECONDS * 1000L;
        a.guestUid = 5000 + store.appointments.size();
        return Reply.json(201, map("appointment_id", a.id, "guest_token", a.guestToken, "expires_in_seconds", GUEST_SECONDS));
    }

    /** An appointment's calls answer only its owner's bearer token or its unexpired guest token. */
    private Reply appointment(Req r, String id, String sub) {
        Appointment a = store.appointments.get(id);
        if (a == null) return Reply.error(404, "Appointment not found");
        String token = r.bearer();
        User u = store.userFor(token);
        boolean owner = u != null && u.email.equalsIgnoreCase(a.ownerEmail);
        boolean guest = !owner && token != null && token.equals(a.guestToken);
        if (guest && System.currentTimeMillis() >= a.guestExpiresAt) return Reply.error(401, "Guest session expired");
        if (!owner && !guest) return Reply.error(401, "Not authorised for this appointment");
        Lawyer lawyer = store.lawyers.get(a.lawyerId);
        switch (r.method + " " + sub) {
            case "GET ":
                return Reply.json(200, store.appointmentJson(a));
            case "POST request-join":
                return Reply.json(200, map("status", "pending"));
            case "GET request-status":
                // Stand-in for the lawyer, who is not in this app: an online lawyer accepts, else declines.
                return Reply.json(200, map("status", Boolean.TRUE.equals(lawyer.is_online) ? "accepted" : "declined"));
            case "GET meeting-token":
                return Reply.json(200, map("app_id", System.getProperty("standin.app_id", "standin-app"),
                        "token", "standin-rtc-" + UUID.randomUUID(), "channel_name", "appointment-" + a.id,
                        "uid", owner ? u.uid : a.guestUid, "user_name", owner ? u.full_name : "Guest",
                        "lawyer_name", lawyer.full_name, "call_type", a.callType));
            case "GET messages":
                return Reply.json(200, page(a.messages, r.intQuery("skip"), r.intQuery("limit")));
            case "POST messages": {
                Map<String, Object> msg = map("id", store.nextId("msg"), "sender_id", owner ? u.id : "guest-" + a.id,
                        "sender_type", owner ? "user" : "guest", "content", str(r.json(), "content"), "created_at", Store.now());
                a.messages.add(msg);
                return Reply.json(201, msg);
            }
            default:
                return Reply.error(404, "Not found");
        }
    }
}
