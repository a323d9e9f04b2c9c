/**
 * Stands in for the MG2 subscriber API. POST .../authenticate checks LoginName/Password against
 * mg2/users.json; POST .../authorize tells whether the CustomerRegistrationId's user has the EntitlementCode.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class Mg2Handler implements HttpHandler {
    private final Path users;

    public Mg2Handler(Path data) {
        users = data.resolve("mg2/users.json");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        JsonObject request = JsonParser.parseReader(
                new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
        boolean authenticate = exchange.getRequestURI().getPath().endsWith("/authenticate");
        JsonObject user = null;
        try (Reader reader = Files.newBufferedReader(users)) {
            for (JsonElement element : JsonParser.parseReader(reader).getAsJsonArray()) {
                JsonObject u = element.getAsJsonObject();
                if (authenticate ? u.get("LoginName").equals(request.get("LoginName"))
                        && u.get("Password").equals(request.get("Password"))
                        : u.get("CustomerRegistrationId").equals(request.get("CustomerRegistrationId"))) {
                    user = u;
                }
            }
        }
        JsonObject result = new JsonObject();
        JsonObject response = new JsonObject();
        if (!authenticate) {
            result.addProperty("IsAuthorized",
                    user != null && user.getAsJsonArray("Entitlements").contains(request.get("EntitlementCode")));
            response.add("Result", result);
        } else if (user != null) {
            result.addProperty("IsSuccessful", true);
            result.add("CustomerRegistrationId", user.get("CustomerRegistrationId"));
            response.add("Result", result);
        } else {
            JsonObject error = new JsonObject();
            error.addProperty("Code", "InvalidLogin");
            error.addProperty("Message", "Login name or password is incorrect");
            JsonArray errors = new JsonArray();
            errors.add(error);
            response.add("Errors", errors);
        }
        StubServer.respond(exchange, 200, "application/json", response.toString().getBytes(StandardCharsets.UTF_8));
    }
}
