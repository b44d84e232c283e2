package com.camera.bean;

import android.content.Context;

import com.bluecam.R;

/**
 *@描述：常量，状态文字和类型图标
 */
public class Contants {

    /**
     * 0 connecting, 1 wrong user or password, 100 online; every other status is offline.
     */
    public static String getOnlineStatusString(int status, Context context) {
        int id;
        if (status == 100) {
            id = R.string.camera_status_online;
        } else if (status == 0) {
            id = R.string.camera_status_connecting;
        } else if (status == 1) {
            id = R.string.camera_status_user_pwd_error;
        } else {
            id = R.string.camera_status_offline;
        }
        return context.getResources().getString(id);
    }

    /**
     * 1 doorbell, 3 panoramic camera, every other type the plain camera.
     */
    public static int getCameraType(int deviceType) {
        if (deviceType == 1) {
            return R.mipmap.cam_type_doorbell;
        } else if (deviceType == 3) {
            return R.mipmap.cam_type_qj;
        }
        return R.mipmap.cam_type_ipcam;
    }

    /**
     * 433 devices: 81 remote control, 82 wireless doorbell, every other type a sensor.
     */
    public static int getAlarm433Type(int type) {
        if (type == 81) {
            return R.mipmap.alarm433_type_remote;
        } else if (type == 82) {
            return R.mipmap.alarm433_type_doorbell;
        }
        return R.mipmap.alarm433_type_sensor;
    }

    public static String getAlarm433TypeLable(Context context, int type) {
        int id = type == 81 ? R.string.alarm433_remote : type == 82 ? R.string.alarm433_doorbell : R.string.alarm433_sensor;
        return context.getResources().getString(id);
    }
}
