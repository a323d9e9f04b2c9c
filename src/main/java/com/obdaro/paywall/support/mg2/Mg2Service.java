/*
 * Logs mg2 users in over HTTP, checks their entitlement, and keeps the active user in a file
 * through Mg2UserStore. The constructor reloads a stored user that is still inside the login
 * validity window and logs that user out when the entitlement check answers no. The basic path
 * posts the credentials to the authenticate URL, and the subject path builds a user straight from
 * a subject id. Both paths end in the private authorize(User), which grants access only after an
 * explicit yes from the authorize URL and then saves the user as active. getAuthorizedUser and
 * logout read and clear that same store.
 */
package com.obdaro.paywall.support.mg2;

import com.obdaro.paywall.AuthData;
import com.obdaro.paywall.AuthenticationService;
import com.obdaro.paywall.PaywallAuthorization;
import com.obdaro.paywall.PaywallUser;
import com.obdaro.paywall.auth.Auth0AuthenticationService;
import com.obdaro.paywall.auth.BasicAuthenticationService;
import com.obdaro.paywall.internal.PaywallAuthData;
import com.obdaro.paywall.internal.UserStore;
import com.obdaro.paywall.internal.Utils;
import com.google.common.base.Optional;
import com.google.common.io.BaseEncoding;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.threeten.bp.Clock;

public class Mg2Service implements BasicAuthenticationService, Auth0AuthenticationService {

