package com.obdaro.paywall.internal;

import com.obdaro.paywall.AuthenticationService;
import com.obdaro.paywall.PaywallConfig;
import com.obdaro.paywall.meter.MeterPolicy;

import java.io.File;

import okhttp3.OkHttpClient;

import org.threeten.bp.Clock;

import stubs.paywall.NoAccountService;

/** A provider whose sign-in service has no client in this code: its meter, and a stand-in service. */
public abstract class OutsideProviderConfig extends PaywallConfig {
    private MeterPolicy policy;

    @Override
    public MeterPolicy getPolicy() {
        return policy;
    }

    @Override
    public AuthenticationService createAuthService(File file, Clock clock, OkHttpClient network) {
        return new NoAccountService();
    }
}
