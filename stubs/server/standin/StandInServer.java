/*
 * Stand-in for the three servers that the app names, which cannot be had: it serves them on 127.0.0.1 at the
 * ports of their URLs (stubs/hosts points the names here for the test JVM).
 * - activation.example:80 /activation/: a licence server's stand-in, so it refuses every device (answers 0).
 * - update.example:80 /update/: the newest version that it was started with, and where to download it.
 * - feedback.example:8080 /: keeps and prints the POSTed imei and content and answers 200; 400 when either is
 *   missing.
 * Alone: java -cp target/test-classes standin.StandInServer [newest version]
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class StandInServer {
    /** Each feedback received, as its form fields. */
    public final List<Map<String, String>> feedback = new CopyOnWriteArrayList<>();
    private final String newestVersion;
    private HttpServer web;
    private HttpServer feedbackServer;

    public StandInServer(String newestVersion) {
        this.newestVersion = newestVersion;
    }

    public StandInServer start() throws IOException {
        web = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        web.createContext("/activation/", exchange -> answer(exchange, 200, "0"));
        web.createContext("/update/", exchange -> answer(exchange, 200, "{\"version\":\"" + newestVersion
                + "\",\"url\":\"http://update.example/download/touch-" + newestVersion + ".apk\"}"));
        feedbackServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 8080), 0);
        feedbackServer.createContext("/", this::receiveFeedback);
        web.start();
        feedbackServer.start();
        return this;
    }

    public void stop() {
        web.stop(0);
        feedbackServer.stop(0);
    }

    private void receiveFeedback(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : readBody(exchange.getRequestBody()).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
        }
        if (!"POST".equals(exchange.getRequestMethod()) || !form.containsKey("imei") || !form.containsKey("content")) {
            answer(exchange, 400, "imei and content wanted");
            return;
        }
        feedback.add(form);
        System.out.println("feedback from " + form.get("imei") + ": " + form.get("content"));
        answer(exchange, 200, "ok");
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1;) {
            body.write(buffer, 0, n);
        }
        return new String(body.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void answer(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        new StandInServer(args.length > 0 ? args[0] : "1.0").start();
        System.out.println("stand-ins for activation.example:80, update.example:80 and feedback.example:8080 on 127.0.0.1");
    }
}
