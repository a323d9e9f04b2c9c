/*
 * Holds the settings for the mg2 paywall: connection data, meter policy and optional reader-app
 * settings. It is built either through its Builder or by the PaywallConfig adapter from JSON. The
 * protected service field records which of the two mg2 service strings applies, and
 * createAuthService turns that into the useAuth0 flag it passes to a new Mg2Service.
 */
package com.obdaro.paywall.support.mg2;

import com.obdaro.paywall.AuthenticationService;
import com.obdaro.paywall.PaywallConfig;
import com.obdaro.paywall.meter.MeterPolicy;

import java.io.File;

import okhttp3.OkHttpClient;

import org.threeten.bp.Clock;

public class Mg2Config extends PaywallConfig {

    public static final String SERVICE_NAME = "mg2";
    public static final String AUTH_SERVICE_NAME = "subscribeauth0";

    private Mg2Config(final Builder builder) {
        this.data = builder.data;
        this.policy = builder.policy;
        this.readerApp = builder.readerApp;
        // With useAuth0 true the field holds "subscribeauth0", otherwise "mg2"; the Builder leaves
        // useAuth0 false unless it is set.
        this.service = (builder.useAuth0) ? AUTH_SERVICE_NAME : SERVICE_NAME;
    }

    public MeterPolicy policy;
    private ConfigData data;
    private final ReaderAppConfig readerApp;

    @Override
    public MeterPolicy getPolicy() {
        return policy;
    }

    public ConfigData getData() {
        return data;
    }

    @Override
    public AuthenticationService createAuthService(
            final File file,
            final Clock clock,
            final OkHttpClient network
    ) {
        // Passes true for useAuth0 only when the stored service string equals "subscribeauth0",
        // whether that string came from the Builder or from JSON.
        return new Mg2Service(
                data,
                file,
                clock,
                network,
                AUTH_SERVICE_NAME.equals(service),
                readerApp
        );
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public String getService() {
        // Reports "mg2" for both modes, so callers cannot tell the two modes apart through this
        // method; only the protected field keeps the difference.
        return SERVICE_NAME;
    }

    public static final class Builder {
        private ConfigData data;
        private MeterPolicy policy;
        private boolean useAuth0;
        private ReaderAppConfig readerApp;

        private Builder() {
        }

        public Builder useAuth0(final boolean useAuth0) {
            this.useAuth0 = useAuth0;
            return this;
        }

        public Builder data(final ConfigData data) {
            this.data = data;
            return this;
        }

        public Builder policy(final MeterPolicy policy) {
            this.policy = policy;
            return this;
        }


        public Builder readerApp(final ReaderAppConfig readerApp) {
            this.readerApp = readerApp;
            return this;
        }

        public Mg2Config build() {
            return new Mg2Config(this);
        }
    }
}
