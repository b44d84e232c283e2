package com.camera.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import java.io.File;

/**
 *@描述：摄像头缩略图，缓存在 FileHelper.CACHE_PATH 下，文件名为摄像头ID
 */
public class ImageLoader {

    private static ImageLoader instance;

    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    public static String getCachePath(String devID) {
        return FileHelper.CACHE_PATH + devID + ".jpg";
    }

    /**
     * Shows the camera's cached snapshot as the view's background; false, with the view left as
     * it is, when none is cached.
     */
    public boolean loadImage(String devID, View view) {
        String path = getCachePath(devID);
        if (!new File(path).exists()) {
            return false;
        }
        Bitmap bitmap = FileHelper.decodeImage(path);
        if (bitmap == null) {
            return false;
        }
        view.setBackground(new BitmapDrawable(view.getResources(), bitmap));
        return true;
    }
}
