/*
 * Stand-in for the app's backend and its file hosts, JDK only: java stubs/ApiServer.java PORT DATA_DIR
 * The app reaches it as its HTTP proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT), so every host the
 * app names lands here. Each answer is computed from what DATA_DIR holds:
 *   GET  /api/my/reminder/common/list     the list in common_reminds.json
 *   POST /api/log/reminder/save           appends the body to operate.log
 *   GET  /apiCommon/basesys/version?about_key=K   version/K.json
 *   GET  /api/reminder/audio?type=T       the URL of the file voice/T.* under http://audio.example/
 *   any other GET                         the file at that path, 404 when there is none
 * An /api call without the token header gets code "401".
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

public class ApiServer {
    private static Path data;

    public static void main(String[] args) throws IOException {
        data = Path.of(args[1]).toAbsolutePath().normalize();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", ApiServer::handle);
        server.start();
        System.out.println("ApiServer on 127.0.0.1:" + args[0] + " serving " + data);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        String token = exchange.getRequestHeaders().getFirst("token");
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " token=" + token);
        try {
            if (!path.startsWith("/api")) {
                Path file = data.resolve(path.substring(1)).normalize();
                send(exchange, file.startsWith(data) && Files.isRegularFile(file) ? Files.readAllBytes(file) : null);
            } else if (token == null || token.isEmpty()) {
                send(exchange, rsp("401", "no token", "null"));
            } else if (path.equals("/api/my/reminder/common/list")) {
                send(exchange, rsp("0", "ok", read("common_reminds.json", "[]")));
            } else if (path.equals("/api/log/reminder/save")) {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                Files.writeString(data.resolve("operate.log"), body + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                System.out.println("  operate " + body);
                send(exchange, rsp("0", "ok", "\"saved\""));
            } else if (path.equals("/apiCommon/basesys/version")) {
                String version = read("version/" + param(query, "about_key") + ".json", null);
                send(exchange, version == null ? rsp("404", "no version", "null") : rsp("0", "ok", version));
            } else if (path.equals("/api/reminder/audio")) {
                String type = param(query, "type");
                File[] voices = data.resolve("voice").toFile().listFiles((dir, name) -> name.startsWith(type + "."));
                send(exchange, voices == null || voices.length == 0 ? rsp("404", "no voice", "null")
                        : rsp("0", "ok", "\"http://audio.example/voice/" + voices[0].getName() + "\""));
            } else {
                send(exchange, rsp("404", "unknown " + path, "null"));
            }
        } catch (RuntimeException e) {
            send(exchange, rsp("500", String.valueOf(e.getMessage()).replace("\"", "'"), "null"));
        }
    }

    private static String param(String query, String name) {
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(name + "=")) return pair.substring(name.length() + 1);
        }
        return "";
    }

    private static String read(String name, String missing) throws IOException {
        Path file = data.resolve(name).normalize();
        return file.startsWith(data) && Files.isRegularFile(file) ? Files.readString(file).trim() : missing;
    }

    private static byte[] rsp(String code, String msg, String dataJson) {
        return ("{\"code\":\"" + code + "\",\"msg\":\"" + msg + "\",\"data\":" + dataJson + "}").getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) exchange.getResponseBody().write(body);
        exchange.close();
    }
}
