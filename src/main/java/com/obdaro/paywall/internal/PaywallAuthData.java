/*
 * Holds the result of a paywall authorization check: a status, a message and an optional user,
 * read back through the PaywallAuthorization getters. Builder writes each setter straight into one
 * object, and build() returns that same object. Calling build() twice gives one shared instance,
 * and later setter calls still change it. Any field never set stays null, user included.
 */
package com.obdaro.paywall.internal;

import com.google.common.base.Optional;
import com.obdaro.paywall.PaywallAuthorization;
import com.obdaro.paywall.PaywallUser;

public class PaywallAuthData implements PaywallAuthorization {
    private Status status;
    private String message;
    private Optional<PaywallUser> user;

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public Status getStatus() {
        return status;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public Optional<PaywallUser> getUser() {
        return user;
    }

    public static final class Builder {
        private final PaywallAuthData data = new PaywallAuthData();

        public Builder status(Status status) {
            data.status = status;
            return this;
        }

        public Builder message(String message) {
            data.message = message;
            return this;
        }

        public Builder userOptional(Optional<PaywallUser> user) {
            data.user = user;
            return this;
        }

        public PaywallAuthData build() {
            return data;
        }
    }
}
