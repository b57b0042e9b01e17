/*
 * Stand-in for the servers that the app talks to: a forum (GET /forum, POST /forum/login) and the
 * app's sign-in backend (POST /auth/login). JDK only; it answers from its data (forum.properties).
 * Start: java stubs/server/StandInServer.java [port] [data file]   (8080, stubs/server/forum.properties)
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

public final class StandInServer {
    /** The forum's switches (peopleEnabled, ...) and users (user.NAME.password, .id, .avatarUrl). */
    public final Properties data;
    private final HttpServer server;

    public StandInServer(int port, Properties data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/forum", this::forum);
        server.createContext("/auth/login", this::authLogin);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void forum(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/forum") && exchange.getRequestMethod().equals("GET")) {
            reply(exchange, 200, json("peopleEnabled", data.getProperty("peopleEnabled"),
                    "signUpEnabled", data.getProperty("signUpEnabled"),
                    "searchEnabled", data.getProperty("searchEnabled"),
                    "messagesEnabled", data.getProperty("messagesEnabled"),
                    "conversationsEnabled", data.getProperty("conversationsEnabled")));
        } else if (path.equals("/forum/login") && exchange.getRequestMethod().equals("POST")) {
            Map<String, String> form = form(exchange);
            String user = "user." + form.get("username");
            if (knows(form.get("username"), form.get("password"))) {
                reply(exchange, 200, json("userId", data.getProperty(user + ".id"), "userName", form.get("username"),
                        "avatarUrl", data.getProperty(user + ".avatarUrl")));
            } else {
                reply(exchange, 401, json("error", "wrong username or password"));
            }
        } else {
            reply(exchange, 404, json("error", "not found"));
        }
    }

    /** SUCCESS with a new token for a Google ID token or a user's password; DENIED otherwise. */
    private void authLogin(HttpExchange exchange) throws IOException {
        Map<String, String> form = form(exchange);
        String idToken = form.get("idToken");
        if ("GOOGLE".equals(form.get("provider")) && idToken != null && !idToken.isEmpty()
                || "PASSWORD".equals(form.get("provider")) && knows(form.get("accountName"), form.get("password"))) {
            reply(exchange, 200, json("status", "SUCCESS", "token", UUID.randomUUID().toString()));
        } else {
            reply(exchange, 200, json("status", "DENIED"));
        }
    }

    /** Whether the data holds this user with this password. */
    private boolean knows(String username, String password) {
        String known = data.getProperty("user." + username + ".password");
        return known != null && known.equals(password);
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    /** A JSON object of the name/value pairs; null values are left out. */
    private static String json(String... pairs) {
        StringBuilder json = new StringBuilder("{");
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] != null) {
                json.append(json.length() > 1 ? "," : "").append('"').append(pairs[i]).append("\":\"")
                        .append(pairs[i + 1].replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
            }
        }
        return json.append('}').toString();
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Reads a data file such as stubs/server/forum.properties. */
    public static Properties load(String file) throws IOException {
        Properties data = new Properties();
        try (Reader reader = new FileReader(file)) {
            data.load(reader);
        }
        return data;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        new StandInServer(port, load(args.length > 1 ? args[1] : "stubs/server/forum.properties"));
        System.out.println("Stand-in server on http://127.0.0.1:" + port);
    }
}
