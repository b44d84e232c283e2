/*
 * Broadcasts the SSID and password from the previous step to a camera, over two channels at once.
 * When done is tapped, a full-screen popup with a frame animation and countdown appears. At the
 * same time, one pool thread plays the credentials as encoded sound through VoicePlayer, and
 * another starts an Elian smart connection. timerHandler ticks once a second on the main thread.
 * When the count runs out, it opens the search screen, stops both senders and finishes. The
 * volatile isExit flag is set by stopConnect and polled by the sound thread, which is how leaving
 * the screen ends that loop.
 */
package com.camera.activity;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bluecam.R;
import com.bluenet.api.DeviceAPI;
import com.bluenet.util.LogUtil;
import com.camera.component.HeaderBar;
import com.camera.utils.CommonUtils;
import com.camera.utils.ImageAnim;
import com.mediatek.elian.ElianNative;

import java.util.Locale;

import voice.encoder.DataEncoder;
import voice.encoder.VoicePlayer;
import voice.encoder.VoicePlayerListener;

/**
 * @ClassName: WifiConfigSetup3Activity
 * 
 */
public class WifiConfigSetup3Activity extends BaseActivity {

	/**
	 * Created only in showSendVoiceDialog, so it is null until done is tapped.
	 */
	private PopupWindow dialogWin;

	private ImageView cam_view, send_iv;
	private TextView timer_tv,done_btn, toast1_tv, toast2_tv;

	/**
	 * Volatile because stopConnect writes it on the main thread while the sound loop reads it on a
	 * pool thread.
	 */
	private volatile boolean isExit = false;

	private Dialog dialog;

	private VoicePlayer player;

	private ImageAnim anim;

