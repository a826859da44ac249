// Stand-in for the app's backend at Application.SERVER_ADDRESS: hands out the sign-in token and the
// AES key/iv (POST /auth/public-key), takes logs (POST /log), serves placeholder images
// (GET /images/<name>.png) and publishes the database content from the seed file, encrypting the
// nodes the seed marks {"_encrypt": {...}} with its key, as the real backend does with history.
// Runs on a free loopback port in the app's JVM; org.json comes from android-all.
package backend;

import com.google.firebase.database.FirebaseDatabase;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Backend {
    private static final ZoneId ZONE = ZoneId.of("Europe/Amsterdam");
    private static final Pattern PLACEHOLDER = Pattern.compile("\\{(day|month|year|now-days):(-?\\d+)\\}|\\{now\\}|\\{server\\}");

    /** Bodies POSTed to /log, oldest first. */
    public final List<JSONObject> logs = Collections.synchronizedList(new ArrayList<>());
    private final AtomicInteger keyRequests = new AtomicInteger();
    private final HttpServer server;
    private final byte[] iv = new byte[16], key = new byte[32];
    private final File seed = new File(System.getProperty("app.seed", "stubs/seed.json"));

    private Backend() throws IOException {
        SecureRandom random = new SecureRandom();
        random.nextBytes(iv);
        random.nextBytes(key);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/auth/public-key", ex -> {
            JSONObject body = readJson(ex);
            if (body == null || body.optString("key").isEmpty()) { send(ex, 400, "{}"); return; }
            keyRequests.incrementAndGet();
            send(ex, 200, json("token", UUID.randomUUID().toString(),
                    "iv", Base64.getEncoder().encodeToString(iv), "key", Base64.getEncoder().encodeToString(key)));
        });
        server.createContext("/log", ex -> {
            JSONObject body = readJson(ex);
            if (body == null) { send(ex, 400, "{}"); return; }
            logs.add(body);
            send(ex, 200, "{}");
        });
        server.createContext("/images/", ex -> {
            String name = ex.getRequestURI().getPath().substring("/images/".length());
            File file = new File(new File(seed.getAbsoluteFile().getParentFile(), "images"), name);
            if (!name.matches("[\\w-]+\\.png") || !file.isFile()) { send(ex, 404, "{}"); return; }
            ex.getResponseHeaders().set("Content-Type", "image/png");
            send(ex, 200, Files.readAllBytes(file.toPath()));
        });
        server.start();
    }

    public static Backend start() {
        try {
            return new Backend();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String address() { return "http://127.0.0.1:" + server.getAddress().getPort(); }

    public void stop() { server.stop(0); }

    /** Number of accepted POST /auth/public-key requests. */
    public int keyRequests() { return keyRequests.get(); }

    /** Writes the seed (dates filled in, "_encrypt" nodes encrypted) to the database root. */
    public void publishSeed() {
        try {
            JSONObject tree = new JSONObject(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8));
            FirebaseDatabase.getInstance().getReference().setValue(prepare(tree));
        } catch (Exception e) {
            throw new IllegalStateException("Cannot publish " + seed, e);
        }
    }

    private Object prepare(Object v) throws Exception {
        if (v instanceof JSONObject) {
            JSONObject o = (JSONObject) v, out = new JSONObject();
            if (o.length() == 1 && o.has("_encrypt")) return encrypt(prepare(o.get("_encrypt")).toString());
            for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                String k = it.next();
                out.put(fill(k), prepare(o.get(k)));
            }
            return out;
        }
        if (v instanceof JSONArray) {
            JSONArray a = (JSONArray) v, out = new JSONArray();
            for (int i = 0; i < a.length(); i++) out.put(prepare(a.get(i)));
            return out;
        }
        return v instanceof String ? fill((String) v) : v;
    }

    private String encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    // {day:N} yyyy-MM-dd, {month:N} yyyy-MM, {year:N} yyyy (today + N), {now}, {now-days:N}, {server}.
    private String fill(String s) {
        ZonedDateTime now = ZonedDateTime.now(ZONE);
        Matcher m = PLACEHOLDER.matcher(s);
        StringBuilder out = new StringBuilder();
        while (m.find()) {
            String r;
            if (m.group(1) == null) {
                r = m.group().equals("{now}") ? format(now, "yyyy-MM-dd'T'HH:mm:ssXXX") : address();
            } else {
                int n = Integer.parseInt(m.group(2));
                switch (m.group(1)) {
                    case "day": r = format(now.plusDays(n), "yyyy-MM-dd"); break;
                    case "month": r = format(now.plusMonths(n), "yyyy-MM"); break;
                    case "year": r = format(now.plusYears(n), "yyyy"); break;
                    default: r = format(now.minusDays(n), "yyyy-MM-dd'T'HH:mm:ssXXX");
                }
            }
            m.appendReplacement(out, Matcher.quoteReplacement(r));
        }
        return m.appendTail(out).toString();
    }

    private static String format(ZonedDateTime t, String pattern) { return t.format(DateTimeFormatter.ofPattern(pattern)); }

    private static JSONObject readJson(HttpExchange ex) throws IOException {
        if (!"POST".equals(ex.getRequestMethod())) return null;
        try {
            return new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            return null;
        }
    }

    private static String json(String... keyValues) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < keyValues.length; i += 2) o.put(keyValues[i], keyValues[i + 1]);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o.toString();
    }

    private static void send(HttpExchange ex, int status, String json) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json");
        send(ex, status, json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
        ex.close();
    }
}
