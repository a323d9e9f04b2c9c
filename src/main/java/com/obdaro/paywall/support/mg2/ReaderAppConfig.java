/*
 * Holds a single flag, which stays false unless it is filled in.
 */
package com.obdaro.paywall.support.mg2;

public class ReaderAppConfig {
    private boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }
}
