/**
 * Stand-in for the sign-in services of the paywall providers with no client in this code (MPP,
 * Piano VX, Press+, Syncronex, TownNews, iServices): a provider with no accounts, every login refused.
 */
package stubs.paywall;

import com.google.common.base.Optional;
import com.obdaro.paywall.PaywallAuthorization;
import com.obdaro.paywall.PaywallUser;
import com.obdaro.paywall.auth.BasicAuthenticationService;
import com.obdaro.paywall.internal.PaywallAuthData;

public class NoAccountService implements BasicAuthenticationService {
    @Override
    public PaywallAuthorization authorize(String username, String password) {
        return PaywallAuthData.newBuilder()
                .status(PaywallAuthorization.Status.UNAUTHORIZED)
                .message("NO ACCOUNT")
                .userOptional(Optional.absent())
                .build();
    }

    @Override
    public ProcessType getType() {
        return ProcessType.BASIC;
    }

    @Override
    public Optional<PaywallUser> getAuthorizedUser() {
        return Optional.absent();
    }

    @Override
    public void logout() {
    }
}
