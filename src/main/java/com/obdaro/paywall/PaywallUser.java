package com.obdaro.paywall;

/** A signed-in user; authData tells when the sign-in happened. */
public abstract class PaywallUser {
    public AuthData authData;

    public abstract String getId();
}
