/*
 * Handles taps on push notifications: ClickReceiver flags that the app was opened from a push,
 * getXGPushClickedResult takes the clicked content from PushClient, and notifyCam parses that JSON
 * content and opens DoorbellNotifyActivity for the camera it names. One shared instance, obtained
 * through getGXPushManager, holds only the application context, so it can start activities without
 * keeping any Activity alive.
 */
package com.bluecam.tencentpush;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bluenet.camManager.BCamera;
import com.bluenet.camManager.CameraManager;
import com.bluenet.util.LogUtil;
import com.camera.activity.DoorbellNotifyActivity;
import com.pushservice.PushClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *@描述：推送管理。点击的推送内容为 JSON：camID、type、time、message
 */
public class GXPushManager {

    /**
     * 应用由点击推送打开
     */
    public static boolean isXGPush = false;

    private static GXPushManager instance;
    private final Context context;

    private GXPushManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * 推送服务在推送被点击时调用（清单中声明），应用未运行时也会收到
     */
    public static class ClickReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The flag is only ever set here and is not cleared in this class; whoever reads it
            // decides when it no longer applies.
            isXGPush = true;
        }
    }

    public static synchronized GXPushManager getGXPushManager(Context context) {
        if (instance == null) {
            instance = new GXPushManager(context);
        }
        return instance;
    }

    public String getXGPushClickedResult(Activity activity) {
        return PushClient.takeClickedContent(activity);
    }

    /**
     * 打开推送内容所指摄像头的门铃界面
     */
    public void notifyCam(String content) {
        try {
            JSONObject obj = new JSONObject(content);
            // getString throws JSONException when camID is absent, which lands in the catch below
            // and is only logged.
            BCamera camera = CameraManager.getDeviceManager(context).getCamera(obj.getString("camID"));
            if (camera == null) {
                LogUtil.printLog("notifyCam: unknown camera " + content);
                return;
            }
            Intent intent = new Intent(context, DoorbellNotifyActivity.class);
            // Needed because context is the application context, and starting an activity from a
            // non-Activity context requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("camID", camera.getCameraBean().getDevID());
            intent.putExtra("time", obj.optString("time"));
            intent.putExtra("message", obj.optString("message"));
            // optString gives an empty string for a missing time or message, and type falls back
            // to 10 when it is missing or not a number.
            intent.putExtra("type", obj.optInt("type", 10));
            context.startActivity(intent);
        } catch (JSONException e) {
            LogUtil.printLog("notifyCam: bad content " + content);
        }
    }

    public void onActivityStop(Activity activity) {
        PushClient.onActivityStoped(activity);
    }
}
