/*
 * A sign-in service of one kind that gives the signed-in user, if any, and signs out.
 */
package com.obdaro.paywall;

import com.google.common.base.Optional;

public interface AuthenticationService {
    enum ProcessType { AUTH0, BASIC }

    ProcessType getType();

    Optional<PaywallUser> getAuthorizedUser();

    void logout();
}
