/*
 * Requests fine location from the user only when the context does not already hold it; the answer
 * arrives asynchronously in the activity's permission-result callback under request code 1.
 */
package com.camera.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * 权限申请
 */
public class PermissionUtils {

    /**
     * 读取当前 Wi-Fi 名称需要定位权限
     */
    public static void requestWifiServicePermission(Activity activity, Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
    }
}
