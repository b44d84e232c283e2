// Stand-in for the camera SDK's string helper (com.bluenet.util), written from its callers.
package com.bluenet.util;

public class StringUtil {
    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }
}
