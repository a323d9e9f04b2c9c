/*
 * A sign-in service that authorizes a user by username and password and returns the outcome.
 */
package com.obdaro.paywall.auth;

import com.obdaro.paywall.AuthenticationService;
import com.obdaro.paywall.PaywallAuthorization;

public interface BasicAuthenticationService extends AuthenticationService {
    PaywallAuthorization authorize(String username, String password);
}
