/*
 * Adds nothing to OutsideProviderConfig; it gives this provider a type of its own.
 */
package com.obdaro.paywall.support.pp;

import com.obdaro.paywall.internal.OutsideProviderConfig;

public class PressPlusConfig extends OutsideProviderConfig {
}
