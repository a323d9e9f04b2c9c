/*
 * Holds the time a user was authorized, in milliseconds, as set by createAuthAt.
 */
package com.obdaro.paywall;

public class AuthData {
    private long authorizedAtMs;

    public static AuthData createAuthAt(long ms) {
        AuthData data = new AuthData();
        data.authorizedAtMs = ms;
        return data;
    }

    public long getAuthorizedAtMs() {
        return authorizedAtMs;
    }
}
