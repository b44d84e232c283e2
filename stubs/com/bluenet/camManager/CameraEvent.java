// Stand-in for the camera SDK's event listener (com.bluenet.camManager): every callback is empty,
// a listener overrides the ones it needs. CameraManager delivers them for every camera.
package com.bluenet.camManager;

public class CameraEvent {
    public void onCameraStatusChangeEvent(long camHandler, int status) {}

    public void onGetParamsEvent(long camHandler, long key, String params) {}

    public void onSetParamsEvent(long camHandler, long key, int result) {}

    public void onAudioDataEvent(long camHandler, byte[] audioData, int size) {}

    public void onCameraSnapShotEvent(long camHandler, byte[] imgBuf, int len) {}

    public void onAlarmEvent(long camHandler, int alarmType, String time, byte[] imgBuf) {}

    public void onAlarmImageEvent(long camHandler, byte[] imgBuf, int len) {}

    public void onRecordFileList(long camHandler, int filecount, String fileName, String strDate, int size) {}

    /** TF-card playback: the recording is loaded (frames, audio packets, audio bits). */
    public void onRecordLoadComplete(long camHandler, int frameNum, int audioNum, int audioBit) {}

    /** TF-card playback: the position reached, in bytes of the recording. */
    public void onRecordPlayPos(long camHandler, int pos) {}

    public void onAlarmLogList(long camHandler, int filecount, String picName, String recordName, String alarmDate, int recordSize, int alarmType) {}
}
