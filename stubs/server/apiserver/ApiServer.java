/*
 * Stands in for the app's own API server, which can't be had here: a small working replacement
 * written from the client's code (ru.weltetor.api.Request), on the JDK's HTTP server, with its
 * state in memory. Actions answer at /api/v1/ACTION.html with {"status", "code", "message",
 * "answer"}. The question bank is a file in data.json's form, loaded at start; an item with a
 * "timestamp" of its own counts as changed at that time. Pictures are served from a folder by a
 * plain socket responder, since the JDK's server would rename the "ETag" header that the client
 * looks up by that exact name.
 *
 * Start: java apiserver.ApiServer PORT BANK.json [PICTURES_DIR]
 */
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * handle merges the query and the form body into one argument map, decoding the body's percent
 * escapes in the charset its Content-Type names, else UTF-8; answer then routes the HTTP method
 * plus the action under one lock. Every reply goes out as HTTP 200 with its real status inside the
 * JSON, and any exception while building it becomes status 500. The picture responder listens on a
 * second port picked by the system, and data writes that port into each question's qpic link.
 */
public class ApiServer {
    static class User {
        String name, email, password;
        final String token = UUID.randomUUID().toString();
        long clearTimestamp;
        final Map<Integer, JSONObject> answers = new TreeMap<>();
        final Map<Integer, JSONObject> pauses = new TreeMap<>();
    }

    final Map<String, User> usersByEmail = new ConcurrentHashMap<>();
    final Map<String, User> usersByToken = new ConcurrentHashMap<>();
    final Map<String, User> usersBySocialId = new ConcurrentHashMap<>();
    final Map<String, String> pushTokens = new ConcurrentHashMap<>();
    final JSONObject bank;
    final File pictures;
    final HttpServer server;
    final ServerSocket pictureSocket;

    public ApiServer(int port, File bankFile, File picturesDir) throws IOException, JSONException {
        bank = new JSONObject(new String(Files.readAllBytes(bankFile.toPath()), StandardCharsets.UTF_8));
        pictures = picturesDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/v1/", this::handle);
        server.start();
        pictureSocket = new ServerSocket(0, 50, server.getAddress().getAddress());
        Thread pictureThread = new Thread(this::servePictures, "pictures");
        pictureThread.setDaemon(true);
        pictureThread.start();
    }

    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() throws IOException {
        server.stop(0);
        pictureSocket.close();
    }

    public static void main(String[] args) throws Exception {
        File bank = new File(args[1]);
        File pictures = args.length > 2 ? new File(args[2]) : new File(bank.getParentFile(), "images/tickets");
        System.out.println("API server at " + new ApiServer(Integer.parseInt(args[0]), bank, pictures).address());
    }

