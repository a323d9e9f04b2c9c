/*
 * Stand-in for the weather server's channel search: GET <server>/weather/nearest?lat=..&lon=..
 * answers the channel of <data>/weather/channels.json nearest to that point (404 when none).
 */
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the channels file afresh on each request and ranks channels by squared distance in
 * degrees, with longitude differences shrunk by the cosine of the query latitude; on a tie the
 * earlier channel wins.
 */
public class WeatherHandler implements HttpHandler {
    private final Path channels;

    public WeatherHandler(Path data) {
        channels = data.resolve("weather/channels.json");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        for (String pair : String.valueOf(exchange.getRequestURI().getQuery()).split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? kv[1] : "");
        }
        double lat = Double.parseDouble(query.get("lat"));
        double lon = Double.parseDouble(query.get("lon"));
        double lonScale = Math.cos(Math.toRadians(lat));
        JsonObject nearest = null;
        double best = Double.MAX_VALUE;
        for (JsonElement element : JsonParser.parseString(Files.readString(channels)).getAsJsonArray()) {
            JsonObject channel = element.getAsJsonObject();
            double dLat = channel.get("lat").getAsDouble() - lat;
            double dLon = (channel.get("lon").getAsDouble() - lon) * lonScale;
            double distance = dLat * dLat + dLon * dLon;
            if (distance < best) {
                best = distance;
                nearest = channel;
            }
        }
        byte[] body = nearest == null ? new byte[0] : nearest.toString().getBytes(StandardCharsets.UTF_8);
        StubServer.respond(exchange, nearest == null ? 404 : 200, "application/json", body);
    }
}
