package com.brirorio.shivaay.activities;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Flags kept in a preferences file of their own; a flag never stored reads false.
 */
public class ProfilePreferences {
    private static final String PREFS = "profile_preferences";

    public static Boolean getBoolean(Context context, String key) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }
}
