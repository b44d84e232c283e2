// Stand-in for the camera SDK's camera (com.bluenet.camManager): one saved camera and its session
// with the simulated camera of the same ID (DeviceSimulator). Status: 0 connecting, 1 wrong user or
// password, 2 offline, 100 online.
package com.bluenet.camManager;

public class BCamera {
    public static final int STATUS_CONNECTING = 0;
    public static final int STATUS_USER_PWD_ERROR = 1;
    public static final int STATUS_OFFLINE = 2;
    public static final int STATUS_ONLINE = 100;

    private final CameraManager manager;
    private final CameraBean cameraBean;
    private final long camHandler;
    private volatile int status = STATUS_OFFLINE;
    private String adminUser = "";
    private int zone_arming;
    private long sortTime;
    private boolean playing;
    private boolean doorbellCall;
    private boolean alarm;

    BCamera(CameraManager manager, CameraBean cameraBean, long camHandler) {
        this.manager = manager;
        this.cameraBean = cameraBean;
        this.camHandler = camHandler;
    }

    public CameraBean getCameraBean() { return cameraBean; }
    public long getCamHandler() { return camHandler; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public String getAdminUser() { return adminUser; }
    public int getZone_arming() { return zone_arming; }
    public void setZone_arming(int zone_arming) { this.zone_arming = zone_arming; }
    public long getSortTime() { return sortTime; }
    public void setSortTime(long sortTime) { this.sortTime = sortTime; }
    public boolean isPlaying() { return playing; }
    public void setPlaying(boolean playing) { this.playing = playing; }
    public boolean isDoorbellCall() { return doorbellCall; }
    public void setDoorbellCall(boolean doorbellCall) { this.doorbellCall = doorbellCall; }
    public boolean isAlarm() { return alarm; }
    public void setAlarm(boolean alarm) { this.alarm = alarm; }

    DeviceSimulator.Device device() {
        return status == STATUS_ONLINE ? DeviceSimulator.find(cameraBean.getDevID()) : null;
    }

    /** Opens the session: logs in to the camera with the saved user and password. */
    public void createCamera() {
        connectCamera();
    }

    public void connectCamera() {
        manager.onCameraStatusEvent(camHandler, STATUS_CONNECTING);
        DeviceSimulator.Device d = DeviceSimulator.find(cameraBean.getDevID());
        int result;
        if (d == null) {
            result = STATUS_OFFLINE;
        } else if (d.login(cameraBean.getUsername(), cameraBean.getPassword())) {
            adminUser = d.adminUser();
            result = STATUS_ONLINE;
        } else {
            result = STATUS_USER_PWD_ERROR;
        }
        manager.onCameraStatusEvent(camHandler, result);
    }

    public void destoryCamera() {
        closeStream();
        closeAudio();
        closeTalk();
        status = STATUS_OFFLINE;
    }

    public void closeStream() {
        playing = false;
    }

    public void closeAudio() {
    }

    public void closeTalk() {
    }
}
