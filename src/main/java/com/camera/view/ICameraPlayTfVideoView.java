package com.camera.view;

/**
 *@描述：TF卡录像播放
 */
public interface ICameraPlayTfVideoView {
    void hideOnlineStatusView();

    void cameraOnlinePlay(long camHandler, String fileName);

    void cameraOnLineStatusShow(String cameraStatus);

    void loadComplete(int frameNum, int audioNum, int audioBit);

    /**
     * The position reached, in the units of the recording's size.
     */
    void playPos(int pos);
}
