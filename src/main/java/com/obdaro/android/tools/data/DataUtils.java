/*
 * Hands out one shared Gson; a Gson instance is safe to reuse across threads.
 */
package com.obdaro.android.tools.data;

import com.google.gson.Gson;

public final class DataUtils {
    private static final Gson GSON = new Gson();

    private DataUtils() {
    }

    public static Gson gson() {
        return GSON;
    }
}
