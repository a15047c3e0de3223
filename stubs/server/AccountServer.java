/*
 * AccountServer: a stand-in for this bookkeeping app's account server, written for this app.
 * The real server is not available, so this plain version answers the four calls that
 * util/OkHttpUtil makes: getYzm, user_regisCatOrDetail, logonCatOrDetail and uploadDB.
 *
 * It uses only the JDK (com.sun.net.httpserver) and listens on loopback (127.0.0.1) only.
 * All state (issued codes, registered users) lives in memory and is lost on exit. Uploaded
 * database files are written to the folder named by the system property "accountserver.dir",
 * or to a new temporary directory when that property is not set.
 *
 * Start it on its own (Java 11+ single-file launcher), from the project directory:
 *     java stubs/server/AccountServer.java [port]          (default port 8089)
 *     java -Daccountserver.dir=/tmp/uploads stubs/server/AccountServer.java 8089
 * It prints the port it listens on; stop it with Ctrl-C or by killing the process.
 *
 * From a test in the same JVM:
 *     HttpServer server = AccountServer.start(0);            // 0 picks a free port
 *     int port = server.getAddress().getPort();               // base "http://127.0.0.1:" + port + "/"
 *     ...
 *     AccountServer.stop(server);
 *
 * Requests are form posts (application/x-www-form-urlencoded, UTF-8); uploadDB is a
 * multipart/form-data post with the database file part and a "uid" field. Answers are JSON:
 *     getYzm                 {"status":0,"message":"ok","list":[{"yzm":"1234"}]}
 *     user_regisCatOrDetail  status 0 with the new user as list[0]; 4 phone already registered;
 *                            5 wrong code
 *     logonCatOrDetail       status 0 with the user as list[0]; 5 wrong code; 2 phone not
 *                            registered (the app shows 1/2/3 as an error asking to register again)
 *     uploadDB               {"status":0,"message":"ok","list":[{"path":"<uid>_<time>.db"}]};
 *                            status 1 with an empty list when no file (or an empty file) is posted
 * Paths are matched on their last segment, so a base URL with a path prefix works too.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class AccountServer {

    /** Status for a log-in with a phone that was never registered (shown by the app as an error). */
    public static final int STATUS_NOT_REGISTERED = 2;
    public static final int STATUS_OK = 0;
    public static final int STATUS_FAILED = 1;
    public static final int STATUS_PHONE_EXISTS = 4;
    public static final int STATUS_WRONG_CODE = 5;

    private static final int DEFAULT_PORT = 8089;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    /** One registered account, with the fields LoginUserBean.ListBean reads. */
    private static final class User {
        int uId;
        String uNickName;
        String uAccNo;
        String uMobile;
        String uRegTime;
        String uUpdateTime;
        String uPortrait = "";
        int uSourceType;
        int uLoginCount;
        int uIsActive = 1;
        String uToCode;
    }

    private final Map<String, String> codes = new HashMap<>();   // phone -> last issued code
    private final Map<String, User> users = new HashMap<>();     // phone -> account
    private final SecureRandom random = new SecureRandom();
    private final Path uploadDir;
    private int nextUid = 10001;

    private AccountServer(Path uploadDir) {
        this.uploadDir = uploadDir;
    }

    // ------------------------------------------------------------------ start / stop

    /**
     * Starts a new stand-in with fresh in-memory state on 127.0.0.1:port (0 picks a free port)
     * and returns the running server; read the port from getAddress().getPort().
     */
    public static HttpServer start(int port) throws IOException {
        String dir = System.getProperty("accountserver.dir");
        Path uploadDir = (dir == null || dir.isEmpty())
                ? Files.createTempDirectory("accountserver")
                : Files.createDirectories(Paths.get(dir));
        AccountServer state = new AccountServer(uploadDir);
        InetAddress loopback = InetAddress.getByAddress(new byte[] {127, 0, 0, 1});
        HttpServer server = HttpServer.create(new InetSocketAddress(loopback, port), 0);
        server.createContext("/", state::handle);
        server.setExecutor(null); // the server's own dispatcher thread handles every exchange
        server.start();
        return server;
    }

    /** Stops a server returned by {@link #start(int)} straight away. */
    public static void stop(HttpServer server) {
        if (server != null) {
            server.stop(0);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0].trim()) : DEFAULT_PORT;
        HttpServer server = start(port);
        System.out.println("AccountServer listening on http://127.0.0.1:"
                + server.getAddress().getPort() + "/");
        System.out.flush();
    }

    // ------------------------------------------------------------------ dispatch

    private void handle(HttpExchange exchange) throws IOException {
        try {
            byte[] body = readAll(exchange.getRequestBody());
            String path = exchange.getRequestURI().getPath();
            String name = path.substring(path.lastIndexOf('/') + 1);
            String json;
            switch (name) {
                case "getYzm":
                    json = getYzm(formFields(exchange, body));
                    break;
                case "user_regisCatOrDetail":
                    json = register(formFields(exchange, body));
                    break;
                case "logonCatOrDetail":
                    json = logon(formFields(exchange, body));
                    break;
                case "uploadDB":
                    json = uploadDB(exchange, body);
                    break;
                default:
                    send(exchange, 404, "{\"status\":404,\"message\":\"not found\",\"list\":[]}");
                    return;
            }
            send(exchange, 200, json);
        } catch (RuntimeException e) {
            send(exchange, 500, "{\"status\":" + STATUS_FAILED + ",\"message\":"
                    + quote(String.valueOf(e)) + ",\"list\":[]}");
        } finally {
            exchange.close();
        }
    }

    // ------------------------------------------------------------------ calls

    private synchronized String getYzm(Map<String, String> form) {
        String phone = form.getOrDefault("uMobile", "").trim();
        if (phone.isEmpty()) {
            return answer(STATUS_FAILED, "uMobile missing", "");
        }
        String code = String.format(Locale.ROOT, "%04d", random.nextInt(10000));
        codes.put(phone, code);
        return answer(STATUS_OK, "ok", "{\"yzm\":" + quote(code) + "}");
    }

    private synchronized String register(Map<String, String> form) {
        String phone = form.getOrDefault("uMobile", "").trim();
        String code = form.getOrDefault("yzm", "").trim();
        if (phone.isEmpty()) {
            return answer(STATUS_FAILED, "uMobile missing", "");
        }
        if (users.containsKey(phone)) {
            return answer(STATUS_PHONE_EXISTS, "phone already registered", "");
        }
        if (!code.equals(codes.get(phone))) {
            return answer(STATUS_WRONG_CODE, "wrong code", "");
        }
        String now = LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS).format(TIME);
        User user = new User();
        user.uId = nextUid++;
        user.uNickName = "user" + user.uId;
        user.uAccNo = phone;
        user.uMobile = phone;
        user.uRegTime = now;
        user.uUpdateTime = now;
        user.uSourceType = parseInt(form.get("cType"), 0);
        user.uLoginCount = 0;
        String toCode = form.getOrDefault("uTocode", "").trim();
        user.uToCode = toCode.isEmpty() ? "android" : toCode;
        users.put(phone, user);
        return answer(STATUS_OK, "ok", userJson(user));
    }

    private synchronized String logon(Map<String, String> form) {
        String phone = form.getOrDefault("uMobile", "").trim();
        String code = form.getOrDefault("yzm", "").trim();
        User user = users.get(phone);
        if (user == null) {
            return answer(STATUS_NOT_REGISTERED, "phone not registered", "");
        }
        if (!code.equals(codes.get(phone))) {
            return answer(STATUS_WRONG_CODE, "wrong code", "");
        }
        user.uLoginCount++;
        user.uUpdateTime = LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS).format(TIME);
        return answer(STATUS_OK, "ok", userJson(user));
    }

    private String uploadDB(HttpExchange exchange, byte[] body) throws IOException {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = boundaryOf(contentType);
        if (boundary == null) {
            return answer(STATUS_FAILED, "not a multipart upload", "");
        }
        byte[] file = null;
        String uid = "";
        for (Part part : parseMultipart(body, boundary)) {
            if (part.filename != null || "file".equals(part.name)) {
                if (file == null || file.length == 0) {
                    file = part.data;
                }
            } else if ("uid".equals(part.name)) {
                uid = new String(part.data, StandardCharsets.UTF_8).trim();
            }
        }
        if (file == null || file.length == 0) {
            return answer(STATUS_FAILED, "no file", "");
        }
        String safeUid = uid.replaceAll("[^A-Za-z0-9_-]", "");
        if (safeUid.isEmpty()) {
            safeUid = "0";
        }
        Path target;
        synchronized (this) {
            long time = System.currentTimeMillis();
            target = uploadDir.resolve(safeUid + "_" + time + ".db");
            for (int n = 1; Files.exists(target); n++) {
                target = uploadDir.resolve(safeUid + "_" + time + "_" + n + ".db");
            }
            Files.write(target, file);
        }
        return answer(STATUS_OK, "ok", "{\"path\":" + quote(target.getFileName().toString()) + "}");
    }

    // ------------------------------------------------------------------ JSON

    /** {"status":s,"message":m,"list":[item]} or an empty list when item is empty. */
    private static String answer(int status, String message, String item) {
        return "{\"status\":" + status + ",\"message\":" + quote(message)
                + ",\"list\":[" + item + "]}";
    }

    private static String userJson(User u) {
        Map<String, Object> f = new LinkedHashMap<>();
        f.put("uId", u.uId);
        f.put("uNickName", u.uNickName);
        f.put("uAccNo", u.uAccNo);
        f.put("uMobile", u.uMobile);
        f.put("uRegTime", u.uRegTime);
        f.put("uUpdateTime", u.uUpdateTime);
        f.put("uPortrait", u.uPortrait);
        f.put("uSourceType", u.uSourceType);
        f.put("uLoginCount", u.uLoginCount);
        f.put("uIsActive", u.uIsActive);
        f.put("uToCode", u.uToCode);
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, Object> e : f.entrySet()) {
            if (sb.length() > 1) {
                sb.append(',');
            }
            sb.append(quote(e.getKey())).append(':');
            Object v = e.getValue();
            sb.append(v instanceof Number ? v.toString() : quote(String.valueOf(v)));
        }
        return sb.append('}').toString();
    }

    private static String quote(String s) {
        StringBuilder sb = new StringBuilder(s.length() + 2).append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                case '\b': sb.append("\\b"); break;
                case '\f': sb.append("\\f"); break;
                default:
                    if (c < 0x20 || c == '\u2028' || c == '\u2029') {
                        sb.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.append('"').toString();
    }

    // ------------------------------------------------------------------ HTTP helpers

    private static void send(HttpExchange exchange, int code, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Query-string fields plus url-encoded body fields (the body wins), decoded as UTF-8. */
    private static Map<String, String> formFields(HttpExchange exchange, byte[] body) {
        Map<String, String> fields = new HashMap<>();
        parseUrlEncoded(exchange.getRequestURI().getRawQuery(), fields);
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
            String boundary = boundaryOf(contentType);
            if (boundary != null) {
                for (Part part : parseMultipart(body, boundary)) {
                    if (part.name != null && part.filename == null) {
                        fields.put(part.name, new String(part.data, StandardCharsets.UTF_8));
                    }
                }
            }
        } else {
            parseUrlEncoded(new String(body, StandardCharsets.UTF_8), fields);
        }
        return fields;
    }

    private static void parseUrlEncoded(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                        URLDecoder.decode(value, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException badEscape) {
                into.put(key, value);
            }
        }
    }

    private static int parseInt(String s, int fallback) {
        try {
            return s == null ? fallback : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    // ------------------------------------------------------------------ multipart

    private static final class Part {
        String name;
        String filename;
        byte[] data;
    }

    private static String boundaryOf(String contentType) {
        if (contentType == null || !contentType.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
            return null;
        }
        for (String param : contentType.split(";")) {
            String p = param.trim();
            if (p.toLowerCase(Locale.ROOT).startsWith("boundary=")) {
                String b = p.substring("boundary=".length()).trim();
                if (b.length() >= 2 && b.startsWith("\"") && b.endsWith("\"")) {
                    b = b.substring(1, b.length() - 1);
                }
                return b.isEmpty() ? null : b;
            }
        }
        return null;
    }

    /** Splits a multipart body on "--boundary" and reads each part's headers and bytes. */
    private static List<Part> parseMultipart(byte[] body, String boundary) {
        List<Part> parts = new ArrayList<>();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break; // closing delimiter
            }
            // skip the rest of the delimiter line
            int lineEnd = indexOf(body, new byte[] {'\r', '\n'}, start);
            if (lineEnd < 0) {
                break;
            }
            int headersStart = lineEnd + 2;
            int headersEnd = indexOf(body, new byte[] {'\r', '\n', '\r', '\n'}, headersStart);
            int next = indexOf(body, delimiter, headersStart);
            if (next < 0) {
                break;
            }
            int dataStart;
            String headers;
            if (headersEnd >= 0 && headersEnd < next) {
                headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
                dataStart = headersEnd + 4;
            } else if (next == headersStart) {
                headers = "";
                dataStart = headersStart;
            } else {
                // a part with headers and no blank line: treat as headers only
                headers = new String(body, headersStart, Math.max(0, next - headersStart), StandardCharsets.UTF_8);
                dataStart = next;
            }
            int dataEnd = next;
            if (dataEnd - 2 >= dataStart && body[dataEnd - 2] == '\r' && body[dataEnd - 1] == '\n') {
                dataEnd -= 2; // the CRLF before the delimiter belongs to the delimiter
            }
            Part part = new Part();
            for (String header : headers.split("\r\n")) {
                int colon = header.indexOf(':');
                if (colon > 0 && header.substring(0, colon).trim().equalsIgnoreCase("Content-Disposition")) {
                    String value = header.substring(colon + 1);
                    part.name = dispositionParam(value, "name");
                    part.filename = dispositionParam(value, "filename");
                }
            }
            int len = Math.max(0, dataEnd - dataStart);
            part.data = new byte[len];
            System.arraycopy(body, dataStart, part.data, 0, len);
            parts.add(part);
            pos = next;
        }
        return parts;
    }

    /** Reads name="..." (or name=...) from a Content-Disposition value; null when absent. */
    private static String dispositionParam(String value, String key) {
        for (String param : value.split(";")) {
            String p = param.trim();
            int eq = p.indexOf('=');
            if (eq > 0 && p.substring(0, eq).trim().equalsIgnoreCase(key)) {
                String v = p.substring(eq + 1).trim();
                if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) {
                    v = v.substring(1, v.length() - 1);
                }
                return v;
            }
        }
        return null;
    }

    private static int indexOf(byte[] haystack, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= haystack.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (haystack[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
