/*
 * Adds nothing to OutsideProviderConfig; it only gives this provider a distinct type.
 */
package com.obdaro.paywall.support.iservices;

import com.obdaro.paywall.internal.OutsideProviderConfig;

public class IServicesConfig extends OutsideProviderConfig {
}
