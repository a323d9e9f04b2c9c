/*
 * Stand-in for the measurement collector (Google Analytics measurement protocol v1): keeps each
 * hit POSTed to it, its form parameters decoded, so a run can read them.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CollectorHandler implements HttpHandler {
    private final List<Map<String, String>> hits = new ArrayList<>();

    /** The hits received so far, oldest first. */
    public synchronized List<Map<String, String>> getHits() {
        return new ArrayList<>(hits);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> hit = new LinkedHashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                hit.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        synchronized (this) {
            hits.add(hit);
        }
        StubServer.respond(exchange, 200, "image/gif", new byte[0]);
    }
}
