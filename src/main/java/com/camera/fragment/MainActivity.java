/*
 * Home screen listing every camera from CameraManager, with actions for playback, messages,
 * settings, 433 devices, arming, editing, deletion and QR sharing. The list reloads from the
 * manager in onResume, after local edits and deletions, on each camera status event, and after a
 * 10004 set result. Camera-side changes go through one settingPresenter, which initPresenter
 * points at a camera just before each request. The status listener and the presenter's view are
 * bound in onCreate and released in onDestroy.
 */
package com.camera.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.bluecam.R;
import com.bluenet.camManager.BCamera;
import com.bluenet.camManager.CameraBean;
import com.bluenet.camManager.CameraEvent;
import com.bluenet.camManager.CameraManager;
import com.camera.activity.BaseActivity;
import com.camera.activity.CameraDoorBellPlayActivity;
import com.camera.activity.MsgActivity;
import com.camera.activity.WifiConfigSetup2Activity;
import com.camera.activity.CommonActivity;
import com.camera.adapter.CameraListAdapter;
import com.camera.presenter.CameraSettingPresenter;
import com.camera.view.ICameraSettingView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 *@描述：主界面，摄像头列表
 */
public class MainActivity extends BaseActivity implements CameraListAdapter.OnItemClickListener, ICameraSettingView {

