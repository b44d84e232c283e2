/*
 * Plays a recording stored on the phone. onCreate sets up the renderer and runs play on the shared
 * pool; play checks the header and pushes frames to the renderer about ten times per second. The
 * outcome is shown as status text on the UI thread, and onDestroy clears isPlaying to stop the
 * loop.
 */
package com.camera.activity;

import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.widget.TextView;

import com.bluecam.R;
import com.bluenet.camManager.BCamera;
import com.camera.component.HeaderBar;
import com.camera.component.ShaderRender;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;

/**
 *@描述：播放手机上的录像（摄像头 SDK 的录像格式：头部后为 YUV420 帧，每秒10帧）
 */
public class PlayLocalVideoActivity extends BaseActivity {

    private TextView camera_status_txt;
    private ShaderRender render;
    /**
     * volatile so the pool thread sees the false written by onDestroy.
     */
    private volatile boolean isPlaying;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.play_local_video_screen);
        header_bar = (HeaderBar) findViewById(R.id.header_bar);
        header_bar.setTitleText(getTextString(R.string.msg_local_video_title));
        header_bar.setClickListener(new HeaderBar.OnHeaderBarClickListener() {
            @Override
            public void back() {
                finish();
            }
        });
        camera_status_txt = (TextView) findViewById(R.id.camera_status_txt);
        GLSurfaceView gls_view = (GLSurfaceView) findViewById(R.id.gls_view);
        render = new ShaderRender(gls_view);
        gls_view.setRenderer(render);
        final String path = getIntent().getStringExtra("local_path");
        isPlaying = true;
        poolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                showStatus(play(path) ? R.string.play_local_finish : R.string.play_local_fail);
            }
        });
    }

    /**
     * Plays every frame of the file; false when it is not a recording.
     */
    private boolean play(String path) {
        try (DataInputStream in = new DataInputStream(new FileInputStream(path))) {
            byte[] magic = new byte[BCamera.VIDEO_MAGIC.length()];
            in.readFully(magic);
            // The header must begin with the bytes of BCamera.VIDEO_MAGIC read as ASCII; any other
            // file returns false before anything is drawn.
            if (!BCamera.VIDEO_MAGIC.equals(new String(magic, "US-ASCII"))) {
                return false;
            }
            int w = in.readInt(), h = in.readInt();
            // Width and height are big-endian ints; a YUV420 frame takes w*h*3/2 bytes, so 640x360
            // gives 345600.
            byte[] frame = new byte[w * h * 3 / 2];
            // Stops on a short read at the end of the file or when isPlaying is cleared; both
            // cases still return true.
            while (isPlaying && in.read(frame) == frame.length) {
                // A clone is handed over so the next read into frame does not overwrite what the
                // renderer got; the 100 ms sleep gives about ten frames per second.
                render.onStreamFrame(frame.clone(), w, h);
                Thread.sleep(100);
            }
            return true;
        } catch (IOException | InterruptedException e) {
            return false;
        }
    }

    private void showStatus(final int text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                camera_status_txt.setText(text);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isPlaying = false;
    }
}
