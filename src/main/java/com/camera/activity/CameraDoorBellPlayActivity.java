/*
 * Live playback screen that shows either one large view (render, status slot 0) or a grid of four
 * (fourRenders, status slots 1 to 4) and forwards most controls to CameraPlayPresenter_double. The
 * presenter answers through the ICameraPlayView callbacks: the loaded camera list, online status
 * text, when a camera can stream into a position, and the current IR-cut and flip state. Renderers
 * report first frames and snapshot data through ShaderRender.RenderListener, and those callbacks
 * post to the UI thread before touching views. Device type 3 selects a QJShareRender and a
 * single-view layout with no list or grid.
 */
package com.camera.activity;

import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bluecam.R;
import com.bluenet.camManager.BCamera;
import com.bluenet.camManager.CameraManager;
import com.camera.adapter.CameraListViewAdapter;
import com.camera.component.HeaderBar;
import com.camera.component.QJShareRender;
import com.camera.component.ShaderRender;
import com.camera.presenter.CameraPlayPresenter_double;
import com.camera.view.ICameraPlayView;

import java.util.ArrayList;
import java.util.List;

/**
 *@描述：实时视频：单画面或四画面，监听、对讲、抓拍、录像、分辨率、翻转、夜视、云台、挂断
 */
public class CameraDoorBellPlayActivity extends MvpBaseActivity<ICameraPlayView, CameraPlayPresenter_double>
        implements ICameraPlayView, CameraListViewAdapter.OnItemClickListener, ShaderRender.RenderListener, View.OnClickListener {

    /**
     * Index i of the GL views pairs with index i of the status texts, with fourRenders[i] and with
     * status slot i + 1.
     */
    private static final int[] FOUR_GL_IDS = {R.id.gl_view1, R.id.gl_view2, R.id.gl_view3, R.id.gl_view4};
    private static final int[] FOUR_STATUS_IDS = {R.id.status_txt1, R.id.status_txt2, R.id.status_txt3, R.id.status_txt4};
    private static final int[] BUTTON_IDS = {R.id.listen_btn, R.id.talk_btn, R.id.snapshot_btn, R.id.record_btn,
            R.id.resolution_btn, R.id.flip_ud_btn, R.id.flip_lr_btn, R.id.ircut_btn, R.id.ptz_up_btn, R.id.ptz_down_btn,
            R.id.ptz_left_btn, R.id.ptz_right_btn, R.id.four_view_btn, R.id.hangup_btn};

    private long camHandler;
    private boolean isQJ;
    private ShaderRender render;
    private final ShaderRender[] fourRenders = new ShaderRender[4];
    /**
     * Slot 0 belongs to the single view and slots 1 to 4 to the grid, matching renderAt.
     */
    private final TextView[] statusViews = new TextView[5];
    private View four_view;
    private View play_view;
    private List<BCamera> cameraList = new ArrayList<BCamera>();
    private CameraListViewAdapter cameraListViewAdapter;
    private boolean isFourView, isListen, isTalk, upDownFlip, leftRightFlip;
    /**
     * Recording uses 320x180 for 1 and 640x360 for 0, and the button shows the HD label for 0.
     */
    private int resolution = 1;
    private int ircut;
    /**
     * Empty means no recording is running; otherwise it holds the value startRecord returned,
     * which stopRecord needs later.
     */
    private String recordFile = "";

    @Override
    protected CameraPlayPresenter_double createPresenter() {
        return new CameraPlayPresenter_double();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_play_screen);
        camHandler = getIntent().getLongExtra("camHandler", 0);
        header_bar = (HeaderBar) findViewById(R.id.header_bar);
        header_bar.setTitleText(getTextString(R.string.play_title));
        header_bar.setClickListener(new HeaderBar.OnHeaderBarClickListener() {
            @Override
            public void back() {
                finish();
            }
        });
        play_view = findViewById(R.id.play_view);
        four_view = findViewById(R.id.four_view);
        statusViews[0] = (TextView) findViewById(R.id.camera_status_txt);
        for (int i = 0; i < 4; i++) {
            GLSurfaceView view = (GLSurfaceView) findViewById(FOUR_GL_IDS[i]);
            fourRenders[i] = new ShaderRender(view);
            view.setRenderer(fourRenders[i]);
            fourRenders[i].setListener(this);
            statusViews[i + 1] = (TextView) findViewById(FOUR_STATUS_IDS[i]);
            // Captured per iteration so each grid view opens its own slot, 1 to 4, in the single
            // view.
            final int slot = i + 1;
            findViewById(FOUR_GL_IDS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFull(slot);
                }
            });
        }
        for (int id : BUTTON_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        cameraListViewAdapter = new CameraListViewAdapter(this, cameraList, this);
        ((ListView) findViewById(R.id.camera_list_view)).setAdapter(cameraListViewAdapter);

        mPresenter.initAudioPlayerUtil(this);
        BCamera camera = CameraManager.getDeviceManager(this).getCamera(camHandler);
        GLSurfaceView gl_view = (GLSurfaceView) findViewById(R.id.gl_view);
        // A null camera also counts as not QJ, so the plain ShaderRender path runs.
        isQJ = camera != null && camera.getCameraBean().getDeviceType() == 3;
        if (isQJ) {
            render = new QJShareRender(gl_view);
            gl_view.setRenderer(render);
            render.setListener(this);
            // 全景摄像头只有单画面：没有摄像头列表和四画面
            findViewById(R.id.camera_list_view).setVisibility(View.GONE);
            findViewById(R.id.four_view_btn).setVisibility(View.GONE);
            mPresenter.initCameraPlay_QJ(camHandler, (QJShareRender) render);
        } else {
            render = new ShaderRender(gl_view);
            gl_view.setRenderer(render);
            render.setListener(this);
            mPresenter.initCameraPlay(camHandler, render);
        }
    }

    private ShaderRender renderAt(int position) {
        // Position 0 is the single view and 1 to 4 map to fourRenders[0..3]; other positions are
        // out of range.
        return position == 0 ? render : fourRenders[position - 1];
    }

    private void showFull(int slot) {
        // Listening is stopped on the old camera before the switch and restarted afterwards,
        // whether or not the presenter accepted it.
        stopListen();
        // The layout only switches back to the single view when the presenter reports success.
        if (mPresenter.showFullCamera(slot, render)) {
            isFourView = false;
            four_view.setVisibility(View.GONE);
            play_view.setVisibility(View.VISIBLE);
        }
        resumeListen();
    }

    /** 切换摄像头前关闭旧摄像头的监听 */
    private void stopListen() {
        if (isListen) {
            mPresenter.stopPlayAudio1();
        }
    }

    /** 切换后在当前摄像头上重新监听 */
    private void resumeListen() {
        if (isListen) {
            mPresenter.playAudio1();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.listen_btn) {
            // The flag also tells stopListen and resumeListen whether to carry listening across
            // camera switches.
            isListen = !isListen;
            if (isListen) {
                mPresenter.playAudio1();
            } else {
                mPresenter.stopPlayAudio1();
            }
        } else if (id == R.id.talk_btn) {
            isTalk = !isTalk;
            if (isTalk) {
                if (isQJ) mPresenter.openTalk(); else mPresenter.openTalk1();
            } else {
                if (isQJ) mPresenter.closeTalk(); else mPresenter.closeTalk1();
            }
        } else if (id == R.id.snapshot_btn) {
            // QJ snapshots are taken by the presenter directly; other cameras ask the renderer,
            // which returns the frame through takeImage below, where it is saved and the toast
            // shown.
            if (isQJ) {
                mPresenter.takePicture();
                Toast.makeText(this, R.string.play_snapshot_saved, Toast.LENGTH_SHORT).show();
            } else {
                render.takeImage();
            }
        } else if (id == R.id.record_btn) {
            if (recordFile.length() == 0) {
                // With resolution 1 this records at 320x180; an empty return means recording did
                // not start, so the label stays on record and the next tap tries again.
                recordFile = mPresenter.startRecord(resolution == 0 ? 640 : 320, resolution == 0 ? 360 : 180);
                ((Button) v).setText(recordFile.length() > 0 ? R.string.play_record_stop : R.string.play_record);
            } else {
                mPresenter.stopRecord(recordFile);
                recordFile = "";
                ((Button) v).setText(R.string.play_record);
            }
        } else if (id == R.id.resolution_btn) {
            // Toggles between 1 and 0 and asks the presenter to switch the stream shown in the
            // single render.
            resolution = resolution == 1 ? 0 : 1;
            ((Button) v).setText(resolution == 0 ? R.string.play_resolution_hd : R.string.play_resolution_sd);
            mPresenter.changeResolution(render, resolution);
        } else if (id == R.id.flip_ud_btn) {
            // The presenter receives both flags as they were before this tap; the local flag is
            // inverted afterwards, and cameraIRcutComplete can overwrite both.
            mPresenter.setUpDownFlip(upDownFlip, leftRightFlip);
            upDownFlip = !upDownFlip;
        } else if (id == R.id.flip_lr_btn) {
            mPresenter.setLefgRightFlip(upDownFlip, leftRightFlip);
            leftRightFlip = !leftRightFlip;
        } else if (id == R.id.ircut_btn) {
            // Alternates 0 and 1, starting from the value cameraIRcutComplete last reported, or 0
            // before any report.
            ircut = ircut == 0 ? 1 : 0;
            mPresenter.setIRCut(ircut);
        } else if (id == R.id.ptz_up_btn) {
            // Directions are 0 up, 1 down, 2 left and 3 right, as the button ids show.
            mPresenter.controlCamera(0);
        } else if (id == R.id.ptz_down_btn) {
            mPresenter.controlCamera(1);
        } else if (id == R.id.ptz_left_btn) {
            mPresenter.controlCamera(2);
        } else if (id == R.id.ptz_right_btn) {
            mPresenter.controlCamera(3);
        } else if (id == R.id.four_view_btn) {
            if (isFourView) {
                // Leaving the grid shows slot 1's camera full-size through the same path as
                // tapping a grid view.
                showFull(1);
            } else {
                isFourView = true;
                play_view.setVisibility(View.GONE);
                four_view.setVisibility(View.VISIBLE);
                mPresenter.showFourCamera(fourRenders[0], fourRenders[1], fourRenders[2], fourRenders[3]);
            }
        } else if (id == R.id.hangup_btn) {
            finish();
        }
    }

    @Override
    public void onItemClick(BCamera camera, int position) {
        // In grid mode the presenter gets the chosen handle and all four renders; in single mode
        // the camera plays at position 0 with listening carried over.
        if (isFourView) {
            mPresenter.onItemFourCamera(camera.getCamHandler(), fourRenders[0], fourRenders[1], fourRenders[2], fourRenders[3]);
        } else {
            stopListen();
            mPresenter.playCamera(camera.getCamHandler(), 0, render);
            resumeListen();
        }
    }

    @Override
    public void firstFrame(ShaderRender shown) {
        // Compares by identity against every slot's renderer and hides the matching status text,
        // posting to the UI thread before touching the view.
        for (int position = 0; position < statusViews.length; position++) {
            if (renderAt(position) == shown) {
                final int slot = position;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideOnlineStatusView(slot);
                    }
                });
            }
        }
    }

    @Override
    public void takeImage(byte[] yuv, int width, int height) {
        // Saving happens on the calling thread; only the toast is posted to the UI thread.
        mPresenter.savePicture(yuv, width, height);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(CameraDoorBellPlayActivity.this, R.string.play_snapshot_saved, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (recordFile.length() > 0) {
            mPresenter.stopRecord(recordFile);
        }
        stopListen();
        super.onDestroy();
    }

    @Override
    public void cameraLoadComplete(List<BCamera> cameras) {
        // The adapter was given this same list object, so it is refilled in place rather than
        // replaced.
        cameraList.clear();
        cameraList.addAll(cameras);
        cameraListViewAdapter.notifyDataSetChanged();
    }

    @Override
    public void cameraOnLineStatusShow(final String msg, final int position) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // position picks the status slot: 0 for the single view, 1 to 4 for the grid.
                statusViews[position].setText(msg);
                statusViews[position].setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void hideOnlineStatusView(int position) {
        // Touches the view directly, so callers must already be on the UI thread, as firstFrame's
        // posted Runnable is.
        statusViews[position].setVisibility(View.GONE);
    }

    @Override
    public void cameraOnlinePlay(long camHandler, int position) {
        // Only position 0 on a QJ camera streams through playStream_Qj; every other case uses the
        // renderer for that position, with the current resolution.
        if (isQJ && position == 0) {
            mPresenter.playStream_Qj(camHandler, (QJShareRender) render, resolution);
        } else {
            mPresenter.playStream(camHandler, renderAt(position), resolution, position);
        }
    }

    @Override
    public void cameraStatusChange(long camHandler, int status) {
        cameraListViewAdapter.notifyDataSetChanged();
    }

    @Override
    public void isExistCamera(int position) {
        Toast.makeText(this, getString(R.string.play_camera_shown, position), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void cameraIRcutComplete(final int ircut, final int flip) {
        this.ircut = ircut;
        // Bit 0 is the up-down flip and bit 1 the left-right flip: flip 3 sets both, and flip 2
        // sets only left-right.
        upDownFlip = (flip & 1) != 0;
        leftRightFlip = (flip & 2) != 0;
    }
}
