/*
 * Adds nothing to OutsideProviderConfig; it only gives this provider a distinct type.
 */
package com.obdaro.paywall.support.vx;

import com.obdaro.paywall.internal.OutsideProviderConfig;

public class PianoVxConfig extends OutsideProviderConfig {
}
