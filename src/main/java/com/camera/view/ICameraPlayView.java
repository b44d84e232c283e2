/*
 * Callbacks from the live-video presenter to its screen: the loaded camera list, per-slot status
 * and play start, status changes by handle, and the IR-cut and flip settings.
 */
package com.camera.view;

import com.bluenet.camManager.BCamera;

import java.util.List;

/**
 *@描述：实时视频界面
 */
public interface ICameraPlayView {
    void cameraLoadComplete(List<BCamera> cameras);

    /**
     * position 0 is the single view, 1 to 4 the four-view slots.
     */
    void cameraOnLineStatusShow(String msg, int position);

    void hideOnlineStatusView(int position);

    void cameraOnlinePlay(long camHandler, int position);

    void cameraStatusChange(long camHandler, int status);

    void isExistCamera(int position);

    void cameraIRcutComplete(int ircut, int flip);
}
