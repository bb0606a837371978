// Stand-in for the app's backend, which can't be had here: the in-memory state of the stand-in
// server (users, tokens, lawyers, appointments, messages, documents), loaded from the data files
// in stubs/resources/standin/. Nothing is persisted.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

final class Store {
    static final Gson GSON = new Gson();

    static final class User {
        String id, email, password, full_name, phone, jurisdiction, language_preference, timezone;
        long uid;
        final List<JsonObject> documents = new ArrayList<>();
    }

    /** Serialised as is: the fields are LawyerListItem's. */
    static final class Lawyer {
        String id, full_name, country_code;
        List<String> specializations;
        Boolean is_online;
        Double rating;
    }

    static final class Appointment {
        String id, ownerEmail, lawyerId, status, date, callType, caseTitle, guestToken;
        int duration;
        long guestExpiresAt, guestUid;
        final List<Map<String, Object>> messages = new ArrayList<>();
    }

    final Map<String, User> users = new LinkedHashMap<>();          // by lower-case email
    final Map<String, String> accessTokens = new LinkedHashMap<>(); // token -> email
    final Map<String, Lawyer> lawyers = new LinkedHashMap<>();
    final Map<String, Appointment> appointments = new LinkedHashMap<>();
    private int seq = 0;

    Store() {
        for (JsonElement e : load("lawyers.json").getAsJsonArray()) {
            Lawyer l = GSON.fromJson(e, Lawyer.class);
            if (l.id != null) lawyers.put(l.id, l);
        }
        for (JsonElement e : load("seed.json").getAsJsonObject().getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = addUser(str(o, "email"), str(o, "password"), str(o, "full_name"));
            u.phone = str(o, "phone");
            u.jurisdiction = str(o, "jurisdiction");
            u.language_preference = str(o, "language_preference");
            u.timezone = str(o, "timezone");
            for (JsonElement d : o.getAsJsonArray("documents")) u.documents.add(d.getAsJsonObject());
            for (JsonElement a : o.getAsJsonArray("appointments")) {
                JsonObject ao = a.getAsJsonObject();
                String date = LocalDate.now(ZoneOffset.UTC).plusDays(ao.get("days_from_now").getAsInt())
                        + "T" + str(ao, "time") + ":00Z";
                Appointment apt = addAppointment(u.email, str(ao, "lawyer_id"), date,
                        ao.get("duration_minutes").getAsInt(), str(ao, "call_type"));
                apt.caseTitle = str(ao, "case_title");
            }
        }
    }

    static JsonElement load(String name) {
        InputStream in = Store.class.getResourceAsStream("/standin/" + name);
        if (in == null) throw new IllegalStateException("/standin/" + name + " is not on the class path");
        return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static String now() {
        return Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
    }

    String nextId(String prefix) {
        return prefix + "-" + (++seq);
    }

    User addUser(String email, String password, String fullName) {
        User u = new User();
        u.id = nextId("user");
        u.uid = 1000 + seq;
        u.email = email;
        u.password = password;
        u.full_name = fullName;
        users.put(email.toLowerCase(Locale.ROOT), u);
        return u;
    }

    User user(String email) {
        return email == null ? null : users.get(email.toLowerCase(Locale.ROOT));
    }

    /** The signed-in user of a bearer token, or null. */
    User userFor(String token) {
        return token == null ? null : user(accessTokens.get(token));
    }

    String issueAccess(User u) {
        String t = "at-" + UUID.randomUUID();
        accessTokens.put(t, u.email);
        return t;
    }

    Appointment addAppointment(String ownerEmail, String lawyerId, String date, int duration, String callType) {
        Appointment a = new Appointment();
        a.id = nextId("apt");
        a.ownerEmail = ownerEmail;
        a.lawyerId = lawyerId;
        a.status = "scheduled";
        a.date = date;
        a.duration = duration;
        a.callType = callType;
        appointments.put(a.id, a);
        return a;
    }

    List<Lawyer> onlineLawyers(String country, String search, String specialization, int limit) {
        List<Lawyer> out = new ArrayList<>();
        for (Lawyer l : lawyers.values()) {
            if (!Boolean.TRUE.equals(l.is_online)) continue;
            if (country != null && !country.equalsIgnoreCase(l.country_code)) continue;
            String specs = String.join(" ", l.specializations).toLowerCase(Locale.ROOT);
            if (search != null && !(l.full_name + " " + specs).toLowerCase(Locale.ROOT).contains(search.toLowerCase(Locale.ROOT))) continue;
            if (specialization != null && !specs.contains(specialization.toLowerCase(Locale.ROOT))) continue;
            if (out.size() < limit) out.add(l);
        }
        return out;
    }

    /** Owner's appointments between the bounds (ISO dates or date-times, zones ignored), by date. */
    List<Appointment> appointmentsOf(String email, String from, String to) {
        List<Appointment> out = new ArrayList<>();
        for (Appointment a : appointments.values()) {
            if (a.ownerEmail == null || !a.ownerEmail.equalsIgnoreCase(email)) continue;
            String d = dateKey(a.date, false);
            if (from != null && d.compareTo(dateKey(from, false)) < 0) continue;
            if (to != null && d.compareTo(dateKey(to, true)) > 0) continue;
            out.add(a);
        }
        out.sort((x, y) -> dateKey(x.date, false).compareTo(dateKey(y.date, false)));
        return out;
    }

    /** "2025-01-02" -> "2025-01-02T00:00:00" (or T23:59:59 for an end bound); longer values cut to seconds. */
    static String dateKey(String s, boolean end) {
        String t = s.trim().replace(' ', 'T');
        if (t.length() == 10) return t + (end ? "T23:59:59" : "T00:00:00");
        return t.length() > 19 ? t.substring(0, 19) : t;
    }

    Map<String, Object> appointmentJson(Appointment a) {
        Lawyer l = lawyers.get(a.lawyerId);
        return map("id", a.id, "lawyer_id", a.lawyerId, "status", a.status, "appointment_date", a.date,
                "duration_minutes", a.duration, "call_type", a.callType,
                "lawyer_name", l.full_name, "case_title", a.caseTitle);
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
}
