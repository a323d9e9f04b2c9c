/*
 * Stand-in for the push registration server: POST <server>/push/register with
 * {"device", "enabled", "topics", "channels"} keeps that device's registration (the latest wins);
 * GET answers all registrations kept, by device.
 */
package stubs.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PushHandler implements HttpHandler {
    private final Map<String, JsonObject> registrations = new ConcurrentHashMap<>();

    public Map<String, JsonObject> getRegistrations() {
        return registrations;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        JsonObject answer = new JsonObject();
        if ("POST".equals(exchange.getRequestMethod())) {
            JsonObject body = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
            registrations.put(body.get("device").getAsString(), body);
            answer.addProperty("status", "ok");
        } else {
            registrations.forEach(answer::add);
        }
        StubServer.respond(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }
}
