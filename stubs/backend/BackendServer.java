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

    /** the running server, started on first use */
    public static synchronized BackendServer start() throws IOException {
        if (running == null) {
            running = new BackendServer();
        }
        return running;
    }

    private BackendServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/appstore/report", this::report);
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
