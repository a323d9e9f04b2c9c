/*
 * Hands out one shared Gson instance, created once when the class loads.
 */
package com.obdaro.paywall.internal;

import com.google.gson.Gson;

public final class Utils {
    private static final Gson GSON = new Gson();

    public static Gson gson() {
        return GSON;
    }
}
