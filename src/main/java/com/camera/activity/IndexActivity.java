/*
 * Splash screen that decides at each resume where the app goes. If the launch came from a tapped
 * push message with content, that content goes to GXPushManager.notifyCam and the screen closes;
 * otherwise mHander opens MainActivity. CamService.isBackground chooses between going on at once
 * and the first-start path. The first-start path shows the splash layout, waits two seconds and
 * starts CamService.
 */
package com.camera.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.bluecam.R;
import com.bluecam.tencentpush.GXPushManager;
import com.bluenet.util.LogUtil;
import com.camera.camservice.CamService;
import com.camera.fragment.MainActivity;

/**
 *@描述：  启动欢迎界面
 */
public class IndexActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.printLog("isBackground == "+ CamService.isBackground);
        if(CamService.isBackground){
            LogUtil.printLog("isXGPush == "+ GXPushManager.isXGPush);
            if(GXPushManager.isXGPush){
                //腾讯推送
                GXPushManager.isXGPush=false;
                // isXGPush was cleared just before this read, so a later resume takes the normal
                // path.
                String str= GXPushManager.getGXPushManager(this).getXGPushClickedResult(this);
                LogUtil.printLog("+++++++++++++++++++++++++++content=="+str);
                // An empty push result falls back to opening MainActivity at once.
                if(TextUtils.isEmpty(str)){
                    mHander.sendEmptyMessage(0);
                }else{
                    String msg=str.trim();
                    GXPushManager.getGXPushManager(IndexActivity.this).notifyCam(msg);
                    finish();
                }
            }else{
                //正常启动
                mHander.sendEmptyMessage(0);
            }
        }else{
            if(GXPushManager.isXGPush){
                //腾讯推送
                GXPushManager.isXGPush=false;
                String str= GXPushManager.getGXPushManager(this).getXGPushClickedResult(this);
                if(TextUtils.isEmpty(str)){
                    mHander.sendEmptyMessage(0);
                }else{
                    String msg=str.trim();
                    // Only this branch, where isBackground is false, calls
                    // removeWifiConfigActivity before handing on the push content.
                    removeWifiConfigActivity();
                    GXPushManager.getGXPushManager(IndexActivity.this).notifyCam(msg);
                    finish();
                }
            }else{
                //正常启动
                setContentView(R.layout.activity_index);
                //延时打开
                mHander.sendEmptyMessageDelayed(0,2000);
                //启动service
                Intent intent=new Intent(IndexActivity.this, CamService.class);
                // The service is started only on this path, after the two-second message has been
                // posted.
                startService(intent);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the splash before its delay ends the start there.
        mHander.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reports each pause to the push manager whenever the splash leaves the foreground.
        GXPushManager.getGXPushManager(this).onActivityStop(this);
    }

    /**
     * Every message, whatever its what value, opens MainActivity and closes the splash.
     */
    private Handler mHander=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Intent intent=new Intent(IndexActivity.this, MainActivity.class);
            startActivity(intent);
            IndexActivity.this.finish();
        }
    };
}
