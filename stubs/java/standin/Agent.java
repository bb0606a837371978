// Stand-in for the app's backend, which can't be had here: the AI-orchestra part of the stand-in
// server. The agent chat answers from the message by keywords (no model), TTS answers silent WAV
// audio, and research searches the small corpus file stubs/resources/standin/corpus.json.
package standin;

import static standin.Store.map;
import static standin.Store.str;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import standin.StandInServer.Reply;

final class Agent {
    /** Messages a guest (no valid Authorization) may send per session before 403 GUEST_LIMIT_EXCEEDED. */
    static final int GUEST_MESSAGE_LIMIT = 3;
    private static final List<String> LAWYER_WORDS = List.of("lawyer", "attorney", "solicitor", "advocate", "avukat");
    private static final List<String> APPOINTMENT_WORDS = List.of("appointment", "calendar", "schedule", "book", "randevu", "takvim");
    private static final Set<String> STOP_WORDS = Set.of("the", "and", "for", "with", "what", "how", "can", "are", "about", "from", "that", "this", "when", "does");

    boolean fallback;
    private final Map<String, Integer> guestMessages = new HashMap<>();
    private final List<JsonObject> corpus = new ArrayList<>();

    Agent() {
        for (JsonElement e : Store.load("corpus.json").getAsJsonArray())
            if (e.getAsJsonObject().has("id")) corpus.add(e.getAsJsonObject());
    }

    /** POST /api/v1/founder-agent/chat */
    Reply chat(JsonObject b, boolean signedIn) {
        String message = str(b, "message");
        String session = str(b, "session_id");
        if (!signedIn) {
            int sent = guestMessages.getOrDefault(session, 0);
            if (sent >= GUEST_MESSAGE_LIMIT) {
                String text = "Guest limit of " + GUEST_MESSAGE_LIMIT + " messages reached. Please sign in to continue.";
                return Reply.json(403, map("code", "GUEST_LIMIT_EXCEEDED", "message", text, "detail", text));
            }
            guestMessages.put(session, sent + 1);
        }
        String msg = message.toLowerCase(Locale.ROOT).replace('ı', 'i');
        String country = str(b, "country_code");
        List<Map<String, Object>> actions = new ArrayList<>();
        StringBuilder reply = new StringBuilder("You asked: \"" + message.trim() + "\". ");
        if (LAWYER_WORDS.stream().anyMatch(msg::contains)) {
            actions.add(map("type", "open_online_lawyers", "country", country));
            reply.append("I can connect you with an online lawyer").append(country == null ? "" : " in " + country).append(". ");
        }
        if (APPOINTMENT_WORDS.stream().anyMatch(msg::contains)) {
            actions.add(map("type", "open_calendar"));
            reply.append("I can open your appointment calendar. ");
        }
        if (actions.isEmpty())
            reply.append("This stand-in agent gives general information only; ask for a lawyer or an appointment to go on.");
        return Reply.json(200, map("response", reply.toString().trim(),
                "model_used", fallback ? "fallback" : "standin", "suggested_actions", actions));
    }

    /** POST /api/v1/tts: 16 kHz mono 16-bit WAV of silence, 60 ms per character (0.3 s to 30 s). */
    Reply tts(JsonObject b) {
        String text = str(b, "text");
        int ms = Math.max(300, Math.min(30_000, text.length() * 60));
        int dataBytes = ms * 16 * 2;
        ByteBuffer wav = ByteBuffer.allocate(44 + dataBytes).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + dataBytes)
                .put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(16000).putInt(16000 * 2)
                .putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(dataBytes);
        return new Reply(200, "audio/wav", wav.array());
    }

    /** POST /research: corpus entries whose title or snippet hold a word of the query, most matches first. */
    @SuppressWarnings("unchecked")
    Reply research(JsonObject b) {
        String query = str(b, "query");
        Set<String> words = new LinkedHashSet<>();
        for (String w : query.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+"))
            if (w.length() >= 3 && !STOP_WORDS.contains(w)) words.add(w);
        int limit = b.get("limit").getAsInt();
        List<Map<String, Object>> sources = new ArrayList<>();
        List<String> found = new ArrayList<>();
        for (JsonObject e : corpus) {
            String hay = (str(e, "title") + " " + str(e, "snippet")).toLowerCase(Locale.ROOT);
            List<String> hits = new ArrayList<>();
            for (String w : words) if (hay.contains(w)) hits.add(w);
            if (hits.isEmpty()) continue;
            sources.add(map("title", str(e, "title"), "snippet", str(e, "snippet"), "score", hits.size(), "matched", hits));
        }
        sources.sort((x, y) -> (Integer) y.get("score") - (Integer) x.get("score"));
        if (sources.size() > limit) sources = sources.subList(0, limit);
        for (Map<String, Object> s : sources) found.add(s.get("title") + " (matched: " + String.join(", ", (List<String>) s.get("matched")) + ")");
        // Nothing matched: no analysis, so the app shows its empty state.
        String analysis = sources.isEmpty()
                ? null
                : "Found " + sources.size() + " source(s) for \"" + query.trim() + "\": " + String.join("; ", found) + ".";
        return Reply.json(200, map("sources", sources, "analysis", analysis));
    }
}
