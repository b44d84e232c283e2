// Stand-in for the camera SDK's file helper (com.bluenet.util), written from its callers.
package com.bluenet.util;

import android.os.Environment;

import java.io.File;

public class FileUtil {
    public static boolean isSDCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isFileExists(String path) {
        return !StringUtil.isEmpty(path) && new File(path).exists();
    }

    public static boolean createOrExistsDir(File dir) {
        return dir != null && (dir.isDirectory() || dir.mkdirs());
    }

    public static boolean deleteFile(String path) {
        return !StringUtil.isEmpty(path) && new File(path).delete();
    }
}
