/*
 * Drives playback of one recording stored on the camera's TF card. initPresenter looks up the
 * camera, routes its stream to the render, and starts playback only when the camera's status is
 * 100; otherwise it shows the status text. Load-complete and position events for this camera's
 * handle are forwarded to the view. Audio frames are copied into a buffer that an AudioPlayer
 * drains on its own thread while sound is on. onDestory, run from unBindView, stops sound and
 * playback and detaches the render.
 */
package com.camera.presenter;

import com.bluenet.camManager.BCamera;
import com.bluecam.R;
import com.camera.bean.Contants;
import com.camera.component.ShaderRender;
import com.camera.utils.AudioPlayer;
import com.camera.utils.CustomBuffer;
import com.camera.view.ICameraPlayTfVideoView;

/**
 *@描述：TF卡录像播放：从位置播放、暂停、定位，声音
 */
public class CameraPlayTfVideoPresenter extends BasePresenter<ICameraPlayTfVideoView> {

    private BCamera camera;
    private CustomBuffer audioBuffer = new CustomBuffer();
    private AudioPlayer audioPlayer;
    /**
     * Gates onAudioDataEvent: frames that arrive while this is false are dropped, not buffered.
     */
    private boolean isPlayAudio = false;

    public void initPresenter(String camID, ShaderRender render, String fileName) {
        initPresenter(camID, render, fileName, 0);
    }

    /**
     * Plays the recording from pos once the camera is online; otherwise shows its status.
     */
    public void initPresenter(String camID, ShaderRender render, String fileName, int pos) {
        camera = cameraManager.getCamera(camID);
        if (camera == null) {
            // With no such camera the field stays null, so later play and stop calls do nothing.
            return;
        }
        // Set before playback starts, so the first frames already reach the render.
        camera.setStreamCallBack(render);
        if (camera.getStatus() != 100) {
            if (getIView() != null) {
                getIView().cameraOnLineStatusShow(Contants.getOnlineStatusString(camera.getStatus(), context));
            }
        } else {
            if (getIView() != null) {
                getIView().cameraOnLineStatusShow(context.getResources().getString(R.string.camera_load_stream));
                getIView().cameraOnlinePlay(camera.getCamHandler(), fileName);
            }
            playTfRecord(fileName, pos);
        }
    }

    public void playTfRecord(String fileName, int pos) {
        if (camera != null) {
            camera.startPlayRecord(fileName, pos);
        }
    }

    public void playTfPos(String fileName, int pos) {
        playTfRecord(fileName, pos);
    }

    public void stopTfRecord(String fileName) {
        if (camera != null) {
            camera.stopPlayRecord();
        }
    }

    public void setIsPlayAudio(boolean isPlayAudio) {
        this.isPlayAudio = isPlayAudio;
        // Only the first enabling call creates a player; clearing the buffer first drops stale
        // frames from an earlier session.
        if (isPlayAudio && audioPlayer == null) {
            audioBuffer.ClearAll();
            audioPlayer = new AudioPlayer(audioBuffer);
            audioPlayer.AudioPlayStart();
        }
    }

    public void stopPlayAudio() {
        isPlayAudio = false;
        if (audioPlayer != null) {
            audioPlayer.AudioPlayStop();
            audioPlayer = null;
        }
        audioBuffer.ClearAll();
    }

    @Override
    public void onDestory() {
        stopPlayAudio();
        if (camera != null) {
            camera.stopPlayRecord();
            camera.setStreamCallBack(null);
        }
    }

    @Override
    public void onRecordLoadComplete(long camHandler, int frameNum, int audioNum, int audioBit) {
        // Events arrive for every camera the manager holds; the handle check keeps only this
        // camera's events.
        if (camera != null && camHandler == camera.getCamHandler() && getIView() != null) {
            getIView().loadComplete(frameNum, audioNum, audioBit);
        }
    }

    @Override
    public void onRecordPlayPos(long camHandler, int pos) {
        if (camera != null && camHandler == camera.getCamHandler() && getIView() != null) {
            getIView().playPos(pos);
        }
    }

    @Override
    public void onAudioDataEvent(long camHandler, byte[] audioData, int size) {
        if (isPlayAudio && camera != null && camHandler == camera.getCamHandler()) {
            // Only the first size bytes are kept, in a fresh array that the buffer then owns.
            byte[] data = new byte[size];
            System.arraycopy(audioData, 0, data, 0, size);
            audioBuffer.addData(data);
        }
    }
}
