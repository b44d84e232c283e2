/*
 * Collects the Wi-Fi name and password that a camera should join, then hands them to the next
 * setup screen. On creation it binds the views, starts a spoken prompt, and pre-fills the fields
 * from the phone's current connection and the "wlan" preferences. Those preferences map each SSID
 * to the last password entered for it. Tapping done stops the prompt, saves the pair and starts
 * WifiConfigSetup3Activity with the values as extras. If Wi-Fi is off, a dialog is shown instead,
 * and confirming it closes the screen.
 */
package com.camera.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bluecam.R;
import com.camera.component.HeaderBar;
import com.camera.permission.PermissionUtils;
import com.camera.utils.CommonUtils;

import java.util.Locale;

/**
 * @ClassName: WifiConfigSetup2Activity 
 * @Description: SSID password
 *
 */
public class WifiConfigSetup2Activity extends BaseActivity{
    
    private LinearLayout select_ssid_view;
    private TextView wifi_ssid_et;
    private EditText wifi_pwd_et;
    private ImageView see_pwd_iv;
    private Button done_btn;
    
    /**
     * True while the password is masked, so the first tap on the eye icon reveals it.
     */
    private boolean isSeePwd = true;
    private WifiManager mWifiManager;
    private String mConnectedSsid;
    /**
     * Raw int from WifiInfo.getIpAddress; stays 0 when Wi-Fi is off or the SSID is empty, and is
     * forwarded unchanged to the next screen.
     */
    private int mLocalIp;

    /**
     * Maps SSID to the last password entered for it; read in initNetWorkParam and written in next.
     */
    private SharedPreferences sPre;
    private SharedPreferences.Editor edit;

    /**
     * Current voice prompt, or null once stopAudio has released it.
     */
    MediaPlayer mediaPlayer = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifi_config_setup2_screen);
        addWifiConfigActvity(this);
        sPre = getSharedPreferences("wlan", Context.MODE_MULTI_PROCESS);
        edit = sPre.edit();
        autoSetAudioVolumn(0.6f);
        // initView must run first, because initNetWorkParam writes into the SSID and password
        // fields it binds.
        initView();
        initNetWorkParam();
        // request wifi service permission
        PermissionUtils.requestWifiServicePermission(WifiConfigSetup2Activity.this, this);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the prompt on every exit path, including ones that bypass the back handlers.
        stopAudio();
    }
    
    private void initView(){
        header_bar = (HeaderBar) findViewById(R.id.header_bar);
        header_bar.setTitleText(getTextString(R.string.wifi_config_setup2_title));
        header_bar.setClickListener(new HeaderBar.OnHeaderBarClickListener() {
            @Override
            public void back() {
            	stopAudio();
                finish();
            }
        });
        
        select_ssid_view = (LinearLayout) findViewById(R.id.select_ssid_view);
        wifi_ssid_et = (TextView) findViewById(R.id.wifi_ssid_et);
        wifi_pwd_et = (EditText) findViewById(R.id.wifi_pwd_et);
        see_pwd_iv = (ImageView) findViewById(R.id.see_pwd_iv);
        done_btn = (Button) findViewById(R.id.done_btn);
        
        done_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	stopAudio();
                next();
            }
        });
        
        see_pwd_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPwd();
            }
        });
        
        playAudio();
    }
    
    /**
     * Stops the prompt and releases the player.
     */
    public void stopAudio(){
    	// The null check makes repeated calls harmless, for example back key followed by
    	// onDestroy.
    	if(mediaPlayer != null){
    		mediaPlayer.stop();
    		mediaPlayer.release();
    		mediaPlayer = null;
    	}
    }
    
    /**
     * Picks the clip to play: lanIndex above 1 forces English, otherwise a "zh" locale gets
     * Chinese and any other locale English; exceptions from create or start are printed and no
     * clip plays.
     */
    public void playAudio(){
		try {
			if(lanIndex > 1){
				mediaPlayer = MediaPlayer.create(WifiConfigSetup2Activity.this,R.raw.wifi_config_setup2_en);
				mediaPlayer.start();
			}else if(Locale.getDefault().getLanguage().equals("zh") 
					||Locale.getDefault().getLanguage().equals("zh_CN")){
				mediaPlayer = MediaPlayer.create(WifiConfigSetup2Activity.this,R.raw.wifi_config_setup2_cn);
				mediaPlayer.start();
			}else{
				mediaPlayer = MediaPlayer.create(WifiConfigSetup2Activity.this,R.raw.wifi_config_setup2_en);
				mediaPlayer.start();
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Stops the prompt and finishes before the default key handling runs.
    	if(keyCode == KeyEvent.KEYCODE_BACK){
    		stopAudio();
    		finish();
    	}
    	return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Go Next step
     */
    public void next(){
        // The extra keys must match what WifiConfigSetup3Activity reads: wifi_name, wifi_pwd, key
        // and mLocalIp.
        Intent intent = new Intent(WifiConfigSetup2Activity.this,WifiConfigSetup3Activity.class);
        intent.putExtra("wifi_name", wifi_ssid_et.getText().toString());
        intent.putExtra("wifi_pwd", wifi_pwd_et.getText().toString());
        // Fixed string that step 3 passes to StartSmartConnection as its key argument.
        intent.putExtra("key", "0123456789012345");
        intent.putExtra("mLocalIp", mLocalIp);
        //save wifi name and password
        edit.putString(wifi_ssid_et.getText().toString(), wifi_pwd_et.getText().toString());
        // commit writes synchronously, so the saved password exists before the next screen opens.
        edit.commit();
        startActivity(intent);
    }
    
    /**
     * See password or not see password
     */
    private void showPwd() {
        // The flag and icon flip together; each tap toggles between plain text and masked dots.
        if (isSeePwd) {
            isSeePwd = false;
            wifi_pwd_et.setTransformationMethod(HideReturnsTransformationMethod
                    .getInstance());
            see_pwd_iv.setImageResource(R.mipmap.setting_see_passwd);
        } else {
            isSeePwd = true;
            wifi_pwd_et.setTransformationMethod(PasswordTransformationMethod
                    .getInstance());
            see_pwd_iv.setImageResource(R.mipmap.setting_nosee_passwd);
        }
        // EditText text repositioning of cursor
        CommonUtils.toTextEnd(wifi_pwd_et);
    }

    @SuppressLint("WifiManagerLeak")
    private void initNetWorkParam() {
        mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        if (mWifiManager.isWifiEnabled()) {
            WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
            // Android reports UTF-8 SSIDs wrapped in double quotes; for example "\"HomeNet\"" has
            // length 9, and substring(1, 8) gives HomeNet.
            mConnectedSsid = wifiInfo.getSSID();
            final int iLen = mConnectedSsid.length();
            // An empty SSID leaves both fields blank and mLocalIp at 0.
            if (iLen == 0) {
                return;
            }
            if (mConnectedSsid.startsWith("\"") && mConnectedSsid.endsWith("\"")) {
                mConnectedSsid = mConnectedSsid.substring(1, iLen - 1);
            }
            mLocalIp = wifiInfo.getIpAddress();
            wifi_ssid_et.setText(mConnectedSsid);
            // Defaults to empty when no password has been saved for this SSID.
            String passwd = sPre.getString(mConnectedSsid, "");
            wifi_pwd_et.setText(passwd);
        } else {// Open Wifi
            showDialog(getTextString(R.string.wifi_config_wifi_enable), true);
        }
    }

    @Override
    protected void onDialogOK() {
        finish();
        removeWifiConfigActivity();
    }
}