	MediaPlayer mediaPlayer = null;
	// Voice connection wifi default wait time 30 seconds
	private int timer = 30;
	/**
	 * Each message either decrements timer and schedules the next one a second later, or ends the
	 * flow when timer is 1. Starting from 30, ticks at 1 s through 29 s take it down to 1, and the
	 * message at about 30 s ends the flow.
	 */
	private Handler timerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (timer == 1) {
				stopAnimation();
				// Opens CommonActivity with the Add_SearchFragment class name as the next screen.
				openActicity("wifi_config", CommonActivity.class, "com.camera.fragment.Add_SearchFragment");
				stopConnect();
				finish();
				removeWifiConfigActivity();
				// Any exception while dismissing is ignored, so the timeout path never throws
				// after finish.
				try {
					if (dialogWin != null && dialogWin.isShowing()) {
						dialogWin.dismiss();
					}
				} catch (Exception e) {
				}
			} else {
				timer--;
				timer_tv.setText(timer + "s");
				timerHandler.sendEmptyMessageDelayed(0, 1000);
			}
		}
	};

	/**
	 * Ten frames that ImageAnim cycles at 200 ms each.
	 */
	private int[] imgResId = { R.mipmap.voice_anim1, R.mipmap.voice_anim2, R.mipmap.voice_anim3, R.mipmap.voice_anim4,
			R.mipmap.voice_anim5, R.mipmap.voice_anim6, R.mipmap.voice_anim7, R.mipmap.voice_anim8,
			R.mipmap.voice_anim9, R.mipmap.voice_anim10, };

	private String wifi_name;
	private String wifi_pwd;
	private String key;
	private int mLocalIp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_config_setup3_screen);
		wifi_name = getIntent().getStringExtra("wifi_name");
		wifi_pwd = getIntent().getStringExtra("wifi_pwd");
		key = getIntent().getStringExtra("key");
		// Defaults to 0 when the extra is absent; here it is only logged.
		mLocalIp = getIntent().getIntExtra("mLocalIp", 0);
		LogUtil.printLog("wifi_name == " + wifi_name + " , mLocalIp == " + mLocalIp);
		addWifiConfigActvity(this);
		initView();
		autoSetAudioVolumn(0.6f);
		// One player per activity; stopConnect stops it.
		player = DeviceAPI.startVoicePlayer();
		player.setListener(new VoicePlayerListener() {
			@Override
			public void onPlayStart(VoicePlayer voicePlayer) {
			}

			@Override
			public void onPlayEnd(VoicePlayer voicePlayer) {
			}
		});
		int libVersion = ElianNative.GetLibVersion();
		int protoVersion = ElianNative.GetProtoVersion();
		LogUtil.printLog("WifiConfigSetup3Activity elian libVersion==" + libVersion + " protoVersion==" + protoVersion);
	}

	// Send voice information
	private void startSendVoice() {
		// The do-while with ++count <= 2 runs three passes (count 0, 1, 2), each a play followed
		// by a 5 s sleep, so roughly 15 s. isExit is checked before each play, so at most one play
		// follows a stop.
		poolExecutor.execute(new Runnable() {

			@Override
			public void run() {
				if (player != null) {
					int count = 0;
					do {
						if (isExit) {
							player.stop();
							break;
						}
						// encode ssid and password as sound
						player.play(DataEncoder.encodeSSIDWiFi(wifi_name, wifi_pwd), 1, 200);
						try {
							Thread.sleep(5000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} while (++count <= 2);
				}
			}
		});
	}

	// Send wifi info via Elian smart connection
	private void startSendElian() {
		// Waits 2 s, then initialises and starts the smart connection once; this runnable never
		// stops it, and stopConnect calls StopSmartConnection.
		poolExecutor.execute(new Runnable() {

			@Override
			public void run() {
				// Wait two seconds before sending
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				ElianNative.GetLibVersion();
				ElianNative.GetProtoVersion();
				LogUtil.printLog("WifiConfigSetup3Activity send Elian ssid==" + wifi_name);

				ElianNative.InitSmartConnection(null, 0, 1);
				int ret = ElianNative.StartSmartConnection(wifi_name, wifi_pwd, key);
				LogUtil.printLog("StartSmartConnection ret == " + ret);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ensures both senders and the clip are stopped however the activity ends.
		stopConnect();
		stopAudio();
	}

	private void stopConnect() {
		// Set first so the sound loop exits at its next check.
		isExit = true;
		// The countdown ends with the senders, so no search screen opens after the user left.
		timerHandler.removeCallbacksAndMessages(null);
		ElianNative.StopSmartConnection();
		if (player != null) {
			LogUtil.printLog("Voice send is stop ==" + player.isStopped());
			player.stop();
		}
	}

	private void initView() {
		header_bar = (HeaderBar) findViewById(R.id.header_bar);
		header_bar.setTitleText(getTextString(R.string.wifi_config_setup3_title));
		header_bar.setClickListener(new HeaderBar.OnHeaderBarClickListener() {
			@Override
			public void back() {
				stopAudio();
				stopConnect();
				finish();
			}
		});

		toast1_tv = (TextView) findViewById(R.id.toast1_tv);
		toast2_tv = (TextView) findViewById(R.id.toast2_tv);

		StringBuffer toast1 = new StringBuffer();
		StringBuffer toast2 = new StringBuffer();
		
		// Html.fromHtml treats "\n" as ordinary whitespace. So the Chinese branch puts both parts
		// inline in one HTML string, while the other branch sets plain text ending in "\n" and
		// then appends the red part, making it start on a new line.
		if (Locale.getDefault().getLanguage().equals("zh")
				|| Locale.getDefault().getLanguage().equals("zh_CN")) {
			toast1.append(getTextString(R.string.wifi_config_setup3_toast1))
					.append(CommonUtils.getFond(getTextString(R.string.wifi_config_setup3_toast2), "#EB7373"));
			toast2.append(getTextString(R.string.wifi_config_setup3_toast3))
					.append(CommonUtils.getFond(getTextString(R.string.wifi_config_setup3_toast4), "#EB7373"));
			toast1_tv.setText(Html.fromHtml(toast1.toString()));
			toast2_tv.setText(Html.fromHtml(toast2.toString()));
		} else {
			toast1.append(getTextString(R.string.wifi_config_setup3_toast1)).append("\n");
			toast2.append(getTextString(R.string.wifi_config_setup3_toast3)).append("\n");

			toast1_tv.setText(toast1.toString());
			toast1_tv.append(Html.fromHtml(CommonUtils.getFond(getTextString(R.string.wifi_config_setup3_toast2),
					"#EB7373")));

			toast2_tv.setText(toast2.toString());
			toast2_tv.append(Html.fromHtml(CommonUtils.getFond(getTextString(R.string.wifi_config_setup3_toast4),
					"#EB7373")));
		}

		cam_view = (ImageView) findViewById(R.id.cam_view);

		done_btn = (TextView) findViewById(R.id.done_btn);
		done_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Order matters here: the popup is shown and the countdown starts, then both
				// senders are queued on the pool, then the prompt stops.
				showSendVoiceDialog();
				startSendVoice();
				startSendElian();
				stopAudio();
			}
		});
		
		playAudio();
	}

	public void stopAudio() {
		// Releases the clip whether it is still playing or has finished.
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	public void playAudio() {
		try {
			// Uses the same clip selection as in step 2: English when lanIndex is above 1,
			// otherwise Chinese for a "zh" locale.
			if (lanIndex > 1) {
				mediaPlayer = MediaPlayer.create(WifiConfigSetup3Activity.this, R.raw.wifi_config_setup3_en);
				mediaPlayer.start();
			} else if (Locale.getDefault().getLanguage().equals("zh")
					|| Locale.getDefault().getLanguage().equals("zh_CN")) {
				mediaPlayer = MediaPlayer.create(WifiConfigSetup3Activity.this, R.raw.wifi_config_setup3_cn);
				mediaPlayer.start();
			} else {
				mediaPlayer = MediaPlayer.create(WifiConfigSetup3Activity.this, R.raw.wifi_config_setup3_en);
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
		// The hardware back key is consumed, so this screen is left only through the header back
		// button or the timeout.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void showSendVoiceDialog() {
		View view = LayoutInflater.from(this).inflate(R.layout.wifi_send_voice_dialog, null);
		// send_iv must be bound before startAnimation, which does nothing while it is null.
		send_iv = (ImageView) view.findViewById(R.id.send_iv);
		timer_tv = (TextView) view.findViewById(R.id.timer_tv);
		timer_tv.setText(timer + "s");
		startAnimation();

		dialogWin = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// A non-focusable, full-screen window that ignores outside touches and covers the screen
		// while sending; cam_view only supplies the window token for showAtLocation.
		dialogWin.setFocusable(false);
		dialogWin.setOutsideTouchable(false);
		dialogWin.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialogWin.showAtLocation(cam_view, Gravity.CENTER, 0, 0);

		// First tick; every later one is scheduled by timerHandler itself.
		timerHandler.sendEmptyMessageDelayed(0, 1000);
	}

	private void startAnimation() {
		if (send_iv != null) {
			anim = new ImageAnim();
			anim.startAnim(send_iv, imgResId, 200);
		}
	}

	private void stopAnimation() {
		// The null guard covers stopping before the popup was ever shown.
		if (anim != null) {
			anim.stopAnim();
		}
	}

}
