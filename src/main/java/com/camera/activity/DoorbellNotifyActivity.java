/*
 * Shows an incoming doorbell alert for one camera and sends the user's answer or rejection to it.
 * onCreate reads the camera ID, time, message and type from the launching intent, registers
 * cameraEvent with the shared CameraManager and marks the camera as in a doorbell call; onDestroy
 * unregisters the listener. The answer button, the close button and the back key each send a
 * doorbell control command chosen by type, cancel the notification, record the choice in optTag
 * and finish. Later, lookHander clears the call mark after a delay. cameraEvent shows snapshots
 * from this camera and, when the camera reports that the command failed, resends the recorded
 * choice once.
 */
package com.camera.activity;

import android.app.NotificationManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bluecam.R;
import com.bluenet.camManager.BCamera;
import com.bluenet.camManager.CameraEvent;
import com.bluenet.camManager.CameraManager;
import com.bluenet.util.LogUtil;
import com.bluenet.util.PreferencesUtil;
import com.camera.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *@描述：门铃报警
 */
public class DoorbellNotifyActivity  extends BaseActivity {
    private TextView title_tv;
    private TextView time_tv;
    /**
     *  抓拍图片显示
     */
    private ImageView alarm_anim;

    /**
     * 报警消息
     */
    private TextView type_tv;

    private ImageView close_btn;//关闭按钮

    private ImageView open_btn;//接听按钮

    /**
     * Alert type from the intent extra "type", 0 if absent; only 10 and 6 make the buttons and the
     * back key send a command, and any other value sends none.
     */
    private int type;

    private String time;

    private String camID;

    private String msg;

    private CameraManager cameraManager;
    private BCamera camera;

    /**
     * Last user choice: 0 before any choice, 1 after answer, 2 after reject or back.
     * onSetParamsEvent resends param 1 when this is 1 and param 0 otherwise.
     */
    private int optTag=0;
    // Set by the one resend of a failed doorbell command.
    private boolean isResent=false;

