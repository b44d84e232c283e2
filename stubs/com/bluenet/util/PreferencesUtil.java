// Stand-in for the camera SDK's preference helper (com.bluenet.util): one shared preferences file.
package com.bluenet.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtil {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("bluenet", Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }
}
