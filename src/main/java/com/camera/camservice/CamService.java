/*
 * Background service that keeps cameras connected and turns their alarm events into stored
 * messages, notifications and, for doorbell rings, a full-screen activity. onCreate sets the
 * static isBackground flag, subscribes cameraEvent to the shared CameraManager, and reconnects
 * cameras on the pool thread. onDestroy clears the flag and unsubscribes. Each alarm passes from
 * cameraEvent to onAlarm, which writes the snapshot, inserts a MessageBean, posts a notification
 * and, for doorbell types, starts DoorbellNotifyActivity.
 */
package com.camera.camservice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.bluecam.R;
import com.bluecam.tencentpush.GXPushManager;
import com.bluenet.camManager.BCamera;
import com.bluenet.camManager.CameraEvent;
import com.bluenet.camManager.CameraManager;
import com.bluenet.camManager.MessageBean;
import com.bluenet.db.MessageDao;
import com.camera.activity.DoorbellNotifyActivity;
import com.camera.presenter.BasePresenter;
import com.camera.utils.FileHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 *@描述：后台服务：连接摄像头，接收报警
 */
public class CamService extends Service {

    /**
     * 服务是否已在运行
     */
    public static boolean isBackground = false;

    private CameraManager cameraManager;

    @Override
    public void onCreate() {
        super.onCreate();
        isBackground = true;
        GXPushManager.getGXPushManager(this);
        cameraManager = CameraManager.getDeviceManager(getApplicationContext());
        cameraManager.registerEventListener(cameraEvent);
        BasePresenter.poolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // Status 100 is online, so every camera in any other state, including connecting
                // (0), gets createCamera called again.
                for (BCamera camera : cameraManager.getCameraList()) {
                    if (camera.getStatus() != 100) {
                        camera.createCamera();
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isBackground = false;
        cameraManager.unRegisterEventListener(cameraEvent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private CameraEvent cameraEvent = new CameraEvent() {
        @Override
        public void onAlarmEvent(long camHandler, int alarmType, String time, byte[] imgBuf) {
            // An alarm whose handle is no longer in the manager's list is dropped.
            BCamera camera = cameraManager.getCamera(camHandler);
            if (camera != null) {
                onAlarm(camera, alarmType, time, imgBuf);
            }
        }
    };

    /**
     * 保存报警消息和图片，发通知；门铃报警（10、6）打开门铃界面
     */
    private void onAlarm(BCamera camera, int alarmType, String time, byte[] imgBuf) {
        String devID = camera.getCameraBean().getDevID();
        String message = getString(alarmType == 10 || alarmType == 6 ? R.string.alarm_msg_doorbell : R.string.alarm_msg);
        long millis = System.currentTimeMillis();
        try {
            // The device time string sets both the message time and the file name. If it fails to
            // parse, millis keeps the current clock value.
            millis = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // For example, device ABC with millis 1000 gives IMAGE_PATH + "alarm_ABC_1000.jpg".
        String path = FileHelper.IMAGE_PATH + "alarm_" + devID + "_" + millis + ".jpg";
        try {
            FileOutputStream out = new FileOutputStream(path);
            out.write(imgBuf);
            out.close();
        } catch (IOException e) {
            // If the write fails, the message is still stored, with a null local path.
            path = null;
        }
        MessageBean model = new MessageBean();
        model.setMsgType(3);
        model.setMessage(message);
        model.setAlarmType(alarmType);
        model.setTime(millis);
        model.setLocalPath(path);
        model.setDeviceName(camera.getCameraBean().getDevName());
        model.setDid(devID);
        MessageDao.getInstance(this).insert(model);

        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            // Channels exist only from API 26. The "alarm" channel is created on each alarm, and
            // builders on those versions must name it.
            manager.createNotificationChannel(new NotificationChannel("alarm", getString(R.string.alarm_msg), NotificationManager.IMPORTANCE_HIGH));
            builder = new Notification.Builder(this, "alarm");
        } else {
            builder = new Notification.Builder(this);
        }
        // The fixed id 1000 makes each alarm replace the previous notification instead of adding
        // another.
        manager.notify(1000, builder.setSmallIcon(R.mipmap.cam_type_doorbell)
                .setContentTitle(camera.getCameraBean().getDevName()).setContentText(message).build());

        if (alarmType == 10 || alarmType == 6) {
            Intent intent = new Intent(this, DoorbellNotifyActivity.class);
            // A service is not an activity, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("camID", devID);
            intent.putExtra("time", time);
            intent.putExtra("message", message);
            intent.putExtra("type", alarmType);
            startActivity(intent);
        }
    }
}
