// Stand-in for the camera SDK's camera (com.bluenet.camManager): one saved camera and its session
// with the simulated camera of the same ID (DeviceSimulator). Status: 0 connecting, 1 wrong user or
// password, 2 offline, 100 online. Video and audio come from threads that generate frames and samples.
package com.bluenet.camManager;

import android.graphics.Bitmap;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BCamera {
    public static final int STATUS_CONNECTING = 0;
    public static final int STATUS_USER_PWD_ERROR = 1;
    public static final int STATUS_OFFLINE = 2;
    public static final int STATUS_ONLINE = 100;
    /** Header of a recording: the magic, then width and height, then whole I420 frames. */
    public static final String VIDEO_MAGIC = "BNVIDEO1";

    private final CameraManager manager;
    private final CameraBean cameraBean;
    private final long camHandler;
    private volatile int status = STATUS_OFFLINE;
    private String adminUser = "";
    /** The user this session logged in with. */
    String loginUser;
    private int zone_arming;
    private long sortTime;
    private boolean playing;
    private boolean doorbellCall;
    private boolean alarm;
    private volatile StreamCallBack streamCallBack;
    private volatile Thread streamThread;
    private volatile Thread audioThread;
    private volatile boolean talking;
    private volatile DataOutputStream record;
    private volatile byte[] lastFrame;
    private volatile int frameWidth, frameHeight;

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
    public void setAlarm(boolean alarm) { this.alarm = alarm; }
    public boolean isTalking() { return talking; }

    /** Marks a doorbell call; when one starts the camera sends a snapshot, from its own thread. */
    public void setDoorbellCall(boolean doorbellCall) {
        this.doorbellCall = doorbellCall;
        if (doorbellCall && device() != null) {
            new Thread(() -> {
                byte[] jpeg = snapshotJpeg();
                manager.fire(l -> l.onCameraSnapShotEvent(camHandler, jpeg, jpeg.length));
            }).start();
        }
    }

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
            loginUser = cameraBean.getUsername();
            zone_arming = d.setting(10003).optInt("zone_arming", zone_arming);
            d.sessions.addIfAbsent(this);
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
        DeviceSimulator.Device d = DeviceSimulator.find(cameraBean.getDevID());
        if (d != null) {
            d.sessions.remove(this);
        }
        status = STATUS_OFFLINE;
    }

    void onDeviceAlarm(final int alarmType) {
        alarm = true;
        final String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        final byte[] jpeg = snapshotJpeg();
        manager.fire(l -> l.onAlarmEvent(camHandler, alarmType, time, jpeg));
    }

    // ---- parameters ----

    /** Asks the camera for a parameter; the answer comes as onGetParamsEvent, from the SDK's network thread. */
    public void getCameraParam(int key) {
        getCameraParam(key, "");
    }

    public void getCameraParam(final int key, String params) {
        final DeviceSimulator.Device d = device();
        if (d != null) {
            manager.post(() -> {
                String result = d.get(this, key, params);
                if (result != null) {
                    manager.fire(l -> l.onGetParamsEvent(camHandler, key, result));
                }
            });
        }
    }

    /** Sets a parameter at once; the result comes as onSetParamsEvent, from the SDK's network thread. */
    public void setCameraParam(int key, int value) {
        setCameraParam(key, "{\"value\":" + value + "}");
    }

    public void setCameraParam(final int key, String params) {
        DeviceSimulator.Device d = device();
        if (d != null) {
            final int result = d.set(this, key, params);
            manager.post(() -> manager.fire(l -> l.onSetParamsEvent(camHandler, key, result)));
        }
    }

    // ---- video ----

    public void setStreamCallBack(StreamCallBack callBack) {
        this.streamCallBack = callBack;
    }

    /** Streams generated frames, 10 a second: resolution 0 is 640x360, any other 320x180. */
    public synchronized void playStream(int resolution) {
        closeStream();
        if (device() == null) {
            return;
        }
        final int w = resolution == 0 ? 640 : 320, h = resolution == 0 ? 360 : 180;
        playing = true;
        Thread t = new Thread(() -> {
            int n = 0;
            while (streamThread == Thread.currentThread()) {
                byte[] frame = frame(w, h, n++);
                StreamCallBack cb = streamCallBack;
                if (cb != null) {
                    cb.onStreamFrame(frame, w, h);
                }
                writeRecord(frame);
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "bluenet-stream-" + camHandler);
        t.setDaemon(true);
        streamThread = t;
        t.start();
    }

    public synchronized void closeStream() {
        playing = false;
        Thread t = streamThread;
        streamThread = null;
        if (t != null) {
            t.interrupt();
        }
    }

    /** A moving gradient, tinted by the camera's ID, I420. */
    byte[] frame(int w, int h, int n) {
        byte[] yuv = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                yuv[y * w + x] = (byte) (x + y + n * 4);
            }
        }
        int hash = cameraBean.getDevID().hashCode();
        Arrays.fill(yuv, w * h, w * h * 5 / 4, (byte) (hash & 0xff));
        Arrays.fill(yuv, w * h * 5 / 4, yuv.length, (byte) ((hash >> 8) & 0xff));
        lastFrame = yuv;
        frameWidth = w;
        frameHeight = h;
        return yuv;
    }

    /** Converts an I420 frame to RGB565, two bytes a pixel, little-endian. */
    public void YUV420ToRGB565(byte[] yuv, byte[] rgb565, int width, int height) {
        int frame = width * height;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int Y = yuv[y * width + x] & 0xff;
                int ci = (y / 2) * (width / 2) + x / 2;
                int U = (yuv[frame + ci] & 0xff) - 128;
                int V = (yuv[frame + frame / 4 + ci] & 0xff) - 128;
                int r = clamp(Y + (int) (1.402f * V));
                int g = clamp(Y - (int) (0.344f * U + 0.714f * V));
                int b = clamp(Y + (int) (1.772f * U));
                int p = ((r >> 3) << 11) | ((g >> 2) << 5) | (b >> 3);
                int i = (y * width + x) * 2;
                rgb565[i] = (byte) p;
                rgb565[i + 1] = (byte) (p >> 8);
            }
        }
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : v > 255 ? 255 : v;
    }

    /** The current picture as JPEG bytes: the last streamed frame, or a new one. */
    byte[] snapshotJpeg() {
        byte[] yuv = lastFrame;
        int w = frameWidth, h = frameHeight;
        if (yuv == null) {
            w = 320;
            h = 180;
            yuv = frame(w, h, 0);
        }
        byte[] rgb = new byte[w * h * 2];
        YUV420ToRGB565(yuv, rgb, w, h);
        int[] colors = new int[w * h];
        for (int i = 0; i < colors.length; i++) {
            int p = (rgb[2 * i] & 0xff) | ((rgb[2 * i + 1] & 0xff) << 8);
            colors[i] = 0xff000000 | ((p >> 11) << 19) | (((p >> 5) & 0x3f) << 10) | ((p & 0x1f) << 3);
        }
        Bitmap bitmap = Bitmap.createBitmap(colors, w, h, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** Writes the camera's current picture as a JPEG file. */
    public void takePicture(String path) {
        try {
            FileOutputStream out = new FileOutputStream(path);
            out.write(snapshotJpeg());
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Records the streamed frames to the file (VIDEO_MAGIC, width, height, frames). */
    public synchronized void startRecordVideo(String fileName, int width, int height) {
        stopRecordVideo();
        try {
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(fileName)));
            out.writeBytes(VIDEO_MAGIC);
            int w = frameWidth > 0 ? frameWidth : 320, h = frameHeight > 0 ? frameHeight : 180;
            out.writeInt(w);
            out.writeInt(h);
            record = out;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private synchronized void writeRecord(byte[] frame) {
        if (record != null && frame.length == frameWidth * frameHeight * 3 / 2) {
            try {
                record.write(frame);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public synchronized void stopRecordVideo() {
        if (record != null) {
            try {
                record.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            record = null;
        }
    }

    // ---- audio and talk ----

    /** Sends the camera's sound: 8 kHz 16-bit mono PCM, a tone, 20 ms a packet. */
    public synchronized void openAudio() {
        closeAudio();
        if (device() == null) {
            return;
        }
        Thread t = new Thread(() -> {
            long n = 0;
            while (audioThread == Thread.currentThread()) {
                byte[] pcm = new byte[320];
                for (int i = 0; i < 160; i++, n++) {
                    short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * n / 8000.0));
                    pcm[2 * i] = (byte) s;
                    pcm[2 * i + 1] = (byte) (s >> 8);
                }
                synchronized (this) { // so nothing is sent once closeAudio has returned
                    if (audioThread != Thread.currentThread()) {
                        return;
                    }
                    manager.fire(l -> l.onAudioDataEvent(camHandler, pcm, pcm.length));
                }
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "bluenet-audio-" + camHandler);
        t.setDaemon(true);
        audioThread = t;
        t.start();
    }

    public synchronized void closeAudio() {
        Thread t = audioThread;
        audioThread = null;
        if (t != null) {
            t.interrupt();
        }
    }

    public void openTalk() {
        talking = device() != null;
    }

    public void sendTalkData(byte[] data, int len) {
        DeviceSimulator.Device d = device();
        if (talking && d != null) {
            d.talkBytes += len;
        }
    }

    public void closeTalk() {
        talking = false;
    }

    /** Pan and tilt: the camera keeps the last command. */
    public void controlCamera(int direction) {
        DeviceSimulator.Device d = device();
        if (d != null) {
            d.lastPtz = direction;
        }
    }

    // ---- TF card ----

    private static String tfDate(String name) {
        return name.substring(0, 4) + "-" + name.substring(4, 6) + "-" + name.substring(6, 8) + " "
                + name.substring(9, 11) + ":" + name.substring(11, 13) + ":" + name.substring(13, 15);
    }

    /** Lists the recordings of a day range (one day is asked at a time): one onRecordFileList per file. */
    public void getTfVideoList(int year, int month, int day, int endYear, int endMonth, int endDay) {
        DeviceSimulator.Device d = device();
        if (d == null) {
            return;
        }
        List<File> files = d.recordings(year, month, day);
        manager.post(() -> {
            if (files.isEmpty()) {
                manager.fire(l -> l.onRecordFileList(camHandler, 0, "", "", 0));
            }
            for (File f : files) {
                manager.fire(l -> l.onRecordFileList(camHandler, files.size(), f.getName(), tfDate(f.getName()), (int) f.length()));
            }
        });
    }

    void sendAlarmLog(List<String[]> log) {
        if (log.isEmpty()) {
            manager.fire(l -> l.onAlarmLogList(camHandler, 0, "", "", "", 0, 0));
        }
        for (String[] e : log) {
            String name = e[0];
            int type = Integer.parseInt(name.substring(16, name.lastIndexOf('.')));
            manager.fire(l -> l.onAlarmLogList(camHandler, log.size(), name, e[1], tfDate(name), Integer.parseInt(e[2]), type));
        }
    }

    void sendAlarmImage(File file) {
        if (file != null) {
            byte[] data = readAll(file);
            manager.fire(l -> l.onAlarmImageEvent(camHandler, data, data.length));
        }
    }

    static byte[] readAll(File file) {
        try {
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            byte[] data = new byte[(int) file.length()];
            in.readFully(data);
            in.close();
            return data;
        } catch (IOException e) {
            return new byte[0];
        }
    }

    private volatile Thread downloadThread;
    private volatile int downloadPos;

    /** Copies a TF-card recording to the phone, 16 KiB every 100 ms; getDownloadPos tells how far. */
    public synchronized void downloadFile(String tfName, final String dstFileName) {
        stopDownloadFile();
        DeviceSimulator.Device d = device();
        final File src = d == null ? null : d.tfFile(tfName);
        downloadPos = 0;
        if (src == null) {
            return;
        }
        Thread t = new Thread(() -> {
            try (InputStream in = new FileInputStream(src);
                 OutputStream out = new FileOutputStream(dstFileName)) {
                byte[] buf = new byte[16 * 1024];
                int n;
                while (downloadThread == Thread.currentThread() && (n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                    downloadPos += n;
                    Thread.sleep(100);
                }
            } catch (IOException | InterruptedException e) {
                // stopped, or the card went away: the position stays where it is
            }
        }, "bluenet-download-" + camHandler);
        downloadThread = t;
        t.start();
    }

    public int getDownloadPos() {
        return downloadPos;
    }

    public synchronized void stopDownloadFile() {
        Thread t = downloadThread;
        downloadThread = null;
        if (t != null) {
            t.interrupt();
        }
    }

    private volatile Thread recordPlayThread;

    /**
     * Plays a TF-card recording from a byte position: its frames go to the stream callback, 10 a
     * second, with onRecordPlayPos after each and silence as its sound; onRecordLoadComplete first.
     */
    public synchronized void startPlayRecord(String tfName, final int pos) {
        stopPlayRecord();
        DeviceSimulator.Device d = device();
        final File src = d == null ? null : d.tfFile(tfName);
        if (src == null) {
            return;
        }
        Thread t = new Thread(() -> {
            try (DataInputStream in = new DataInputStream(new FileInputStream(src))) {
                in.skipBytes(VIDEO_MAGIC.length());
                int w = in.readInt(), h = in.readInt(), frameSize = w * h * 3 / 2, header = VIDEO_MAGIC.length() + 8;
                int frames = (int) ((src.length() - header) / frameSize);
                int first = Math.max(0, Math.min(frames, (pos - header) / frameSize));
                in.skipBytes(first * frameSize);
                manager.fire(l -> l.onRecordLoadComplete(camHandler, frames, frames, 16));
                byte[] frame = new byte[frameSize];
                for (int i = first; i < frames && recordPlayThread == Thread.currentThread(); i++) {
                    in.readFully(frame);
                    StreamCallBack cb = streamCallBack;
                    if (cb != null) {
                        cb.onStreamFrame(frame.clone(), w, h);
                    }
                    final int at = header + (i + 1) * frameSize;
                    byte[] pcm = new byte[320];
                    synchronized (this) { // so nothing is reported once stopPlayRecord has returned
                        if (recordPlayThread != Thread.currentThread()) {
                            return;
                        }
                        manager.fire(l -> l.onAudioDataEvent(camHandler, pcm, pcm.length));
                        manager.fire(l -> l.onRecordPlayPos(camHandler, at));
                    }
                    Thread.sleep(100);
                }
            } catch (IOException | InterruptedException e) {
                // stopped
            }
        }, "bluenet-tfplay-" + camHandler);
        recordPlayThread = t;
        t.start();
    }

    public synchronized void stopPlayRecord() {
        Thread t = recordPlayThread;
        recordPlayThread = null;
        if (t != null) {
            t.interrupt();
        }
    }

    static JSONObject json(String params) {
        try {
            return params == null || params.trim().isEmpty() ? new JSONObject() : new JSONObject(params);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }
}