    /**
     * 通知栏管理类
     */
    private NotificationManager mCustomMgr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.doorbell_notify_screen);
        camID=getIntent().getStringExtra("camID");
        time=getIntent().getStringExtra("time");
        msg=getIntent().getStringExtra("message");
        type=getIntent().getIntExtra("type",0);

        cameraManager=CameraManager.getDeviceManager(getApplicationContext());
        cameraManager.registerEventListener(cameraEvent);
        // The call mark set on the next line stays on until a lookHander message or a
        // failed-command resend clears it.
        camera=cameraManager.getCamera(camID);
        camera.setDoorbellCall(true);

        mCustomMgr= (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        //初始化控件
        initView();
        //初始化数据
        initData();
        // Applies the language index saved under "language_set", or 0 when none is saved.
        int lanIndex= PreferencesUtil.getInt(this, "language_set", 0);
        setLan(lanIndex);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Queued lookHander messages are not removed here, so the delayed setDoorbellCall(false)
        // posted by a button still runs after the activity is gone.
        camera.setAlarm(false);
        cameraManager.unRegisterEventListener(cameraEvent);
    }


    private CameraEvent cameraEvent=new CameraEvent() {
        @Override
        public void onCameraSnapShotEvent(long camHandler, byte[] imgBuf, int len) {
            // Events arrive for every camera the manager holds, so only snapshots whose handle
            // matches this camera are shown. The bitmap is decoded on the calling thread, and only
            // the rounding and view update are posted to the UI thread.
            if(camera!=null && camHandler==camera.getCamHandler()){
                final Bitmap bitmap= BitmapFactory.decodeByteArray(imgBuf,0,len);
                DoorbellNotifyActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bit = CommonUtils.getRoundedCornerBitmap(bitmap);
                        BitmapDrawable bmpDraw=new BitmapDrawable(getResources(),bit);
                        alarm_anim.setBackground(bmpDraw);
                    }
                });
            }
        }

        @Override
        public void onSetParamsEvent(long camHandler, long paramKey, int nResult) {
            if(camera!=null) {
                if (camera.getCamHandler() == camHandler) {
                    // 32771: 门铃控制参数
                    if (paramKey == 32771L) {
                        LogUtil.printLog("SET_DOORBELL_CONTROL_PARAM_KEY nResult == " + nResult);
                        // Only failures (nResult != 0) of the doorbell control command act here.
                        // The last choice is resent once, and the call mark is cleared.
                        if (nResult != 0 && !isResent) {
                            // Set before resending, so a failure report for the resent command
                            // does not start another resend.
                            isResent = true;
                            if (optTag == 1) {
                                JSONObject cmd = new JSONObject();
                                try {
                                    cmd.put("param", 1);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // For type 10 the answer (param 1) is sent again; other types send
                                // nothing here but still clear the call mark.
                                if (type == 10) {
                                    camera.setCameraParam(32771, cmd.toString());
                                }
                                camera.setDoorbellCall(false);
                                optTag = 1;
                            } else {
                                JSONObject cmd = new JSONObject();
                                try {
                                    cmd.put("param", 0);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // Any choice other than answer, including no choice yet (optTag
                                // 0), is resent as param 0 for type 10 and recorded as a
                                // rejection.
                                if (type == 10) {
                                    camera.setCameraParam(32771, cmd.toString());
                                }
                                optTag = 2;

                                camera.setDoorbellCall(false);
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * 初始化界面控件
     */
    private void initView(){
        // Binds the views and puts the rounded default picture in alarm_anim until a snapshot
        // replaces it.
        title_tv = (TextView)findViewById(R.id.title_tv);
        time_tv = (TextView)findViewById(R.id.time_tv);
        alarm_anim = (ImageView)findViewById(R.id.alarm_anim);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),R.mipmap.camera_item_bg);
        Bitmap bit = CommonUtils.getRoundedCornerBitmap(bitmap);
        BitmapDrawable bmpDraw=new BitmapDrawable(getResources(),bit);
        alarm_anim.setBackground(bmpDraw);

        type_tv = (TextView)findViewById(R.id.type_tv);
        close_btn = (ImageView)findViewById(R.id.close_btn);
        open_btn = (ImageView)findViewById(R.id.open_btn);
        // Answering: type 10 sends param 1 and type 6 sends param 3, then the play screen opens
        // with this camera's handle.
        open_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(camera!=null){
                    //接听
                    removeWifiConfigActivity();
                    JSONObject cmd=new JSONObject();
                    if(type==10){
                        try {
                            cmd.put("param",1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        camera.setCameraParam(32771,cmd.toString());
                    }else if(type==6){
                        try {
                            cmd.put("param",3);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        camera.setCameraParam(32771,cmd.toString());
                    }
                    if(mCustomMgr!=null){
                        mCustomMgr.cancel(1000);
                    }
                    optTag=1;
                    openActicity(camera.getCamHandler(),CameraDoorBellPlayActivity.class);
                    DoorbellNotifyActivity.this.finish();
                    // Posted after finish; message 0 clears the call mark three seconds later, so
                    // the mark stays set while the play screen starts.
                    lookHander.sendEmptyMessageDelayed(0,3000);
                }
            }
        });
        // Rejecting: type 10 sends param 0 and type 6 sends param 4, and message 1 clears the call
        // mark five seconds later.
        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(camera!=null){
                    //拒绝
                    JSONObject cmd=new JSONObject();
                    if(type==10){
                        try {
                            cmd.put("param",0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        camera.setCameraParam(32771,cmd.toString());

                    }else if(type==6){
                        try {
                            cmd.put("param",4);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        camera.setCameraParam(32771,cmd.toString());
                    }

                    if(mCustomMgr!=null){
                        mCustomMgr.cancel(1000);
                    }

                    optTag=2;
                    lookHander.sendEmptyMessageDelayed(1,5000);
                    DoorbellNotifyActivity.this.finish();
                }
            }
        });
    }
    /**
     * 初始化数据
     */
    private void initData(){
        // The texts are filled only when a camera was found for camID; the title is fixed text.
        if(camera!=null){
            title_tv.setText("DoorBell");
            time_tv.setText(time);
            type_tv.setText(msg);
        }
    }

    /**
     * 按键监听
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back does the same as the close button, then also passes on to the default key handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            JSONObject cmd=new JSONObject();
            if(type==10){
                try {
                    cmd.put("param",0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                camera.setCameraParam(32771,cmd.toString());

            }else if(type==6){
                try {
                    cmd.put("param",4);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                camera.setCameraParam(32771,cmd.toString());
            }
            if(mCustomMgr!=null){
                mCustomMgr.cancel(1000);
            }

            optTag=2;
            lookHander.sendEmptyMessageDelayed(1,5000);
            DoorbellNotifyActivity.this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Built with the activity on the main thread, so messages run there. Messages 0 and 1 both
     * clear the call mark, and any other value finishes the activity.
     */
    private Handler lookHander = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==0){
                if(camera!=null) {
                    camera.setDoorbellCall(false);
                }
            }else if(msg.what==1){
                if(camera!=null) {
                    camera.setDoorbellCall(false);
                }
            }else{
                finish();
            }
        }
    };
}
