// Stand-in for the camera SDK's log helper (com.bluenet.util), written from its callers.
package com.bluenet.util;

import android.util.Log;

public class LogUtil {
    public static void printLog(String msg) {
        Log.d("bluenet", String.valueOf(msg));
    }
}
