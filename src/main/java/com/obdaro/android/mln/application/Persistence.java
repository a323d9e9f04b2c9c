/*
 * Reads and writes app settings in the given SharedPreferences under fixed keys, with one static
 * getter or setter per setting. Getters fall back to a default when a key is absent. Setters
 * commit with apply, so the disk write is asynchronous, but later reads through the same
 * preferences already see the new value.
 */
package com.obdaro.android.mln.application;

import android.content.SharedPreferences;

public final class Persistence {
    private static final String SERVER_URL = "server_url";
    private static final String ARTICLE_FONT_SIZE = "article_font_size_index";
    private static final String SHOW_HIDDEN_CONTENT = "show_hidden_content";
    private static final String USER_SAMPLING_VALUE = "user_sampling_value";
    private static final String HAS_SHOWN_CCPA = "has_shown_ccpa";
    private static final String HAS_SHOWN_ONBOARDING = "has_shown_onboarding";

    private Persistence() {
    }

    public static String getServerUrl(SharedPreferences prefs) {
        // Null until a URL has been stored, and NetworkService.getBaseUrl passes that null on
        // unchanged.
        return prefs.getString(SERVER_URL, null);
    }

    public static void setServerUrl(SharedPreferences prefs, String url) {
        prefs.edit().putString(SERVER_URL, url).apply();
    }

    public static int getArticleFontSizeIndex(SharedPreferences prefs) {
        // Index 2 when unset, which is the middle of the 0..4 range the font size dialog offers.
        return prefs.getInt(ARTICLE_FONT_SIZE, 2);
    }

    public static void setArticleFontSizeIndex(SharedPreferences prefs, int index) {
        prefs.edit().putInt(ARTICLE_FONT_SIZE, index).apply();
    }

    public static boolean shouldShowHiddenContent(SharedPreferences prefs) {
        return prefs.getBoolean(SHOW_HIDDEN_CONTENT, false);
    }

    /** A per-install value in 0..99, created on first read. */
    public static int getUserSamplingValue(SharedPreferences prefs) {
        // Math.random is in [0, 1), so the cast floors the result to 0..99; for example, 0.537
        // gives 53. Once written, the stored value is what every later read returns.
        if (!prefs.contains(USER_SAMPLING_VALUE)) {
            prefs.edit().putInt(USER_SAMPLING_VALUE, (int) (Math.random() * 100)).apply();
        }
        return prefs.getInt(USER_SAMPLING_VALUE, 0);
    }

    public static boolean hasShownCcpa(SharedPreferences prefs) {
        return prefs.getBoolean(HAS_SHOWN_CCPA, false);
    }

    public static boolean hasShownOnboarding(SharedPreferences prefs) {
        return prefs.getBoolean(HAS_SHOWN_ONBOARDING, false);
    }

    public static void setHasShownOnboarding(SharedPreferences prefs, boolean shown) {
        prefs.edit().putBoolean(HAS_SHOWN_ONBOARDING, shown).apply();
    }
}
