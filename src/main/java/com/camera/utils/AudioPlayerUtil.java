/*
 * Wraps the shared solvodor AudioPlayer. init registers a callback that loads the two webrtc
 * native libraries, then obtains a player with Frequency.PCM_8K. start, the sound and recording
 * toggles, feeding play data, reading filtered data and stop all pass straight to that player.
 * init must come before any of them, because aPlayer is null until it runs.
 */
package com.camera.utils;

import android.content.Context;

import com.solvodor.api.Frequency;
import com.solvodor.api.InitLibrary;

/**
 * 音频播放辅助类
 */
public class AudioPlayerUtil {

	private com.solvodor.api.AudioPlayer aPlayer;
	private Context context;
	private Frequency hz = Frequency.PCM_8K;
	private static AudioPlayerUtil instance;

	public AudioPlayerUtil(Context context) {
		this.context = context;
	}
	
	/**
	 * Later calls ignore their context and return the instance built from the first call. The
	 * public constructor can still create separate instances.
	 */
	public static AudioPlayerUtil getInstance(Context context){
		if(null==instance){
			instance=new AudioPlayerUtil(context);
		}
		return instance;
	}

	public void init() {
		com.solvodor.api.AudioPlayer.getInstance().setLoadLibrary(
				new InitLibrary() {
					@Override
					public void loadLibrary() {
						System.loadLibrary("webrtc_android");
						System.loadLibrary("webrtc_jni");
					}
				});

		aPlayer = com.solvodor.api.AudioPlayer.getInstance().init(this.context, null, hz);
	}

	public void start() {
		// start reuses the player's current sound and recording flags, so toggles made before
		// start carry over.
		aPlayer.start(aPlayer.isSoundOn(), aPlayer.isAudioRecord());
	}

	public void soundOn() {
		aPlayer.soundOn();
	}

	public void soundOff() {
		aPlayer.soundOff();
	}

	public void resumeAudioRecord() {
		aPlayer.resumeAudioRecord();
	}

	public void pauseAudioRecord() {
		aPlayer.pauseAudioRecord();
	}

	public boolean putPlayData(byte[] dataBuffer, int dataLength) {
		return aPlayer.putPlayData(dataBuffer, dataLength);
	}
	
	public byte[] getFilterData(){
		return this.aPlayer.getFilterData();
	}

	public void stop() {
		aPlayer.stop();
	}

}
