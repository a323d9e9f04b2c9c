/*
 * The outcome of a sign-in attempt: a status, a message and possibly the user.
 */
package com.obdaro.paywall;

import com.google.common.base.Optional;

public interface PaywallAuthorization {
    enum Status { AUTHORIZED, UNAUTHORIZED }

    Status getStatus();

    String getMessage();

    Optional<PaywallUser> getUser();
}
