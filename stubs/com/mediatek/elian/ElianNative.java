// Stand-in for the smart-connection library (com.mediatek.elian): its native sender cannot be had,
// and nothing is put on the network here. It keeps what a camera in configuration mode would hear:
// the SSID, password and key being sent, while a send runs.
package com.mediatek.elian;

public class ElianNative {
    private static volatile String[] sending;

    public static int GetLibVersion() {
        return 1;
    }

    public static int GetProtoVersion() {
        return 1;
    }

    public static int InitSmartConnection(String target, int sendV1, int sendV4) {
        return 0;
    }

    public static int StartSmartConnection(String ssid, String pwd, String key) {
        sending = new String[]{ssid, pwd, key};
        return 0;
    }

    public static int StopSmartConnection() {
        sending = null;
        return 0;
    }

    /** The SSID, password and key being sent; null when no send runs. */
    public static String[] sending() {
        return sending;
    }
}
