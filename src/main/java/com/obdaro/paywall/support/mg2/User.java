/*
 * MG2 user read from the authenticate response: Gson fills result from the "Result" object and
 * fills its fields from the annotated keys. getId reads the registration id from result, so it
 * throws NullPointerException when result was never set. Builder fills one User in place, and each
 * call to result() replaces the whole Result.
 */
package com.obdaro.paywall.support.mg2;

import com.google.gson.annotations.SerializedName;
import com.obdaro.paywall.PaywallUser;

/** The MG2 authenticate response: {"Result": {"IsSuccessful": true, "CustomerRegistrationId": "..."}}. */
public class User extends PaywallUser {
    @SerializedName("Result")
    private Result result;
    /**
     * authToken has no getter here; only setAuthToken and the builder write it.
     */
    private String authToken;

    public static Builder newBuilder() {
        return new Builder();
    }

    public Result getResult() {
        return result;
    }

    @Override
    public String getId() {
        return result.id;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public static class Result {
        @SerializedName("IsSuccessful")
        private boolean success;
        @SerializedName("CustomerRegistrationId")
        private String id;
    }

    public static final class Builder {
        private final User user = new User();

        public Builder authToken(String authToken) {
            user.authToken = authToken;
            return this;
        }

        public Builder result(boolean success, String id) {
            user.result = new Result();
            user.result.success = success;
            user.result.id = id;
            return this;
        }

        public User build() {
            return user;
        }
    }
}
