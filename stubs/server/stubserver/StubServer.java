// A small stand-in for the app's server, which can't be had here. The tests and the start example
// run it on 127.0.0.1. It keeps its state in memory and answers from what it is sent; only the
// permission pages come from a data file, permissions.json beside this class.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.Clock;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class StubServer {

    /** One play report as stored by /play. */
    public record PlayReport(long contentId, long memberId, long startTime, long endTime,
                             String channel, String version) {
    }

    private record Packet(String imei, int cents) {
    }

    private interface Endpoint {
        JSONObject answer(Map<String, String> form) throws JSONException;
    }

    private static final String[] PERMISSION_KEYS =
            {"open_power", "open_lock_show", "open_auto_launch", "open_float"};

    private final HttpServer server;
    private final Clock clock;
    private final JSONObject permissions;

    private final Map<String, Integer> userIds = new HashMap<>();
    private final List<PlayReport> playReports = new ArrayList<>();
    private final Map<String, LocalDate> lastOpened = new HashMap<>();
    private final Map<String, Packet> packets = new HashMap<>();
    private final Set<String> takenPackets = new HashSet<>();

    /** Starts on 127.0.0.1:port (0 picks a free port, see {@link #port()}). */
    public static StubServer start(int port) throws IOException {
        return start(port, Clock.systemDefaultZone());
    }

    /** As {@link #start(int)}, with the clock that decides the day for /openrp. */
    public static StubServer start(int port, Clock clock) throws IOException {
        StubServer stub = new StubServer(port, clock);
        stub.server.start();
        return stub;
    }

    private StubServer(int port, Clock clock) throws IOException {
        this.clock = clock;
        try (InputStream in = StubServer.class.getResourceAsStream("/stubserver/permissions.json")) {
            if (in == null) {
                throw new IOException("/stubserver/permissions.json is not on the class path");
            }
            permissions = new JSONObject(new String(in.readAllBytes(), UTF_8));
        } catch (JSONException e) {
            throw new IOException("bad permissions.json", e);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        route("/login", this::login);
        route("/permission", this::permission);
        route("/play", this::play);
        route("/openrp", this::openRp);
        route("/takerp", this::takeRp);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The play reports stored so far, oldest first; an unmodifiable copy. */
    public synchronized List<PlayReport> playReports() {
        return List.copyOf(playReports);
    }

    // {"r":1,"d":{"userId":n}}: one id per imei, the same each time
    private JSONObject login(Map<String, String> form) throws JSONException {
        String imei = form.getOrDefault("imei", "").trim();
        if (imei.isEmpty()) {
            return refuse("缺少设备号");
        }
        int userId = userIds.computeIfAbsent(imei, k -> userIds.size() + 1);
        return new JSONObject().put("r", 1).put("d", new JSONObject().put("userId", userId));
    }

    // {"r":1,"d":{four keys, each [{"toast":..,"url":..}], empty when the ROM has none}}
    private JSONObject permission(Map<String, String> form) throws JSONException {
        String rom = form.getOrDefault("rom", "").trim().toLowerCase(Locale.ROOT);
        JSONObject pages = permissions.optJSONObject(rom);
        JSONObject d = new JSONObject();
        for (String key : PERMISSION_KEYS) {
            JSONArray list = pages == null ? null : pages.optJSONArray(key);
            d.put(key, list == null ? new JSONArray() : list);
        }
        return new JSONObject().put("r", 1).put("d", d);
    }

    // {"r":1} once stored
    private JSONObject play(Map<String, String> form) throws JSONException {
        PlayReport report;
        try {
            report = new PlayReport(number(form, "contentId"), number(form, "memberId"),
                    number(form, "startTime"), number(form, "endTime"),
                    form.getOrDefault("channel", ""), form.getOrDefault("version", ""));
        } catch (NumberFormatException e) {
            return refuse("参数错误");
        }
        if (report.endTime() < report.startTime()) {
            return refuse("结束时间早于开始时间");
        }
        playReports.add(report);
        return new JSONObject().put("r", 1);
    }

    // {"r":1,"d":packetId}: one packet per imei a day, its sum 0.01-2.00 yuan decided now
    private JSONObject openRp(Map<String, String> form) throws JSONException {
        String imei = form.getOrDefault("imei", "").trim();
        if (imei.isEmpty()) {
            return refuse("缺少设备号");
        }
        LocalDate today = LocalDate.now(clock);
        if (today.equals(lastOpened.get(imei))) {
            return refuse("今天已经领过红包了，明天再来吧");
        }
        lastOpened.put(imei, today);
        String id = UUID.randomUUID().toString();
        packets.put(id, new Packet(imei, ThreadLocalRandom.current().nextInt(1, 201)));
        return new JSONObject().put("r", 1).put("d", id);
    }

    // {"r":1,"e":"恭喜获得0.88元"}: paid once, only to the device it was handed to
    private JSONObject takeRp(Map<String, String> form) throws JSONException {
        String id = form.getOrDefault("sendId", "").trim();
        Packet packet = packets.get(id);
        if (packet == null) {
            return refuse("红包不存在");
        }
        if (!packet.imei().equals(form.getOrDefault("imei", "").trim())) {
            return refuse("这不是你的红包");
        }
        if (!takenPackets.add(id)) {
            return refuse("红包已经领取过了");
        }
        return new JSONObject().put("r", 1)
                .put("e", String.format(Locale.ROOT, "恭喜获得%d.%02d元", packet.cents() / 100, packet.cents() % 100));
    }

    private static JSONObject refuse(String message) throws JSONException {
        return new JSONObject().put("r", 0).put("e", message);
    }

    private static long number(Map<String, String> form, String name) {
        return Long.parseLong(form.getOrDefault(name, "").trim());
    }

    /** POST only; the form is read, the endpoint answered under this server's lock. */
    private void route(String path, Endpoint endpoint) {
        server.createContext(path, exchange -> {
            try {
                if (!exchange.getRequestURI().getPath().equals(path)) {
                    exchange.sendResponseHeaders(404, -1);
                    return;
                }
                if (!"POST".equals(exchange.getRequestMethod())) {
                    exchange.sendResponseHeaders(405, -1);
                    return;
                }
                Map<String, String> form;
                try {
                    form = readForm(exchange);
                } catch (IllegalArgumentException e) {
                    exchange.sendResponseHeaders(400, -1);
                    return;
                }
                JSONObject answer;
                synchronized (this) {
                    answer = endpoint.answer(form);
                }
                byte[] body = answer.toString().getBytes(UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            } catch (JSONException e) {
                exchange.sendResponseHeaders(500, -1);
            } finally {
                exchange.close();
            }
        });
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(name, UTF_8), URLDecoder.decode(value, UTF_8));
        }
        return form;
    }
}
