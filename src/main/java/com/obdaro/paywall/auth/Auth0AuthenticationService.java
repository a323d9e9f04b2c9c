/*
 * A sign-in service that authorizes a user by a subject id rather than a password.
 */
package com.obdaro.paywall.auth;

import com.obdaro.paywall.AuthenticationService;
import com.obdaro.paywall.PaywallAuthorization;

public interface Auth0AuthenticationService extends AuthenticationService {
    PaywallAuthorization authorizeSubject(String subjectId);
}
