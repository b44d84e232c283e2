package com.camera.utils;

import java.util.LinkedList;

/**
 * 音频数据缓存
 */
public class CustomBuffer {

    private final LinkedList<byte[]> datas = new LinkedList<byte[]>();

    public synchronized void addData(byte[] data) {
        datas.add(data);
    }

    /**
     * The oldest data, or null when the buffer is empty.
     */
    public synchronized byte[] RemoveData() {
        return datas.poll();
    }

    public synchronized void ClearAll() {
        datas.clear();
    }
}
