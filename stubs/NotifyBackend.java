package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's notification backend, which can't be had here: answers POST /app/notifications
 * with the items of the data file (lines token|id|title|description, no quotes) for the multipart field
 * login_token, each once. Run: java stubs/NotifyBackend.java PORT DATAFILE
 */
public class NotifyBackend {
    /** The form part login_token: its headers, a blank line, its value. */
    private static final Pattern LOGIN_TOKEN = Pattern.compile("name=\"login_token\".*\r\n(?:.+\r\n)*\r\n(.*)\r\n");
    /** The login tokens received, in order. */
    public final List<String> tokens = new CopyOnWriteArrayList<>();
    private final Map<String, List<String>> pending = new HashMap<>();
    private final HttpServer server;

    public NotifyBackend(int port, Path data) throws IOException {
        for (String line : Files.readAllLines(data)) {
            String[] f = line.split("\\|", 4);
            pending.computeIfAbsent(f[0], k -> new ArrayList<>()).add("{\"id\":" + Integer.parseInt(f[1])
                    + ",\"title\":\"" + f[2] + "\",\"description\":\"" + f[3] + "\"}");
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/app/notifications", this::answer);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        System.out.println("backend stand-in: http://127.0.0.1:"
                + new NotifyBackend(Integer.parseInt(args[0]), Path.of(args[1])).port() + "/app/");
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        Matcher field = LOGIN_TOKEN.matcher(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        List<String> items = null;
        if (exchange.getRequestMethod().equals("POST") && field.find()) {
            tokens.add(field.group(1));
            synchronized (pending) {
                items = pending.replace(field.group(1), new ArrayList<>());
            }
        }
        byte[] json = (items == null ? "{\"success\":false,\"status\":\"error\",\"message\":\"unknown login token\"}"
                : "{\"success\":true,\"status\":\"ok\",\"message\":\"\",\"data\":[" + String.join(",", items) + "]}")
                .getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, json.length);
        exchange.getResponseBody().write(json);
        exchange.close();
    }
}
