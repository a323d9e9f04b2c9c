/*
 * An immutable pair: the result of a content request, naming what decided it, and the meter status
 * at that time.
 */
package com.obdaro.paywall;

import com.obdaro.paywall.meter.MeterStatus;

public class PaywallResponse {
    public enum Result { ALLOWED, ALLOWED_BY_METER, DENIED_BY_METER, ALLOWED_BY_AUTHORIZATION }

    private final Result requestResult;
    private final MeterStatus meterStatus;

    public PaywallResponse(Result requestResult, MeterStatus meterStatus) {
        this.requestResult = requestResult;
        this.meterStatus = meterStatus;
    }

    public Result getRequestResult() {
        return requestResult;
    }

    public MeterStatus getMeterStatus() {
        return meterStatus;
    }
}
