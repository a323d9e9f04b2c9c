/*
 * Pairs a viewed count with a limit; getRemaining never goes below zero, so 7 viewed against a
 * limit of 5 reports 0.
 */
package com.obdaro.paywall.meter;

public class MeterStatus {
    private final int viewed;
    private final int limit;

    public MeterStatus(int viewed, int limit) {
        this.viewed = viewed;
        this.limit = limit;
    }

    public int getLimit() {
        return limit;
    }

    public int getRemaining() {
        return Math.max(0, limit - viewed);
    }
}
