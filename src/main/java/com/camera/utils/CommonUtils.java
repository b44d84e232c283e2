package com.camera.utils;

/**
 *@描述：公共工具
 */
public class CommonUtils {

    /** True when the text is digits only. */
    public static boolean isNumeric(String str) {
        return str != null && str.matches("[0-9]+");
    }

    /** True when the text is letters only. */
    public static boolean isChar(String str) {
        return str != null && str.matches("[a-zA-Z]+");
    }
}