    private CameraManager cameraManager;
    /**
     * refreshList fills this list in place because the adapter keeps this list object.
     */
    private List<BCamera> cameraList = new ArrayList<BCamera>();
    private CameraListAdapter cameraListAdapter;
    private CameraSettingPresenter settingPresenter = new CameraSettingPresenter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_screen);
        cameraManager = CameraManager.getDeviceManager(getApplicationContext());
        RecyclerView camera_list_view = (RecyclerView) findViewById(R.id.camera_list_view);
        camera_list_view.setLayoutManager(new LinearLayoutManager(this));
        cameraListAdapter = new CameraListAdapter(this, cameraList, this);
        camera_list_view.setAdapter(cameraListAdapter);
        // Registered from onCreate until onDestroy, not only while the screen is visible.
        cameraManager.registerEventListener(cameraEvent);
        settingPresenter.bindView(this, getApplicationContext());
        findViewById(R.id.add_camera_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding a camera starts from the Wi-Fi setup screen.
                startActivity(new Intent(MainActivity.this, WifiConfigSetup2Activity.class));
            }
        });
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
        settingPresenter.unBindView();
    }

    private void refreshList() {
        cameraList.clear();
        // Copies the manager's current cameras. The list shown stays a snapshot until the next
        // refresh.
        cameraList.addAll(cameraManager.getCameraList());
        cameraListAdapter.notifyDataSetChanged();
    }

    /**
     * 摄像头状态变化时刷新列表
     */
    private CameraEvent cameraEvent = new CameraEvent() {
        @Override
        public void onCameraStatusChangeEvent(long camHandler, int status) {
            // Status events may arrive on another thread, so the refresh is posted to the UI
            // thread.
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
        // Playback is opened by camera handle, while the other actions pass the device ID.
        openActicity(camera.getCamHandler(), CameraDoorBellPlayActivity.class);
    }

    /**
     * 弱密码提示：在摄像头上设置新的用户名和密码
     */
    @Override
    public void onPasswdClick(final BCamera camera) {
        // Only the user and password fields show. The user is prefilled with the stored name, and
        // the password starts empty.
        final View view = editView(camera, false);
        new AlertDialog.Builder(this).setTitle(R.string.edit_camera_pwd_title).setView(view)
                .setPositiveButton(R.string.dialog_ok_lable, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String user = text(view, R.id.user_et), pwd = text(view, R.id.pwd_et);
                        JSONObject param = new JSONObject();
                        try {
                            // The JSON form {"user":..., "pwd":...} is sent together with the raw
                            // values.
                            param.put("user", user).put("pwd", pwd);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Points the shared presenter at this camera just before the request.
                        settingPresenter.initPresenter(camera.getCameraBean().getDevID());
                        settingPresenter.setUserInfo(user, pwd, param.toString());
                    }
                }).setNegativeButton(R.string.dialog_cancle_lable, null).show();
    }

    /**
     * 修改保存的名称、用户名、密码和类型；用户名或密码变了就重新登录
     */
    @Override
    public void onErrUserPwdClick(final BCamera camera) {
        final View view = editView(camera, true);
        new AlertDialog.Builder(this).setTitle(R.string.edit_camera_title).setView(view)
                .setPositiveButton(R.string.dialog_ok_lable, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CameraBean bean = camera.getCameraBean();
                        String user = text(view, R.id.user_et), pwd = text(view, R.id.pwd_et);
                        // A reconnect is asked for only when the credentials change. For example,
                        // with stored user admin, entering admin with the same password keeps
                        // isCreate false even if the name or type changed.
                        boolean isCreate = !user.equals(bean.getUsername()) || !pwd.equals(bean.getPassword());
                        bean.setDevName(text(view, R.id.name_et));
                        bean.setUsername(user);
                        bean.setPassword(pwd);
                        try {
                            // If the type is not a number, the old device type stays, while name,
                            // user and password are still saved.
                            bean.setDeviceType(Integer.parseInt(text(view, R.id.type_et)));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        // editCamera receives the bean already updated, and the refresh shows the
                        // new name at once.
                        settingPresenter.editCamera(camera, isCreate);
                        refreshList();
                    }
                }).setNegativeButton(R.string.dialog_cancle_lable, null).show();
    }

    /**
     * With all true, every field is filled for editing the saved entry. With false, name and type
     * are hidden and the password is left empty for new credentials.
     */
    private View editView(BCamera camera, boolean all) {
        View view = getLayoutInflater().inflate(R.layout.edit_camera_dialog, null);
        CameraBean bean = camera.getCameraBean();
        ((EditText) view.findViewById(R.id.name_et)).setText(bean.getDevName());
        ((EditText) view.findViewById(R.id.user_et)).setText(bean.getUsername());
        ((EditText) view.findViewById(R.id.type_et)).setText(String.valueOf(bean.getDeviceType()));
        if (all) {
            ((EditText) view.findViewById(R.id.pwd_et)).setText(bean.getPassword());
        } else {
            view.findViewById(R.id.name_et).setVisibility(View.GONE);
            view.findViewById(R.id.type_et).setVisibility(View.GONE);
        }
        return view;
    }

    private static String text(View view, int id) {
        // Input is trimmed, so leading or trailing blanks in a password are never kept.
        return ((EditText) view.findViewById(id)).getText().toString().trim();
    }

    @Override
    public void onAlarm433Click(BCamera camera) {
        // Opens CommonActivity with the fragment class name and this camera's device ID.
        openActicity(camera.getCameraBean().getDevID(), CommonActivity.class, Alarm433DeviceFragment.class.getName());
    }

    /**
     * 布防/撤防
     */
    @Override
    public void onBfClick(BCamera camera) {
        settingPresenter.initPresenter(camera.getCameraBean().getDevID());
        // Sends zone_arming 1 when the camera reports 0, and 0 for any other value. The row shows
        // the new state after the next refresh, such as the one on a 10004 result.
        settingPresenter.setAlarm433Param("{\"zone_arming\":" + (camera.getZone_arming() == 0 ? 1 : 0) + "}");
    }

    @Override
    public void onMsgClick(BCamera camera) {
        Intent intent = new Intent(this, MsgActivity.class);
        // The device ID is passed under the extra name fragment_path.
        intent.putExtra("fragment_path", camera.getCameraBean().getDevID());
        startActivity(intent);
    }

    @Override
    public void onSettingClick(BCamera camera) {
        openActicity(camera.getCameraBean().getDevID(), CommonActivity.class, Setting_AlarmFragment.class.getName());
    }

    @Override
    public void onDeleteClick(final BCamera camera) {
        new AlertDialog.Builder(this).setMessage(getString(R.string.delete_camera_confirm, camera.getCameraBean().getDevName()))
                .setPositiveButton(R.string.dialog_ok_lable, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The camera is removed from the manager first, so the rebuilt list no
                        // longer contains it.
                        cameraManager.deleteCamera(camera);
                        refreshList();
                    }
                }).setNegativeButton(R.string.dialog_cancle_lable, null).show();
    }

    /**
     * 摄像头ID的二维码
     */
    @Override
    public void onShareQrCode(BCamera camera) {
        try {
            // Builds a 400x400 matrix for the device ID and copies it pixel by pixel into a
            // bitmap: set bits become black, clear bits white.
            BitMatrix matrix = new QRCodeWriter().encode(camera.getCameraBean().getDevID(), BarcodeFormat.QR_CODE, 400, 400);
            Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
            for (int y = 0; y < 400; y++) {
                for (int x = 0; x < 400; x++) {
                    bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
            ImageView qr_iv = new ImageView(this);
            qr_iv.setId(R.id.qr_iv);
            qr_iv.setImageBitmap(bitmap);
            new AlertDialog.Builder(this).setTitle(getString(R.string.share_camera_title, camera.getCameraBean().getDevName()))
                    .setView(qr_iv).setPositiveButton(R.string.dialog_ok_lable, null).show();
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onShowEditCamInfo(BCamera camera) {
    }

    @Override
    public void onGetParamResult(long paramKey, String param) {
    }

    @Override
    public void onSetParamResult(long paramKey, final int result) {
        // Results may come from a worker thread, so UI work is posted. Keys other than 10004 and
        // 8194 are ignored.
        if (paramKey == 10004L) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshList();
                }
            });
        } else if (paramKey == 8194L) {
            // 新用户名和密码：摄像头的结果
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A result of 1 shows the success toast. Any other value shows the failure
                    // toast.
                    Toast.makeText(MainActivity.this, result == 1 ? R.string.setting_set_suc : R.string.setting_set_fail, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
