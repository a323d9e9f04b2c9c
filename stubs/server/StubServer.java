/*
 * Stand-in for the app's backend (settings, content, homescreen, CCPA and geo-IP documents and the
 * other areas' services). GET of any path serves the file at <data>/<path>, with the token
 * ${server} in text files replaced by this server's base URL; logic handlers are registered in
 * the constructor, one line each.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class StubServer {
    private final HttpServer server;
    private final Path data;
    /** The measurement hits received, for the tests. */
    public final CollectorHandler collector = new CollectorHandler();

    public StubServer(Path data, int port) throws IOException {
        this.data = data.toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serveFile);
        server.createContext("/push/register", new PushHandler());
        server.createContext("/weather/nearest", new WeatherHandler(this.data));
        server.createContext("/collect", collector);
        server.createContext("/mg2/", new Mg2Handler(this.data));
        server.start();
    }

    /** Starts on a free localhost port, serving the files under dataDir (e.g. "stubs/data"). */
    public static StubServer start(String dataDir) throws IOException {
        return new StubServer(Paths.get(dataDir), 0);
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void serveFile(HttpExchange exchange) throws IOException {
        Path file = data.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
        if (!file.startsWith(data) || !Files.isRegularFile(file)) {
            respond(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        String name = file.getFileName().toString();
        String type = name.endsWith(".json") ? "application/json"
                : name.endsWith(".html") ? "text/html"
                : name.endsWith(".xml") ? "text/xml"
                : name.endsWith(".mp4") ? "video/mp4"
                : name.endsWith(".png") ? "image/png" : "application/octet-stream";
        byte[] body = Files.readAllBytes(file);
        if (type.startsWith("text/") || type.equals("application/json")) {
            body = new String(body, StandardCharsets.UTF_8).replace("${server}", getBaseUrl())
                    .getBytes(StandardCharsets.UTF_8);
        }
        respond(exchange, 200, type, body);
    }

    /** Sends a whole response; for the handlers too. */
    public static void respond(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Usage: StubServer [dataDir [port]]; prints the base URL and serves until killed. */
    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer(Paths.get(args.length > 0 ? args[0] : "stubs/data"),
                args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println(server.getBaseUrl());
    }
}
