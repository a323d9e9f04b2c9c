/*
 * Adds nothing to OutsideProviderConfig; it only gives this provider a distinct type.
 */
package com.obdaro.paywall.support.syncronex;

import com.obdaro.paywall.internal.OutsideProviderConfig;

public class SyncronexConfig extends OutsideProviderConfig {
}
