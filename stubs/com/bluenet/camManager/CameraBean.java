// Stand-in for the camera SDK's camera bean (com.bluenet.camManager): what the user saved of a camera.
package com.bluenet.camManager;

public class CameraBean {
    private String devID;
    private String devName;
    private String username;
    private String password;
    private int deviceType;

    public CameraBean(String devID, String devName, String username, String password, int deviceType) {
        this.devID = devID;
        this.devName = devName;
        this.username = username;
        this.password = password;
        this.deviceType = deviceType;
    }

    public String getDevID() { return devID; }
    public String getDevName() { return devName; }
    public void setDevName(String devName) { this.devName = devName; }
    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public int getDeviceType() { return deviceType; }
    public void setDeviceType(int deviceType) { this.deviceType = deviceType; }
}
