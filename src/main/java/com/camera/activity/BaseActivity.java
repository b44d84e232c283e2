/*
 * Base for the app's screens: it loads the stored language choice on creation, applies a locale on
 * request, shows OK/cancel dialogs that call back into onDialogOK, scales the music stream volume,
 * and opens other screens with a camera handle or through CommonActivity. A static list shared by
 * every subclass instance collects screens registered with addWifiConfigActvity, so that one call
 * to removeWifiConfigActivity finishes them together.
 */
package com.camera.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.bluecam.R;
import com.bluenet.util.PreferencesUtil;
import com.camera.component.HeaderBar;
import com.camera.presenter.BasePresenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;

/**
 *@描述：Activity基类
 */
public class BaseActivity extends FragmentActivity {

    /**
     * 配网流程和播放弹窗的界面，一起关闭
     */
    private static final List<Activity> wifiConfigActivities = new ArrayList<Activity>();

    protected HeaderBar header_bar;
    /**
     * 语言：0 跟随系统，1 中文，大于1 英文
     */
    protected int lanIndex;
    /**
     * Shared with the presenters, so background work started by a screen runs on the same pool as
     * theirs.
     */
    protected ExecutorService poolExecutor = BasePresenter.poolExecutor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only loads the stored choice; the locale itself changes only when a subclass calls
        // setLan.
        lanIndex = PreferencesUtil.getInt(this, "language_set", 0);
    }

    protected void setLan(int index) {
        lanIndex = index;
        // For example, index 2 or higher picks English, while 0 or a negative index keeps the
        // device default.
        Locale locale = index == 1 ? Locale.SIMPLIFIED_CHINESE : index > 1 ? Locale.ENGLISH : Locale.getDefault();
        Configuration config = getResources().getConfiguration();
        config.setLocale(locale);
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    protected String getTextString(int resId) {
        return getResources().getString(resId);
    }

    /**
     * 提示框，确定时回调 onDialogOK
     */
    protected void showDialog(String msg, boolean showCancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(msg)
                .setPositiveButton(R.string.dialog_ok_lable, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onDialogOK();
                    }
                });
        if (showCancel) {
            builder.setNegativeButton(R.string.dialog_cancle_lable, null);
        }
        builder.show();
    }

    /**
     * Empty hook; subclasses override it to act on the OK button.
     */
    protected void onDialogOK() {
    }

    /**
     * 按比例设置通话音量
     */
    protected void autoSetAudioVolumn(float rate) {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The product is truncated, so max 15 and rate 0.5 give 7; flags 0 changes the volume
        // without showing the system volume bar.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (max * rate), 0);
    }

    protected void addWifiConfigActvity(Activity activity) {
        wifiConfigActivities.add(activity);
    }

    /**
     * 关闭所有登记的界面
     */
    protected void removeWifiConfigActivity() {
        // Finishes a snapshot of the list, then clears it so the static list stops holding
        // references to finished activities.
        for (Activity activity : new ArrayList<Activity>(wifiConfigActivities)) {
            activity.finish();
        }
        wifiConfigActivities.clear();
    }

    protected void openActicity(long camHandler, Class<?> cls) {
        Intent intent = new Intent(this, cls);
        // Passes the handle under camHandler, the key CameraDoorBellPlayActivity reads in
        // onCreate.
        intent.putExtra("camHandler", camHandler);
        startActivity(intent);
    }

    protected void openActicity(String param, Class<?> cls, String fragmentClass) {
        startActivity(CommonActivity.getIntent(this, param, cls, fragmentClass));
    }
}
