// Stand-in for the camera SDK's stream callback (com.bluenet.camManager): receives a camera's
// decoded video frames, YUV 4:2:0 planar (I420).
package com.bluenet.camManager;

public interface StreamCallBack {
    void onStreamFrame(byte[] yuv, int width, int height);
}
