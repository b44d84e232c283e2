/*
 * Full-screen, landscape version of the record player. It works like the dialog player with these
 * differences. It starts from a progress value passed in the intent. It starts the presenter one
 * second late through a second handler, and its polling loop begins one second after that.
 * Reaching the end stops playback and rewinds without closing the screen. Tapping the video shows
 * or hides the back button and playback controls. progress and isPause are shared by the presenter
 * callbacks, the listeners and the loop in the same way as in the dialog player.
 */
package com.camera.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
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

// 录像全屏播放
public class PlayRecordFullDialogActivity extends MvpBaseActivity<ICameraPlayTfVideoView, CameraPlayTfVideoPresenter>
        implements ICameraPlayTfVideoView, ShaderRender.RenderListener {

    private String camID;
    private String fileName;
    private int recordSize;
    private GLSurfaceView gls_view;
    private ShaderRender render;
    private TextView camera_status_txt;
    private BCamera camera;
    private boolean isLoadComplete = false;
    /**
     * Seeded from the intent in onCreate, then kept by playPos and drags as in the dialog player.
     */
    private int progress = 0;
    private ImageView pause_btn;
    private boolean isPause = false;
    private SeekBar play_record_seekbar;
    private View back_btn, record_view;
    /**
     * Whether the back button and control bar are showing; the surface touch listener flips it.
     */
    private boolean isShowFun = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before the layout is set.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.play_record_full_view);
        camID = this.getIntent().getStringExtra("camID");
        camera = CameraManager.getDeviceManager(this.getApplicationContext()).getCamera(camID);
        fileName = this.getIntent().getStringExtra("fileName");
        recordSize = this.getIntent().getIntExtra("recordSize", 0);
        // Read before initView so that the seek bar starts at the hand-off position.
        progress = this.getIntent().getIntExtra("progress", 0);
        initView();
        // The presenter starts after one second, and the first refresh tick after two, so the
        // first tick runs after playback has been requested.
        initHandler.sendEmptyMessageDelayed(0, 1000);
        freshHandler.sendEmptyMessageDelayed(0, 2000);
        addWifiConfigActvity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Neither the polling loop nor a pending start outlives the player.
        freshHandler.removeCallbacksAndMessages(null);
        initHandler.removeCallbacksAndMessages(null);
        mPresenter.onDestory();
        unregisterReceiver(headSetPlugListenner);
        // Called unconditionally, unlike the dialog player, because this screen hands off to
        // nothing.
        removeWifiConfigActivity();
    }

    private void initView() {
        // 注册监听音量配置
        audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        headSetPlugListenner = new HeadSetPlugListenner();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(headSetPlugListenner, intentFilter);
        autoSetAudioVolumn(0.8f);

        back_btn = findViewById(R.id.back_btn);
        record_view = findViewById(R.id.record_view);

        back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        gls_view = (GLSurfaceView) findViewById(R.id.gls_view);
        render = new ShaderRender(gls_view);
        gls_view.setRenderer(render);
        render.setListener(this);

        camera_status_txt = (TextView) findViewById(R.id.camera_status_txt);
        play_record_seekbar = (SeekBar) findViewById(R.id.play_record_seekbar);
        pause_btn = (ImageView) findViewById(R.id.pause_btn);
        showStatusText();

        // Same toggle as the dialog player: pausing stops playback and resuming restarts it at
        // progress.
        pause_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
                isPause = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeks the presenter to the drop position and always resumes playback.
                progress = seekBar.getProgress();
                mPresenter.playTfPos(fileName, progress);
                pause_btn.setImageResource(R.mipmap.record_play);
                isPause = false;
            }
        });
        play_record_seekbar.setMax(recordSize);
        // Shows the inherited position before any report arrives.
        play_record_seekbar.setProgress(progress);
        gls_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only the finger lift toggles, so one tap gives one flip of both views.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    if (isShowFun) {
                        isShowFun = false;
                        back_btn.setVisibility(View.GONE);
                        record_view.setVisibility(View.GONE);
                    } else {
                        isShowFun = true;
                        back_btn.setVisibility(View.VISIBLE);
                        record_view.setVisibility(View.VISIBLE);
                    }
                }
                return false;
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
                // Guards the one-time reveal and audio start against repeated callbacks.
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
    public void takeImage(byte[] buf, int width, int height) {

    }

    @Override
    public void playPos(int pos) {
        // Ignored while paused or dragging, as in the dialog player.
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
                // At the end the screen stays open. Playback stops and progress returns to 0, and
                // the next tick shows the bar at 0. isPause stays false, so the first tap on the
                // button takes the pause branch, and a second tap plays from 0.
                if (progress >= recordSize) {
                    if (camera_status_txt != null) {
                        camera_status_txt.setVisibility(View.VISIBLE);
                        camera_status_txt.setText("finish");
                    }
                    mPresenter.stopTfRecord(fileName);
                    progress = 0;
                    pause_btn.setImageResource(R.mipmap.record_pause);
                }

                // Any status other than 100 closes the player, on unpaused ticks only.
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

    /**
     * Delayed start that passes progress, so playback resumes where the dialog player left off; it
     * is cleared in onDestroy if the screen closes first.
     */
    private Handler initHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mPresenter.initPresenter(camID, render, fileName, progress);
        }
    };

}
