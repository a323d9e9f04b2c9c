package com.obdaro.paywall.meter;

/** From the provider config: "policy": {"limit": 5, "periodDays": 30}. */
public class MeterPolicy {
    private int limit;
    private int periodDays = 30;

    /** New items allowed per period. */
    public int getLimit() {
        return limit;
    }

    public int getPeriodDays() {
        return periodDays;
    }
}
