/*
 * Stand-in for the app's backend and the servers it reports to, which can't be reached here: a
 * small HTTP server on 127.0.0.1:18089 (the address in assets/config.properties and MyConstant),
 * on the JDK's com.sun.net.httpserver. It keeps what it is sent and answers each call in the form
 * the app's client for it parses. Tests and the start run it.
 */
package backend;

import com.rallerex.zeus.api.DefaultZeusClient;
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
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class BackendServer {

    public static final int PORT = 18089;

    private static BackendServer running;

    private final HttpServer server;
    private final Map<String, String> appSecrets = new ConcurrentHashMap<>();
    /** app-store start/quit reports, as received */
    public final List<Map<String, String>> reports = new CopyOnWriteArrayList<>();
    /** every upload call: its path and form fields; the files go to the store */
    public final List<Call> calls = new CopyOnWriteArrayList<>();
    /** stored files by file id */
    private final Path store;
    private volatile String latestVersion;
    private volatile boolean forced;

    /** one call to an upload endpoint */
    public static class Call {
        public final String path;
        public final Map<String, String> fields;
        /** file ids of the files sent, in order */
        public final List<String> files = new ArrayList<>();

        Call(String path, Map<String, String> fields) {
            this.path = path;
            this.fields = fields;
        }
    }

    /** the running server, started on first use */
    public static synchronized BackendServer start() throws IOException {
        if (running == null) {
            running = new BackendServer();
        }
        return running;
    }

    private BackendServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        store = Files.createTempDirectory("backend-store");
        server.createContext("/appstore/report", this::report);
        server.createContext("/ft/upload", this::photoUpload);
        server.createContext("/card/picture", this::cardPicture);
        server.createContext("/ocr/upload", this::ocrUpload);
        server.createContext("/files/upload", this::filesUpload);
        server.createContext("/files/get", this::download);
        server.createContext("/video/submit", this::video);
        server.createContext("/jpush/alias", this::alias);
        server.createContext("/update/version", this::version);
        server.start();
    }

    /** the app store knows this app key with this secret */
    public void addApp(String appKey, String secret) {
        appSecrets.put(appKey, secret);
    }

    private void report(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(exchange);
        String secret = appSecrets.get(form.get("app_key"));
        String reply;
        if (secret == null) {
            reply = "{\"success\":false,\"code\":\"401\",\"msg\":\"unknown app_key\"}";
        } else if (!DefaultZeusClient.sign(form, secret).equals(form.get("sign"))) {
            reply = "{\"success\":false,\"code\":\"403\",\"msg\":\"invalid sign\"}";
        } else if (form.get("uuid") == null || form.get("status") == null) {
            reply = "{\"success\":false,\"code\":\"400\",\"msg\":\"missing uuid or status\"}";
        } else {
            reports.add(form);
            reply = "{\"success\":true,\"body\":{\"reportId\":" + reports.size() + "}}";
        }
        send(exchange, 200, reply);
    }

    /** a file the server holds under this id, as if uploaded before */
    public void putFile(String fileId, byte[] content) throws IOException {
        Files.write(store.resolve(fileId), content);
    }

    /** the stored file, or null */
    public byte[] file(String fileId) throws IOException {
        Path path = store.resolve(fileId);
        return Files.isRegularFile(path) ? Files.readAllBytes(path) : null;
    }

    /** the app's new version, whose package is served as app-<version>.apk */
    public void publishApp(String version, byte[] apk, boolean forced) throws IOException {
        putFile("app-" + version + ".apk", apk);
        this.forced = forced;
        latestVersion = version;
    }

    /** FT_UPLOADURL: one photo, answered with its file id and path */
    private void photoUpload(HttpExchange exchange) throws IOException {
        Call call = storeMultipart(exchange);
        if (call.files.isEmpty() || isBlank(call.fields.get("documentNo")) || isBlank(call.fields.get("applicationNumber"))) {
            send(exchange, 400, "{\"msg\":\"file, documentNo and applicationNumber are required\"}");
            return;
        }
        String fileId = call.files.get(0);
        send(exchange, 200, "{\"fileId\":\"" + fileId + "\",\"filePath\":\"/files/" + fileId + "\"}");
    }

    /** UPCARDPICTURE: a base64 picture, answered with its stored path */
    private void cardPicture(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(exchange);
        Call call = new Call("/card/picture", form);
        String img = form.get("img");
        if (img == null || img.isEmpty()) {
            calls.add(call);
            send(exchange, 200, "error");
            return;
        }
        String fileId = "card_" + System.nanoTime() + "_" + form.get("uploadFileName");
        putFile(fileId, Base64.getMimeDecoder().decode(img));
        call.files.add(fileId);
        calls.add(call);
        send(exchange, 200, "/files/" + fileId);
    }

    /** OCR_UPLOADURL: the pictures named in imageMes, answered [name,true|false,...] in order */
    private void ocrUpload(HttpExchange exchange) throws IOException {
        Call call = storeMultipart(exchange);
        StringBuilder reply = new StringBuilder("[");
        try {
            org.json.JSONArray mes = new org.json.JSONArray(call.fields.get("imageMes"));
            for (int i = 0; i < mes.length(); i++) {
                String name = mes.getJSONObject(i).optString("filename");
                boolean received = call.files.stream().anyMatch(f -> f.endsWith("_" + name + ".webp"));
                reply.append(i > 0 ? "," : "").append(name).append(',').append(received);
            }
        } catch (Exception e) {
            send(exchange, 400, "[]");
            return;
        }
        send(exchange, 200, reply.append(']').toString());
    }

    /** UPLOADMULIMAGEFIL_URL and the page's upload address: the files are kept */
    private void filesUpload(HttpExchange exchange) throws IOException {
        Call call = storeMultipart(exchange);
        send(exchange, 200, "{\"success\":true,\"count\":" + call.files.size() + "}");
    }

    /** GETPHOTOURL: a stored file by fileId (the last part of the id names it) */
    private void download(HttpExchange exchange) throws IOException {
        String fileId = null;
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("fileId=")) {
                fileId = URLDecoder.decode(pair.substring(7), "UTF-8");
            }
        }
        byte[] content = fileId == null ? null : file(fileId.substring(fileId.lastIndexOf('/') + 1));
        if (content == null) {
            send(exchange, 404, "not found");
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, content.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(content);
        }
    }

    /** SUBMIT_UPLOAD_FILE: a video as base64 inside requestBodyJson */
    private void video(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(exchange);
        Call call = new Call("/video/submit", form);
        calls.add(call);
        try {
            org.json.JSONObject body = new org.json.JSONObject(form.get("requestBodyJson"));
            String fileId = "video_" + System.nanoTime() + ".mp4";
            putFile(fileId, Base64.getMimeDecoder().decode(body.getString("videoFile")));
            call.files.add(fileId);
            send(exchange, 200, "{\"code\":\"0\",\"fileId\":\"" + fileId + "\"}");
        } catch (Exception e) {
            send(exchange, 200, "{\"code\":\"1\",\"msg\":\"no video\"}");
        }
    }

    /** JPUSH_ALIAS: the alias of an employee's device */
    private void alias(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(exchange);
        calls.add(new Call("/jpush/alias", form));
        boolean ok = form.get("alia") != null && form.get("alia").matches("[0-9a-f]{32}") && form.get("empno") != null;
        send(exchange, 200, "{\"statusCode\":\"" + (ok ? "200" : "400") + "\"}");
    }

    /** the update information of the published version */
    private void version(HttpExchange exchange) throws IOException {
        String version = latestVersion;
        if (version == null) {
            send(exchange, 404, "{}");
            return;
        }
        send(exchange, 200, "{\"version\":\"" + version + "\",\"download_url\":\"http://127.0.0.1:" + PORT
                + "/files/get?fileId=app-" + version + ".apk\",\"pubTime\":\"\",\"patch_memo\":\"新版本 "
                + version + "\",\"flag\":\"1\",\"coerceupdate\":\"" + (forced ? "1" : "0") + "\"}");
    }

    /** a multipart body: fields recorded, files stored under new ids */
    private Call storeMultipart(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = read(exchange.getRequestBody());
        Call call = new Call(exchange.getRequestURI().getPath(), new LinkedHashMap<>());
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) {
            calls.add(call);
            return call;
        }
        String boundary = "--" + type.substring(b + 9).replace("\"", "").split(";")[0].trim();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0) {
                continue;
            }
            String headers = part.substring(0, end);
            String content = part.substring(end + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            String name = attribute(headers, "name");
            String filename = attribute(headers, "filename");
            if (filename != null) {
                String fileId = System.nanoTime() + "_" + filename;
                putFile(fileId, content.getBytes(StandardCharsets.ISO_8859_1));
                call.files.add(fileId);
            } else if (name != null) {
                call.fields.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        calls.add(call);
        return call;
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String attribute(String headers, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? new String(m.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8) : null;
    }

    /** an urlencoded form body */
    static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        String body = new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static void send(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