    void handle(HttpExchange exchange) throws IOException {
        String response;
        try {
            Map<String, String> args = parse(exchange.getRequestURI().getRawQuery(), StandardCharsets.UTF_8);
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            String charset = type.contains("charset=") ? type.substring(type.indexOf("charset=") + 8).trim() : "UTF-8";
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            args.putAll(parse(body, java.nio.charset.Charset.forName(charset)));
            String path = exchange.getRequestURI().getPath();
            String action = path.substring("/api/v1/".length(), path.length() - ".html".length());
            response = answer(exchange.getRequestMethod() + " " + action, args).toString();
        } catch (Exception e) {
            response = "{\"status\":500,\"message\":" + JSONObject.quote("Ошибка сервера: " + e) + "}";
        }
        byte[] bytes = response.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static Map<String, String> parse(String encoded, java.nio.charset.Charset charset) {
        Map<String, String> args = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                args.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), charset),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), charset));
            }
        }
        return args;
    }

    static JSONObject error(int status, String message) throws JSONException {
        return new JSONObject().put("status", status).put("message", message);
    }

    static JSONObject ok(Object answer) throws JSONException {
        return new JSONObject().put("status", 200).put("answer", answer);
    }

    synchronized JSONObject answer(String request, Map<String, String> args) throws Exception {
        switch (request) {
            case "POST users": return register(args);
            case "POST auth": return auth(args);
            case "PUT pdd/statistics": return statistics(args);
            case "POST pushtoken": return pushToken(args);
            case "GET data": return data(args);
            default: return error(404, "Неизвестный запрос: " + request);
        }
    }

    JSONObject register(Map<String, String> args) throws JSONException {
        String email = args.getOrDefault("email", "").toLowerCase();
        if (email.isEmpty() || args.getOrDefault("password", "").isEmpty()) {
            return error(400, "Укажите email и пароль");
        }
        if (usersByEmail.containsKey(email)) {
            return error(400, "Пользователь с таким email уже зарегистрирован");
        }
        return ok(newUser(args.get("name"), email, args.get("password")).token);
    }

    User newUser(String name, String email, String password) {
        User user = new User();
        user.name = name;
        user.email = email;
        user.password = password;
        usersByEmail.put(email, user);
        usersByToken.put(user.token, user);
        return user;
    }

    JSONObject auth(Map<String, String> args) throws JSONException {
        String email = args.getOrDefault("email", "").toLowerCase();
        String provider = args.get("provider");
        if (provider == null) {
            User user = usersByEmail.get(email);
            if (user == null || !user.password.equals(args.get("password"))) {
                return error(401, "Неверный email или пароль");
            }
            return ok(user.token);
        }
        String socialId = provider + ":" + args.get("uid");
        if (args.get("uid") == null || args.get("token") == null) {
            return error(400, "Нет данных входа через " + provider);
        }
        User user = usersBySocialId.get(socialId);
        if (user == null) {
            if (email.isEmpty()) {
                return new JSONObject().put("status", 400).put("code", 1);
            }
            user = usersByEmail.get(email);
            if (user == null) {
                user = newUser(email, email, UUID.randomUUID().toString());
            }
            usersBySocialId.put(socialId, user);
        }
        return ok(user.token);
    }

    JSONObject statistics(Map<String, String> args) throws JSONException {
        User user = usersByToken.get(args.getOrDefault("cg_token", ""));
        if (user == null) {
            return error(401, "Требуется авторизация");
        }
        user.clearTimestamp = Math.max(user.clearTimestamp, Long.parseLong(args.getOrDefault("clear_timestamp", "0")));
        dropOlder(user.answers, user.clearTimestamp);
        dropOlder(user.pauses, user.clearTimestamp);

        Map<Integer, JSONObject> clientAnswers = merge(user.answers, new JSONArray(args.getOrDefault("answers", "[]")), "questionId", user.clearTimestamp);
        Map<Integer, JSONObject> clientPauses = merge(user.pauses, new JSONArray(args.getOrDefault("pauses", "[]")), "id", user.clearTimestamp);
        return ok(new JSONObject()
                .put("changes", newer(user.answers, clientAnswers))
                .put("pauses", newer(user.pauses, clientPauses))
                .put("clear_timestamp", user.clearTimestamp));
    }

    static void dropOlder(Map<Integer, JSONObject> items, long clearTimestamp) {
        items.values().removeIf(item -> item.optLong("timestamp") < clearTimestamp);
    }

    /** Keeps the client's items that are newer than the kept ones; gives the client's items by key. */
    static Map<Integer, JSONObject> merge(Map<Integer, JSONObject> kept, JSONArray sent, String key, long clearTimestamp) {
        Map<Integer, JSONObject> client = new HashMap<>();
        for (int i = 0; i < sent.length(); i++) {
            JSONObject item = sent.optJSONObject(i);
            int id = item.optInt(key, -1);
            client.put(id, item);
            JSONObject old = kept.get(id);
            if (item.optLong("timestamp") >= clearTimestamp && (old == null || old.optLong("timestamp") < item.optLong("timestamp"))) {
                kept.put(id, item);
            }
        }
        return client;
    }

    /** The kept items that the client lacks or holds older. */
    static JSONArray newer(Map<Integer, JSONObject> kept, Map<Integer, JSONObject> client) {
        JSONArray result = new JSONArray();
        for (Map.Entry<Integer, JSONObject> entry : kept.entrySet()) {
            JSONObject theirs = client.get(entry.getKey());
            if (theirs == null || theirs.optLong("timestamp") < entry.getValue().optLong("timestamp")) {
                result.put(entry.getValue());
            }
        }
        return result;
    }

    JSONObject pushToken(Map<String, String> args) throws JSONException {
        String pushToken = args.getOrDefault("pushtoken", "");
        if (pushToken.isEmpty()) {
            return error(400, "Нет push-токена");
        }
        pushTokens.put(pushToken, args.getOrDefault("cg_token", ""));
        return ok("");
    }

    /** The user token that a push id was last sent with ("" without one), or null. */
    public String pushTokenOwner(String pushToken) {
        return pushTokens.get(pushToken);
    }

    JSONObject data(Map<String, String> args) throws JSONException {
        long since = Long.parseLong(args.getOrDefault("timestamp", "0"));
        JSONArray questions = new JSONArray();
        JSONArray all = bank.optJSONArray("questions");
        for (int i = 0; i < all.length(); i++) {
            JSONObject question = all.optJSONObject(i);
            if (question.optLong("timestamp") > since) {
                question = new JSONObject(question.toString());
                if (!question.optString("qpic").isEmpty()) {
                    question.put("qpic", "http://127.0.0.1:" + pictureSocket.getLocalPort() + "/pictures/" + question.optString("qpic"));
                }
                questions.put(question);
            }
        }
        JSONArray themes = bank.optJSONArray("themes");
        boolean themesChanged = false;
        for (int i = 0; i < themes.length(); i++) {
            themesChanged |= themes.optJSONObject(i).optLong("timestamp") > since;
        }
        return ok(new JSONObject().put("timestamp", bank.optLong("timestamp"))
                .put("questions", questions)
                .put("themes", themesChanged ? themes : new JSONArray()));
    }

    void servePictures() {
        while (!pictureSocket.isClosed()) {
            try (Socket socket = pictureSocket.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
                String[] requestLine = in.readLine().split(" ");
                while (!in.readLine().isEmpty()) {
                    // headers are not needed
                }
                String name = new File(URI.create(requestLine[1]).getPath()).getName();
                File file = new File(pictures, name);
                OutputStream out = socket.getOutputStream();
                if (!file.isFile()) {
                    out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    continue;
                }
                byte[] picture = Files.readAllBytes(file.toPath());
                StringBuilder etag = new StringBuilder();
                for (byte b : MessageDigest.getInstance("MD5").digest(picture)) {
                    etag.append(String.format("%02x", b));
                }
                out.write(("HTTP/1.1 200 OK\r\nETag: \"" + etag + "\"\r\nContent-Type: image/jpeg\r\nContent-Length: "
                        + picture.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                if (requestLine[0].equals("GET")) {
                    out.write(picture);
                }
            } catch (Exception e) {
                // a broken request ends its connection only
            }
        }
    }
}
