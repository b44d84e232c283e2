/*
 * Plays one recorded file from a camera in a dialog-style screen and renders its frames into a GL
 * surface. The camera ID, file name and record size come from the launching intent. The presenter
 * is started with the renderer, and then a handler loop runs once a second. Each tick copies the
 * position last reported through playPos into the seek bar, and the loop closes the screen at the
 * end of the record or when the camera status is not 100. progress and isPause are shared by the
 * presenter callbacks, the button and seek bar listeners and that loop. While paused, position
 * reports are dropped and the bar is left alone. The full-screen button hands the file, size and
 * current progress to the full-screen player and finishes this screen.
 */
package com.camera.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bluecam.R;
import com.bluenet.camManager.BCamera;
import com.bluenet.camManager.CameraManager;
import com.camera.component.ShaderRender;
import com.camera.presenter.CameraPlayTfVideoPresenter;
import com.camera.view.ICameraPlayTfVideoView;

public class PlayRecordDialogActivity extends MvpBaseActivity<ICameraPlayTfVideoView, CameraPlayTfVideoPresenter>
        implements ICameraPlayTfVideoView, ShaderRender.RenderListener {

    private String camID;
    private String fileName;
    /**
     * Seek bar maximum and end-of-record threshold, in the same units as progress; a missing extra
     * gives 0, so the first unpaused tick finds 0 >= 0 and closes the screen.
     */
    private int recordSize;
    private GLSurfaceView gls_view;
    private ShaderRender render;
    private TextView camera_status_txt;
    private BCamera camera;
    /**
     * Makes the reveal in loadComplete run once, however often the callback fires.
     */
    private boolean isLoadComplete = false;
    /**
     * Last position reported by playPos, or the one picked by a drag; resuming and the full-screen
     * hand-off both start from it.
     */
    private int progress = 0;
    private ImageView pause_btn, full_btn;
    /**
     * True while stopped by the button or while the seek thumb is held; it blocks playPos updates
     * and the loop's bar and end checks.
     */
    private boolean isPause = false;
    private SeekBar play_record_seekbar;
    /**
     * Set only by the full-screen button, so that onDestroy skips removeWifiConfigActivity during
     * the hand-off.
     */
    private boolean isFull = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.play_record_view);
        camID = this.getIntent().getStringExtra("camID");
        // The refresh loop checks this for null before reading its status.
        camera = CameraManager.getDeviceManager(this.getApplicationContext()).getCamera(camID);
        fileName = this.getIntent().getStringExtra("fileName");
        recordSize = this.getIntent().getIntExtra("recordSize", 0);
        initView();
        // Needs render, so it must come after initView has created it.
        mPresenter.initPresenter(camID, render, fileName);
        // First tick of the refresh loop; each tick queues the next one.
        freshHandler.sendEmptyMessageDelayed(0, 1000);
        setFinishOnTouchOutside(true);
        addWifiConfigActvity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The polling loop ends with the dialog.
        freshHandler.removeCallbacksAndMessages(null);
        mPresenter.onDestory();
        // Pairs with the registerReceiver in initView; leaving either out leaks or throws.
        unregisterReceiver(headSetPlugListenner);
        if (!isFull) {
            removeWifiConfigActivity();
        }
    }

    private void initView() {
        // 注册监听音量配置
        audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        headSetPlugListenner = new HeadSetPlugListenner();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(headSetPlugListenner, intentFilter);
        autoSetAudioVolumn(0.8f);

        gls_view = (GLSurfaceView) findViewById(R.id.gls_view);
        // The renderer wraps the surface, is set as its renderer, and reports back to this
        // activity through the listener.
        render = new ShaderRender(gls_view);
        gls_view.setRenderer(render);
        render.setListener(this);

        camera_status_txt = (TextView) findViewById(R.id.camera_status_txt);
        play_record_seekbar = (SeekBar) findViewById(R.id.play_record_seekbar);
        pause_btn = (ImageView) findViewById(R.id.pause_btn);
        showStatusText();

        pause_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing stops playback outright, and resuming restarts it at progress, so the
                // resume point is the last position recorded before the pause.
                if (!isPause) {
                    isPause = true;
                    mPresenter.stopTfRecord(fileName);
                    pause_btn.setImageResource(R.mipmap.record_pause);
                } else {
                    isPause = false;
                    mPresenter.playTfRecord(fileName, progress);
                    pause_btn.setImageResource(R.mipmap.record_play);
                }
            }
        });

        play_record_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Holding the thumb pauses updates, so playPos and the loop do not pull the bar
                // away from the finger.
                isPause = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Dropping the thumb seeks the presenter and always leaves playback running, even
                // if it was paused before the drag.
                progress = seekBar.getProgress();
                mPresenter.playTfPos(fileName, progress);
                pause_btn.setImageResource(R.mipmap.record_play);
                isPause = false;
            }
        });
        // Set after the listeners, while progress is still 0.
        play_record_seekbar.setMax(recordSize);

        full_btn = (ImageView) findViewById(R.id.full_btn);
        full_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set before finish so that onDestroy already sees it.
                isFull = true;
                // Video and audio are both stopped here, so the full-screen player can start its
                // own playback from progress.
                mPresenter.stopTfRecord(fileName);
                mPresenter.stopPlayAudio();
                Intent intent = new Intent(PlayRecordDialogActivity.this, PlayRecordFullDialogActivity.class);
                intent.putExtra("camID", camID);
                intent.putExtra("fileName", fileName);
                intent.putExtra("recordSize", recordSize);
                intent.putExtra("progress", progress);
                startActivity(intent);
                finish();
            }
        });
    }

    private void showStatusText() {
        camera_status_txt.setText(getTextString(R.string.camera_load_stream));
        camera_status_txt.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideOnlineStatusView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                camera_status_txt.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void cameraOnlinePlay(long camHandler, String fileName) {

    }

    @Override
    public void cameraOnLineStatusShow(String cameraStatus) {

    }

    @Override
    public void loadComplete(int frameNum, int audioNum, int audioBit) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // hideOnlineStatusView posts to the UI thread again, which is harmless here.
                if (!isLoadComplete) {
                    isLoadComplete = true;
                    gls_view.setVisibility(View.VISIBLE);
                    hideOnlineStatusView();
                    mPresenter.setIsPlayAudio(true);
                }
            }
        });
    }

    @Override
    public void takeImage(byte[] imgData, int width, int height) {

    }

    @Override
    public void playPos(int pos) {
        // Reports that arrive while paused or dragging are discarded, so a drag position is not
        // overwritten before it is sent.
        if (!isPause) {
            this.progress = pos;
        }
    }

    private Handler freshHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!isPause) {
                play_record_seekbar.setProgress(progress);
                // Example: with recordSize 120, a reported position of 120 shows "finish", stops
                // playback, resets progress to 0 and closes the dialog.
                if (progress >= recordSize) {
                    if (camera_status_txt != null) {
                        camera_status_txt.setVisibility(View.VISIBLE);
                        camera_status_txt.setText("finish");
                    }
                    mPresenter.stopTfRecord(fileName);
                    progress = 0;
                    pause_btn.setImageResource(R.mipmap.record_pause);
                    finish();
                }

                // Any status other than 100 closes the screen, but only on unpaused ticks.
                if (camera != null && camera.getStatus() != 100) {
                    finish();
                }
            }
            // Queued paused or not, so that the bar moves again after a resume or a drag.
            freshHandler.sendEmptyMessageDelayed(0, 1000);
        }
    };

    @Override
    protected CameraPlayTfVideoPresenter createPresenter() {
        return new CameraPlayTfVideoPresenter();
    }

}
