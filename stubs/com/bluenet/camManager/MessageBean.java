// Stand-in for the camera SDK's message bean (com.bluenet.camManager): one stored or listed message.
// msgType: 1 picture, 2 local video, 3 alarm, 4 TF-card video, 11 TF-card alarm log entry.
package com.bluenet.camManager;

public class MessageBean {
    private int id;
    private int msgType;
    private String message;
    private long time;
    private String localPath;
    private String deviceName;
    private String did;
    private String date;
    private String tfPath;
    private int videoSize;
    private int videoType;
    private int alarmType;
    private int pos;
    private boolean selected;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getMsgType() { return msgType; }
    public void setMsgType(int msgType) { this.msgType = msgType; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public long getTime() { return time; }
    public void setTime(long time) { this.time = time; }
    public String getLocalPath() { return localPath; }
    public void setLocalPath(String localPath) { this.localPath = localPath; }
    public String getDeviceName() { return deviceName; }
    public void setDeviceName(String deviceName) { this.deviceName = deviceName; }
    public String getDid() { return did; }
    public void setDid(String did) { this.did = did; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public String getTfPath() { return tfPath; }
    public void setTfPath(String tfPath) { this.tfPath = tfPath; }
    public int getVideoSize() { return videoSize; }
    public void setVideoSize(int videoSize) { this.videoSize = videoSize; }
    public int getVideoType() { return videoType; }
    public void setVideoType(int videoType) { this.videoType = videoType; }
    public int getAlarmType() { return alarmType; }
    public void setAlarmType(int alarmType) { this.alarmType = alarmType; }
    public int getPos() { return pos; }
    public void setPos(int pos) { this.pos = pos; }
    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }
}
