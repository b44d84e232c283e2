package com.camera.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.bluecam.R;
import com.bluenet.camManager.BCamera;
import com.bluenet.camManager.CameraEvent;
import com.bluenet.camManager.CameraManager;
import com.camera.activity.BaseActivity;
import com.camera.activity.CameraDoorBellPlayActivity;
import com.camera.activity.MsgActivity;
import com.camera.adapter.CameraListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 *@描述：主界面，摄像头列表
 */
public class MainActivity extends BaseActivity implements CameraListAdapter.OnItemClickListener {

    private CameraManager cameraManager;
    private List<BCamera> cameraList = new ArrayList<BCamera>();
    private CameraListAdapter cameraListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_screen);
        cameraManager = CameraManager.getDeviceManager(getApplicationContext());
        RecyclerView camera_list_view = (RecyclerView) findViewById(R.id.camera_list_view);
        camera_list_view.setLayoutManager(new LinearLayoutManager(this));
        cameraListAdapter = new CameraListAdapter(this, cameraList, this);
        camera_list_view.setAdapter(cameraListAdapter);
        cameraManager.registerEventListener(cameraEvent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cameraManager.unRegisterEventListener(cameraEvent);
    }

    private void refreshList() {
        cameraList.clear();
        cameraList.addAll(cameraManager.getCameraList());
        cameraListAdapter.notifyDataSetChanged();
    }

    /**
     * 摄像头状态变化时刷新列表
     */
    private CameraEvent cameraEvent = new CameraEvent() {
        @Override
        public void onCameraStatusChangeEvent(long camHandler, int status) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshList();
                }
            });
        }
    };

    @Override
    public void onItemClick(BCamera camera, int position) {
        openActicity(camera.getCamHandler(), CameraDoorBellPlayActivity.class);
    }

    @Override
    public void onPasswdClick(BCamera camera) {
    }

    @Override
    public void onAlarm433Click(BCamera camera) {
    }

    @Override
    public void onBfClick(BCamera camera) {
    }

    @Override
    public void onMsgClick(BCamera camera) {
        Intent intent = new Intent(this, MsgActivity.class);
        intent.putExtra("fragment_path", camera.getCameraBean().getDevID());
        startActivity(intent);
    }

    @Override
    public void onSettingClick(BCamera camera) {
    }

    @Override
    public void onDeleteClick(BCamera camera) {
    }

    @Override
    public void onErrUserPwdClick(BCamera camera) {
    }

    @Override
    public void onShareQrCode(BCamera camera) {
    }
}
