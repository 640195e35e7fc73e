// Stand-in for the app's backend: a small HTTP server (JDK com.sun.net.httpserver) holding its state in
// memory, seeded from /backend/seed.json. Tests and the start run it in-process on a free local port.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class Backend {

    static final String TIMEOUT = "登录超时,请重新登录";

    /** One action: answers the request. */
    interface Action {
        JSONObject run(Req r) throws Exception;
    }

    /** One action of a logged-in driver. */
    interface DriverAction {
        JSONObject run(Req r, JSONObject driver) throws Exception;
    }

    /** A parsed request: action name, params (query, path pairs, form or multipart body), session, host. */
    static class Req {
        String action;
        String session = "";
        String host;
        String ip;
        final Map<String, String> params = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        final Map<String, String> fileNames = new HashMap<>();

        String p(String name) {
            String v = params.get(name);
            return v == null ? "" : v.trim();
        }
    }

    // State, seeded from seed.json and changed by requests.
    public final JSONArray drivers;
    public final JSONArray questions;
    public final JSONArray orders;
    public final JSONArray withdrawals;
    public final JSONArray rebates;
    public final JSONArray vehicleTypes;
    public final JSONArray articles;
    public final JSONArray faq;
    public final JSONArray ads;
    public final JSONArray recharges = new JSONArray();
    public final JSONArray devices = new JSONArray();
    /** SMS codes by phone, and the BizId that sendVerify gave with a code. */
    public final Map<String, String> codes = new HashMap<>();
    public final Map<String, String> bizIds = new HashMap<>();
    /** Uploaded files by stored name (served at /uploads/NAME). */
    public final Map<String, byte[]> uploads = new LinkedHashMap<>();

    final Map<String, Action> actions = new HashMap<>();
    final Random random = new Random();
    private final HttpServer server;
    private final ExecutorService executor;

    private Backend(int port) throws IOException, JSONException {
        JSONObject seed = new JSONObject(readSeed());
        drivers = seed.getJSONArray("drivers");
        questions = seed.getJSONArray("questions");
        orders = seed.getJSONArray("orders");
        withdrawals = seed.getJSONArray("withdrawals");
        rebates = seed.getJSONArray("rebates");
        vehicleTypes = seed.getJSONArray("vehicleTypes");
        articles = seed.getJSONArray("articles");
        faq = seed.getJSONArray("faq");
        ads = seed.getJSONArray("ads");
        // seed times are given in minutes before the start
        long now = now();
        for (int i = 0; i < orders.length(); i++) {
            JSONObject o = orders.getJSONObject(i);
            o.put("create_time", now - 60L * o.optLong("minutesAgo"));
            o.remove("minutesAgo");
        }
        for (int i = 0; i < withdrawals.length(); i++) {
            JSONObject w = withdrawals.getJSONObject(i);
            w.put("addtime", now - 60L * w.optLong("minutesAgo"));
            w.put("savetime", w.optInt("type") == 1 ? now - 60L * w.optLong("savedMinutesAgo") : 0);
            w.remove("minutesAgo");
            w.remove("savedMinutesAgo");
        }
        Accounts.register(this);
        Orders.register(this);
        Wallet.register(this);

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread t = new Thread(runnable, "backend");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    public static Backend start() {
        return start(0);
    }

    static Backend start(int port) {
        try {
            return new Backend(port);
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) {
        Backend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(backend.url());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public synchronized JSONObject driver(String tel) {
        return find(drivers, "tel", tel);
    }

    public synchronized JSONObject order(String id) {
        return find(orders, "id", id);
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null) {
                host = "127.0.0.1:" + port();
            }
            if (path.startsWith("/uploads/")) {
                byte[] bytes;
                synchronized (this) {
                    bytes = uploads.get(decode(path.substring("/uploads/".length())));
                }
                send(ex, bytes == null ? 404 : 200, path.toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg",
                        bytes == null ? new byte[0] : bytes);
                return;
            }
            if (path.startsWith("/ads/")) {
                JSONObject ad;
                synchronized (this) {
                    ad = find(ads, "id", path.substring("/ads/".length()).replace(".png", ""));
                }
                if (ad == null) {
                    send(ex, 404, "text/plain", new byte[0]);
                } else {
                    send(ex, 200, "image/png", png(Color.decode(ad.getString("color"))));
                }
                return;
            }
            Req r = new Req();
            r.host = host;
            r.ip = ex.getRemoteAddress().getAddress().getHostAddress();
            int at = path.indexOf("/action/");
            if (at >= 0) {
                parseAction(r, path.substring(at + "/action/".length()));
            } else if (path.equals("/Appupload/upload_file")) {
                r.action = "upload_file";
            } else {
                send(ex, 404, "text/plain", new byte[0]);
                return;
            }
            parseQuery(r, ex.getRequestURI().getRawQuery());
            parseBody(r, ex);
            Action action = actions.get(r.action);
            if (action == null) {
                send(ex, 404, "application/json", json(Accounts.status("0", "未知接口: " + r.action)));
                return;
            }
            JSONObject reply;
            synchronized (this) {
                reply = action.run(r);
            }
            send(ex, 200, "application/json; charset=utf-8", json(reply));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** "name[/key/value...][;jsessionid=S]": the pairs after the name are params (Article/id/50). */
    private static void parseAction(Req r, String rest) {
        int semi = rest.indexOf(';');
        if (semi >= 0) {
            String param = rest.substring(semi + 1);
            if (param.startsWith("jsessionid=")) {
                r.session = decode(param.substring("jsessionid=".length()));
            }
            rest = rest.substring(0, semi);
        }
        if ("null".equals(r.session)) {
            r.session = "";
        }
        String[] parts = rest.split("/");
        r.action = decode(parts[0]);
        for (int i = 1; i + 1 < parts.length; i += 2) {
            r.params.put(decode(parts[i]), decode(parts[i + 1]));
        }
    }

    private static void parseQuery(Req r, String query) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) {
                r.params.put(decode(pair), "");
            } else {
                r.params.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
        }
    }

    private static void parseBody(Req r, HttpExchange ex) throws IOException {
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (body.length == 0 || type == null) {
            return;
        }
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parseQuery(r, new String(body, StandardCharsets.UTF_8));
        } else if (type.startsWith("multipart/form-data")) {
            String boundary = type.substring(type.indexOf("boundary=") + "boundary=".length()).replace("\"", "");
            parseMultipart(r, body, ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1));
        }
    }

    private static void parseMultipart(Req r, byte[] body, byte[] delimiter) {
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int partStart = start + delimiter.length + 2; // skip CRLF (or "--" at the end)
            int next = indexOf(body, delimiter, partStart);
            if (next < 0) {
                break;
            }
            int split = indexOf(body, headerEnd, partStart);
            if (split > 0 && split < next) {
                String headers = new String(body, partStart, split - partStart, StandardCharsets.UTF_8);
                byte[] content = java.util.Arrays.copyOfRange(body, split + 4, next - 2);
                String name = attribute(headers, "name");
                String fileName = attribute(headers, "filename");
                if (fileName != null) {
                    r.files.put(name, content);
                    r.fileNames.put(name, fileName);
                } else if (name != null) {
                    r.params.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            start = next;
        }
    }

    private static String attribute(String headers, String key) {
        String marker = " " + key + "=\"";
        int at = headers.indexOf(marker);
        if (at < 0) {
            marker = ";" + key + "=\"";
            at = headers.indexOf(marker);
        }
        if (at < 0) {
            return null;
        }
        int from = at + marker.length();
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] png(Color color) throws IOException {
        BufferedImage image = new BufferedImage(320, 160, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- helpers for the actions

    /** Registers an action that needs the driver of the `token` param (status style). */
    void token(String name, DriverAction action) {
        actions.put(name, r -> {
            JSONObject d = r.p("token").isEmpty() ? null : find(drivers, "token", r.p("token"));
            return d == null ? Accounts.status("0", TIMEOUT) : action.run(r, d);
        });
    }

    /** Registers an action that needs the driver of the `;jsessionid=` session (ret style). */
    void session(String name, boolean quiz, DriverAction action) {
        actions.put(name, r -> {
            JSONObject d = r.session.isEmpty() ? null : find(drivers, "sessionId", r.session);
            boolean otherAccount = d != null && !r.p("accountId").isEmpty() && !r.p("accountId").equals(d.getString("id"));
            if (d == null || otherAccount || (!quiz && !d.optBoolean("passed"))) {
                return Accounts.ret(2, TIMEOUT);
            }
            return action.run(r, d);
        });
    }

    static JSONObject find(JSONArray array, String key, String value) {
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            if (o != null && value != null && value.equals(o.optString(key))) {
                return o;
            }
        }
        return null;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String money(double value) {
        return String.format(java.util.Locale.US, "%.2f", value);
    }

    /** A positive amount, or -1 when the text is no positive number. */
    static double amount(String text) {
        try {
            double v = Double.parseDouble(text);
            return v > 0 && !Double.isInfinite(v) ? v : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    String hex(int length) {
        StringBuilder sb = new StringBuilder();
        while (sb.length() < length) {
            sb.append(Integer.toHexString(random.nextInt(16)).toUpperCase());
        }
        return sb.toString();
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static byte[] json(JSONObject o) {
        return o.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static String readSeed() throws IOException {
        InputStream in = Backend.class.getResourceAsStream("/backend/seed.json");
        if (in == null) {
            throw new IOException("/backend/seed.json not on the class path");
        }
        try {
            return new String(readAll(in), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }
}
