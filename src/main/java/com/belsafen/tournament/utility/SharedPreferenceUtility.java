/*
 * Both methods open the same private file on each call. putString commits with apply, so the disk
 * write happens asynchronously, while later getString calls already see the new value.
 */
package com.belsafen.tournament.utility;

import android.content.Context;

/**
 * Strings kept in the app's private preferences file.
 */
public class SharedPreferenceUtility {

    private static final String PREFERENCES_NAME = "tournament";

    public static void putString(Context context, String key, String value) {
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key, String defaultValue) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getString(key, defaultValue);
    }
}
