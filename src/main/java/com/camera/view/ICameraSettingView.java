/*
 * Settings-screen callbacks: the camera to edit, and the results of parameter reads and writes by
 * key.
 */
package com.camera.view;

import com.bluenet.camManager.BCamera;

/**
 *@描述：摄像头设置
 */
public interface ICameraSettingView {
    void onShowEditCamInfo(BCamera camera);

    void onGetParamResult(long paramKey, String param);

    void onSetParamResult(long paramKey, int result);
}