    /**
     * Content type for both JSON POST bodies, the login request and the entitlement request.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private ConfigData configData;
    private final boolean useAuth0;
    private UserStore userStore;
    private Clock clock;
    private final ReaderAppConfig readerAppConfig;
    private OkHttpClient network;

    public Mg2Service(
            final ConfigData configData,
            final File file,
            final Clock clock,
            final OkHttpClient network,
            final boolean useAuth0,
            final ReaderAppConfig readerAppConfig
    ) {
        this.configData = configData;
        userStore = new Mg2UserStore(file);
        this.clock = clock;
        this.network = network;
        this.useAuth0 = useAuth0;
        this.readerAppConfig = readerAppConfig;

        // The store returns a user only within getLoginValidDurationDays of the login, measured
        // against the injected clock.
        final Optional<PaywallUser> activeUserHolder = userStore.getActiveUser(
                clock,
                configData.getLoginValidDurationDays()
        );
        // This runs a blocking network call inside the constructor. A non-200 reply or
        // IsAuthorized false gives FALSE and clears the user, while a failed check gives null and
        // keeps the user logged in.
        if (activeUserHolder.isPresent() &&
                Boolean.FALSE.equals(getUserAuthorization(activeUserHolder.get().getId()))
        ) {
            logout();
        }
    }

    @Override
    public AuthenticationService.ProcessType getType() {
        return (useAuth0) ? AuthenticationService.ProcessType.AUTH0 : AuthenticationService.ProcessType.BASIC;
    }

    public ReaderAppConfig getReaderAppConfig() {
        return readerAppConfig;
    }

    public Boolean isReaderApp() {
        // Returns false when no reader-app config was supplied, so callers get no
        // NullPointerException.
        return readerAppConfig != null && readerAppConfig.isEnabled();
    }

    @Override
    public PaywallAuthorization authorizeSubject(String subjectId) {
        // No credentials are checked on this path. The user gets the token "AUTH0_TOKEN_" plus the
        // subject id, and only the entitlement check in authorize(User) decides the outcome.
        final User paywallUser = User.newBuilder()
                .authToken("AUTH0_TOKEN_" + subjectId)
                .result(true, subjectId)
                .build();
        return authorize(paywallUser);
    }

    //Basic auth only
    @Override
    public PaywallAuthorization authorize(String username, String password) {
        PaywallAuthorization authData;
        try {
            // The token is built before the request, so it is ready to attach to the user object
            // returned by the server.
            String authToken = generateAuthToken(username, password);
            Optional<User> userHolder = authenticateUser(username, password);
            if (userHolder.isPresent()) {
                // The token is set before authorize(User) stores the user, so the saved copy
                // carries it.
                userHolder.get().setAuthToken(authToken);
                authData = authorize(userHolder.get());
            } else {
                authData = PaywallAuthData.newBuilder()
                        .message("AUTHENTICATION FAILED")
                        .userOptional(Optional.<PaywallUser>absent())
                        .status(PaywallAuthorization.Status.UNAUTHORIZED)
                        .build();
            }
        } catch (Exception e) {
            // Any exception, including an IOException from the login request, becomes an
            // UNAUTHORIZED result whose message starts with "Error: ", so this method never
            // throws.
            e.printStackTrace();
            authData = PaywallAuthData.newBuilder()
                    .message("Error: " + e.getMessage())
                    .userOptional(Optional.<PaywallUser>absent())
                    .status(PaywallAuthorization.Status.UNAUTHORIZED)
                    .build();
        }
        return authData;
    }

    private PaywallAuthorization authorize(final User user) {
        PaywallAuthData authData;
        // Only an explicit TRUE authorizes here, so a failed check (null) rejects the login,
        // unlike the constructor, which keeps a stored user on null.
        if (!Boolean.TRUE.equals(getUserAuthorization(user.getId()))) {
            authData = PaywallAuthData.newBuilder()
                    .message("USER UNAUTHORIZED")
                    .status(PaywallAuthorization.Status.UNAUTHORIZED)
                    .userOptional(Optional.<PaywallUser>absent())
                    .build();
        } else {
            // Stamps the login time from the injected clock before saving, so the store can later
            // measure the validity window from it.
            user.authData = AuthData.createAuthAt(clock.millis());
            userStore.setActiveUser(user);
            authData = PaywallAuthData.newBuilder()
                    .message("OK")
                    .userOptional(Optional.<PaywallUser>of(user))
                    .status(PaywallAuthorization.Status.AUTHORIZED)
                    .build();
        }
        return authData;
    }

    private String generateAuthToken(final String username, final String password) {
        // Base64 of "username:password", so "a" and "b" give "a:b", which encodes to "YTpi".
        return BaseEncoding.base64().encode((username + ":" + password).getBytes());
    }

    private Optional<User> authenticateUser(
            final String username,
            final String password
    ) throws IOException {
        final JsonObject json = new JsonObject();
        json.addProperty("LoginName", username);
        json.addProperty("Password", password);
        final String jsonString = json.toString();

        final RequestBody body = RequestBody.create(JSON, jsonString);

        // The Authorization header carries the configured auth token, not the token built from the
        // user's credentials.
        final Request request = new Request.Builder()
                .url(configData.getAuthenticateUrl())
                .header("Authorization", configData.getAuthToken())
                .header("X-SourceSystem", configData.getSourceSystem())
                .header("X-MediaGroupCode", configData.getMediaGroup())
                .header("X-ClientCode", configData.getClientCode())
                .header("X-PaperCode", configData.getPaperCode())
                .post(body)
                .build();

        // try-with-resources closes the response. Only status 200 with a non-null result yields a
        // user, and any other status falls through to absent.
        try (final Response response = network.newCall(request).execute()) {
            final int statusCode = response.code();
            final Gson gson = Utils.gson();
            if (statusCode == 200) {
                final User user = gson.fromJson(response.body().charStream(), User.class);
                if (user.getResult() == null) {
                    return Optional.absent();
                } else {
                    return Optional.of(user);
                }
            }
        }
        return Optional.absent();
    }

    /** Null when the check itself failed, so the answer is unknown. */
    private Boolean getUserAuthorization(final String customerId) {
        // There are three outcomes: TRUE or FALSE from IsAuthorized on status 200, FALSE for any
        // other status, and null when an exception is caught.
        try {
            JsonObject json = new JsonObject();
            json.addProperty("CustomerRegistrationId", customerId);
            json.addProperty("EntitlementCode", configData.getEntitlementCode());
            // The Device value is a fixed string and does not depend on the user.
            json.addProperty("Device", "Android-User-Agent");
            String jsonString = json.toString();

            RequestBody body = RequestBody.create(JSON, jsonString);
            Request request = new Request.Builder()
                    .url(configData.getAuthorizeUrl())
                    .header("Authorization", configData.getAuthToken())
                    .header("X-SourceSystem", configData.getSourceSystem())
                    .header("X-MediaGroupCode", configData.getMediaGroup())
                    .header("X-ClientCode", configData.getClientCode())
                    .header("X-PaperCode", configData.getPaperCode())
                    .post(body)
                    .build();

            try (Response httpResponse = network.newCall(request).execute()) {
                int statusCode = httpResponse.code();
                Gson gson = Utils.gson();
                if (statusCode == 200) {
                    AuthResponse authResponse =
                            gson.fromJson(httpResponse.body().charStream(), AuthResponse.class);
                    // If the body has no Result, getResult returns null and the call throws
                    // NullPointerException, which the catch below turns into null. The primitive
                    // boolean is boxed on return.
                    return authResponse.getResult().getAuthorized();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // Reached only when the response status is not 200.
        return false;
    }

    @Override
    public Optional<PaywallUser> getAuthorizedUser() {
        return userStore.getActiveUser(clock, configData.getLoginValidDurationDays());
    }

    @Override
    public void logout() {
        userStore.removeUser();
    }

    /**
     * Gson maps IsAuthorized into the field, and a missing key leaves it at false.
     */
    public class AuthResult {
        @SerializedName("IsAuthorized")
        private boolean authorized;

        public boolean getAuthorized() {
            return authorized;
        }
    }

    public class AuthError {
        @SerializedName("Code")
        private String code;

        @SerializedName("Message")
        private String message;

        public String getMessage() {
            return message;
        }

        public String getCode() {
            return code;
        }
    }

    /**
     * Maps the Errors and Result keys of the entitlement response; this class reads only Result.
     */
    public class AuthResponse {
        @SerializedName("Errors")
        private List<AuthError> errors;

        @SerializedName("Result")
        private AuthResult result;

        public List<AuthError> getErrors() {
            return errors;
        }

        public AuthResult getResult() {
            return result;
        }
    }

    /**
     * Serializes and parses with the concrete User class, so the file round-trips every User field
     * rather than only those declared on PaywallUser.
     */
    private static class Mg2UserStore extends UserStore {

        public Mg2UserStore(final File file) {
            super(file);
        }

        @Override
        public String convertUserToJson(final PaywallUser paywallUser) {
            return Utils.gson().toJson(paywallUser, User.class);
        }

        @Override
        public PaywallUser convertUserFromJson(final String userStoreString) {
            return Utils.gson().fromJson(userStoreString, User.class);
        }
    }
}
