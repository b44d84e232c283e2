/*
 * Drives a camera live-view screen in two modes: a single camera held in camera, or a four-slot
 * grid held in fourCameraList, where each slot is a map that either holds one camera under CAM_KEY
 * or is empty. playStream is the common path: it binds a render as the camera's stream callback,
 * then either shows the offline status and reconnects, or starts the stream on poolExecutor. The
 * slot methods share the presenter's lock and use 1-based positions, with 0 meaning the single
 * view or no slot; status 100 is treated as online throughout. Camera events reach the view
 * through freshHandler, and onDestory saves the occupied slots' device IDs, which initData reads
 * back on the next start.
 */
package com.camera.presenter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.bluecam.R;
import com.bluenet.camManager.BCamera;
import com.bluenet.camManager.MessageBean;
import com.bluenet.db.MessageDao;
import com.bluenet.util.LogUtil;
import com.bluenet.util.PreferencesUtil;
import com.bluenet.util.StringUtil;
import com.camera.bean.Contants;
import com.camera.component.QJShareRender;
import com.camera.component.ShaderRender;
import com.camera.utils.AudioPlayer;
import com.camera.utils.AudioPlayerUtil;
import com.camera.utils.CustomAudioRecorder;
import com.camera.utils.CustomBuffer;
import com.camera.utils.FileHelper;
import com.camera.view.ICameraPlayView;

import java.io.File;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraPlayPresenter_copy extends BasePresenter<ICameraPlayView> implements CustomAudioRecorder.AudioRecordResult {

	/**
	 * The camera that single-view playback, audio, talk, snapshots, recording and image settings
	 * act on; showFourCamera also places it in a slot.
	 */
	private BCamera camera;
	/**
	 * Stream quality passed to playStream by the slot and camera-switch methods; nothing in this
	 * class assigns it, so it stays 1.
	 */
	private int resolution = 1;
	private AudioPlayer audioPlayer;
	private CustomBuffer audioBuffer;
	private static final int AUDIO_BUFFER_START_CODE = 0xff00ff;
	private MessageDao messageDao;

	/**
	 * True while the grid is shown; it decides whether playCamera and onCameraStatusChangeEvent
	 * work on slots or on camera.
	 */
	private boolean isFourView = false;

	/**
	 * Preferences key for a JSON array of device IDs, written by onDestory and read by initData.
	 */
	private static final String CACHE_CAM = "cache_cam";

	/**
	 * Holds four entries after initData, one per grid position in order, with an empty map for a
	 * free slot. It is null before initData runs and after onDestory.
	 */
	private List<Map<Long, BCamera>> fourCameraList = null;
	/**
	 * The only key used in the slot maps.
	 */
	private static final Long CAM_KEY = 1L;
	/**
	 * Second audio path, used by the methods ending in 1 and by onAudioDataEvent;
	 * initAudioPlayerUtil must run before any of them.
	 */
	private AudioPlayerUtil audioPlayerUtil;
	/**
	 * Microphone source for openTalk; its samples come back through AudioRecordData.
	 */
	private CustomAudioRecorder audioRecorder = null;

	// 初始化播放器基础资源
	public void initCameraPlay(long camHandler, ShaderRender render) {
		camera = cameraManager.getCamera(camHandler);
		messageDao = MessageDao.getInstance(context);
		audioBuffer = new CustomBuffer();
		audioRecorder = new CustomAudioRecorder(this);
		if (getIView() != null) {
			getIView().cameraLoadComplete(cameraManager.getCameraList());
		}
		// Position 0 marks the single view, so playStream also requests the image parameters.
		playStream(camHandler, render, resolution, 0);
		// The quad-view slot list is loaded in the background. initData holds the presenter's lock
		// meanwhile, so the slot methods, which take it too, wait for the whole list.
		poolExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				try {
					initData();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Gets the shared player and starts it; call this once before playAudio1, stopPlayAudio1,
	 * openTalk1 or closeTalk1.
	 */
	public void initAudioPlayerUtil(Context context) {
		audioPlayerUtil = AudioPlayerUtil.getInstance(context);
		audioPlayerUtil.init();
		audioPlayerUtil.start();
	}
	
	/**
	 * Same set-up for the share render, but it neither sends the camera list to the view nor loads
	 * the slot list, so fourCameraList stays null.
	 */
	public void initCameraPlay_QJ(long camHandler, QJShareRender render) {
		camera = cameraManager.getCamera(camHandler);
		messageDao = MessageDao.getInstance(context);
		audioBuffer = new CustomBuffer();
		audioRecorder = new CustomAudioRecorder(this);
		playStream_Qj(camHandler, render, 0);
	}
	
	/**
	 * Rebuilds the slot list from CACHE_CAM. It takes at most the first four IDs and skips IDs the
	 * manager does not know, then pads with empty maps to exactly four. Sort times are the current
	 * time plus the index, so the cached order becomes age order: the first ID counts as the
	 * oldest and is the first one putCameraForPosition replaces.
	 */
	private synchronized void initData() throws JSONException {
		fourCameraList = new ArrayList<>();
		String cacheCam = PreferencesUtil.getString(context, CACHE_CAM, "");
		if(!StringUtil.isEmpty(cacheCam)) {
			// A malformed cached string throws JSONException here, before any slot is added;
			// initCameraPlay's task catches it and the list stays empty.
			JSONArray arr = new JSONArray(cacheCam);
			int arrLen = arr.length();
			if(arrLen >= 4) {
				arrLen = 4;
			}
			for(int i = 0; i < arrLen; i++) {
				String camID = arr.getString(i);
				LogUtil.printLog(" +++++++++load camID == " + camID );
				BCamera cam = cameraManager.getCamera(camID);
				if(cam != null) {
					cam.setSortTime(System.currentTimeMillis() + i);
					Map<Long, BCamera> camMap = new HashMap<>();
					camMap.put(CAM_KEY, cam);
					if(fourCameraList != null) {
						fourCameraList.add(camMap);
					}
				}
				// Every cached ID adds a 100 ms pause, so four IDs hold the lock for at least 400
				// ms.
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if(fourCameraList != null) {
				int camLen = fourCameraList.size();
				// Example: if two cameras were loaded, leftLen is 2, so slots 3 and 4 become empty
				// maps.
				int leftLen = 4 - camLen;
				for(int i =0; i < leftLen; i++) {
					Map<Long, BCamera> camMap = new HashMap<>();
					if(fourCameraList != null) {
						fourCameraList.add(camMap);
					}
				}
			}
		} else {
			for(int i =0; i < 4; i++) {
				Map<Long, BCamera> camMap = new HashMap<>();
				if(fourCameraList != null) {
					fourCameraList.add(camMap);
				}
			}
		}
	}
	
	/**
	 * Reconnects on poolExecutor after closing audio and stream; an unknown handle does nothing.
	 */
	public void connectCamera(long camHandler) {
		final BCamera cam = cameraManager.getCamera(camHandler);
		poolExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				if(cam != null) {
					cam.closeAudio();
					cam.closeStream();
					cam.connectCamera();
				}
			}
		});
	}
	
	/**
	 * position is 1-based; an empty slot does nothing.
	 */
	public synchronized void connectFourCamera(int position) {
		Map<Long, BCamera> camMap = fourCameraList.get(position - 1);
		if(camMap != null) {
			BCamera camera = camMap.get(CAM_KEY);
			if(camera != null) {
				connectCamera(camera.getCamHandler());
			}
		}
	}
	
	/**
	 * Returns the 1-based slot whose camera has the same handle, or 0 if no slot has it.
	 */
	public synchronized int existCamera(long camHandler) {
		int position = 0;
		BCamera camera = cameraManager.getCamera(camHandler);
		int len = fourCameraList.size();
		for(int i = 0; i < len; i++) {
			Map<Long, BCamera> camMap = fourCameraList.get(i);
			BCamera cam = camMap.get(CAM_KEY);
			if(cam != null) {
				if(cam.getCamHandler() == camera.getCamHandler()) {
					position = i + 1;
					break;
				}
			}
		}
		return position;
	}
	
	/**
	 * Puts the camera in the lowest empty slot with a fresh sort time and returns that 1-based
	 * position, or 0 when all four slots are full.
	 */
	private synchronized int putCamera(long camHandler) {
		int position = 0;
		BCamera camera = cameraManager.getCamera(camHandler);
		int len = fourCameraList.size();
		for(int i = 0; i < len; i++) {
			Map<Long, BCamera> camMap = fourCameraList.get(i);
			BCamera cam = camMap.get(CAM_KEY);
			if(cam == null) {
				camera.setSortTime(System.currentTimeMillis());
				camMap.put(CAM_KEY, camera);
				position = i + 1;
				break;
			}
		}
		return position;
	}
	
	/**
	 * Evicts the slot with the oldest sort time. Both callers reach it only after putCamera
	 * returned 0, so every map holds a camera and getSortTime is never called on an empty slot.
	 */
	private synchronized int putCameraForPosition(long camHandler) {
		int position = 0;
		BCamera cam = cameraManager.getCamera(camHandler);
		int len = fourCameraList.size();
		List<Map<Long, BCamera>> temList = new ArrayList<Map<Long,BCamera>>();
		temList.addAll(fourCameraList);
		// Sorts a copy newest first, so index 3 is the oldest. Example: sort times 1000, 1003,
		// 1001, 1002 in slots 1 to 4 sort as 1003, 1002, 1001, 1000, and slot 1 is replaced.
		Collections.sort(temList,new Comparator<Map<Long,BCamera>>() {
            @Override
            public int compare(Map<Long,BCamera> b1, Map<Long,BCamera> b2) {
            	Long time1= 0L;
            	Long time2 = 0L;
            	 time1 = b1.get(CAM_KEY).getSortTime();
            	 time2 = b2.get(CAM_KEY).getSortTime();
                return time2.compareTo(time1);
            }
        }); 
		for(Map<Long, BCamera> map: temList) {
			LogUtil.printLog(map.get(CAM_KEY).getCamHandler()+ "--->Play putCameraForPosition time == " + map.get(CAM_KEY).getSortTime());
		}
		Map<Long, BCamera> temMap = temList.get(3);
		for(int i = 0; i < len; i++) {
			Map<Long, BCamera> camMap = fourCameraList.get(i);
			// An identity check finds the original slot of the map picked from the copy.
			if(temMap == camMap) {
				BCamera temCam = camMap.get(CAM_KEY);
				// The evicted camera's stream is closed before its map is reused for the new
				// camera.
				temCam.closeStream();
				camMap.clear();
				cam.setSortTime(System.currentTimeMillis());
				camMap.put(CAM_KEY, cam);
				position = i + 1;
				LogUtil.printLog("---> Play putCameraForPosition position == " + position );
				break;
			}
		}
		temList.clear();
		return position;
	}
	
	/**
	 * Switches to the grid at once. Then, on poolExecutor, it makes sure camera has a slot and
	 * starts a stream for each occupied slot in the matching render.
	 */
	public void showFourCamera(final ShaderRender render1, final ShaderRender render2, final ShaderRender render3, final ShaderRender render4) {
		isFourView = true;
		poolExecutor.execute(new Runnable() {
			
			@Override
			public void run() {
				stopPlayAudio();
				// Three steps: keep the camera's slot if it has one, else take a free slot, else
				// replace the oldest.
				int position = existCamera(camera.getCamHandler());
				LogUtil.printLog("Play exist = " + position);
				if(position == 0) {
					int isPut = putCamera(camera.getCamHandler());
					if(isPut == 0) {
						putCameraForPosition(camera.getCamHandler());
					}
				}
				int len = fourCameraList.size();
				for(int i = 0; i < len; i++) {
					Map<Long, BCamera> camMap;
					synchronized (CameraPlayPresenter_copy.this) {
						// Leaving drops the list, and the streams not yet started stay off.
						if(fourCameraList == null) {
							break;
						}
						camMap = fourCameraList.get(i);
					}
					if(camMap != null) {
						BCamera cam = camMap.get(CAM_KEY);
						if(cam != null) {
							// Slot i plays in render i + 1 and reports position i + 1.
							if(i == 0) {
								playStream(cam.getCamHandler(), render1, resolution, i + 1);
							}
							if(i == 1) {
								playStream(cam.getCamHandler(), render2, resolution, i + 1);
							}
							if(i == 2) {
								playStream(cam.getCamHandler(), render3, resolution, i + 1);
							}
							if(i == 3) {
								playStream(cam.getCamHandler(), render4, resolution, i + 1);
							}
						}
					}
					// Streams start 500 ms apart.
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	/**
	 * Handles a camera picked while the grid is shown. If the camera is already in a slot, it is
	 * reconnected when offline or the view is told its slot, and 0 is returned. Otherwise it is
	 * placed as in showFourCamera, started in that slot's render, and the slot is returned.
	 */
	public synchronized int onItemFourCamera(long camHandler, ShaderRender render1, ShaderRender render2, ShaderRender render3, ShaderRender render4) {
		int putPosition = 0;
		BCamera itemcam = cameraManager.getCamera(camHandler);
		if(itemcam != null) {
			int position = existCamera(camHandler);
			if(position > 0) {
				if(itemcam.getStatus() != 100) {
					connectCamera(itemcam.getCamHandler());
				} else {
					getIView(). isExistCamera(position);
				}
			} else {
				putPosition = putCamera(camHandler);
				if(putPosition == 0) {
					putPosition = putCameraForPosition(camHandler);
				}
				if(putPosition == 1) {
					playStream(itemcam.getCamHandler(), render1, resolution, putPosition);
				} else if(putPosition == 2) {
					playStream(itemcam.getCamHandler(), render2, resolution, putPosition);
				} else if(putPosition == 3) {
					playStream(itemcam.getCamHandler(), render3, resolution, putPosition);
				} else if(putPosition == 4) {
					playStream(itemcam.getCamHandler(), render4, resolution, putPosition);
				}
			}
		}
		return putPosition;
	}
	
	/**
	 * Leaves the grid for one slot. It returns false and changes nothing if the slot is empty.
	 * Otherwise that camera becomes camera, every slot stream is closed, its own included, and it
	 * restarts in the given render; the nonzero position means no image parameters are requested.
	 */
	public synchronized boolean showFullCamera(int position, ShaderRender render) {
		boolean isSuc = false;
		Map<Long, BCamera> camMap = fourCameraList.get(position - 1);
		BCamera cam = camMap.get(CAM_KEY);
		if(cam == null) {
			
		} else {
			camera = cam;
			isFourView = false;
			int len = fourCameraList.size();
			for(int i = 0; i < len; i ++) {
				Map<Long, BCamera> map = fourCameraList.get(i);
				BCamera camT = map.get(CAM_KEY);
				if(camT != null) {
					camT.setPlaying(false);
					camT.closeStream();
				}
			}
			playStream(camera.getCamHandler(), render, resolution, position);
			isSuc = true;
		}
		return isSuc;
	}
	
	// 播放摄像头
	public synchronized void playCamera(long camHandler, int position, ShaderRender render) {
		if(isFourView) {
			int index = existCamera(camHandler);
			if(index > 0) {
				getIView().isExistCamera(index);
			} else {
				BCamera camera = cameraManager.getCamera(camHandler);
				if(camera != null) {
					// Removing and re-adding at the same index keeps the list at four entries.
					Map<Long, BCamera> camMap = fourCameraList.remove(position - 1);
					if(camMap != null) {
						BCamera cam = camMap.get(CAM_KEY);
						if(cam != null) {
							cam.closeStream();
						}
					}
					camera.setSortTime(System.currentTimeMillis());
					Map<Long, BCamera> camMap1 = new HashMap<Long, BCamera>();
					camMap1.put(CAM_KEY, camera);
					fourCameraList.add(position - 1, camMap1);
					playStream(camHandler, render, resolution, position);
				}
			}
		} else {
			if(this.camera != null) {
				this.camera.closeStream();
				// Clears the old camera's stream callback before the new camera is bound to the
				// render.
				this.camera.setStreamCallBack(null);
			}
			 this.camera = cameraManager.getCamera(camHandler);
			stopPlayAudio();
			playStream(camHandler, render, resolution, 0);
		}
	}

	// 切换码流
	public void changeResolution(ShaderRender render, int resolution) {
		// Restarts camera's stream at the given quality in the single-view position; the
		// resolution field is left unchanged.
		playStream(camera.getCamHandler(), render, resolution, 0);
	}

	// 播放码流
	public synchronized void playStream(final long camHandler, ShaderRender render, final int resolution, final int position) {
		final BCamera camera = cameraManager.getCamera(camHandler);
		if(camera == null) return;
		LogUtil.printLog("playStream camHandler ==" + camHandler + " ,and position == " + position);
		render.reset();
		camera.setStreamCallBack(render);
		if (camera.getStatus() != 100) {// 摄像头不在线时，不能播放码流，提示用户当前摄像头状态
			String onLineMsg = Contants.getOnlineStatusString(camera.getStatus(), context);
			if (getIView() != null) {
				getIView().cameraOnLineStatusShow(onLineMsg, position);
			}
			connectCamera(camHandler);
		} else {// 摄像头在线，正常播放
			if (getIView() != null) {
				getIView().cameraOnLineStatusShow(context.getResources().getString(R.string.camera_load_stream), position);
			}
			poolExecutor.execute(new Runnable() {

				@Override
				public void run() {
					// Closing first restarts a stream that is already running, which
					// changeResolution relies on.
					camera.closeStream();
					camera.playStream(resolution);

					camera.setPlaying(true);
					if(position == 0) {
						camera.getCameraParam(8229);
					}
				}
			});
		}
	}
	
	/**
	 * Same flow as playStream for the share render, but it does not reset the render, always uses
	 * position 0 and requests no parameters.
	 */
	public synchronized void playStream_Qj(final long camHandler, QJShareRender render, final int resolution) {
		final BCamera camera = cameraManager.getCamera(camHandler);
		if(camera == null) return;
		LogUtil.printLog("playStream camHandler ==" + camHandler );
		camera.setStreamCallBack(render);
		if (camera.getStatus() != 100) {// 摄像头不在线时，不能播放码流，提示用户当前摄像头状态
			String onLineMsg = Contants.getOnlineStatusString(camera.getStatus(), context);
			if (getIView() != null) {
				getIView().cameraOnLineStatusShow(onLineMsg, 0);
			}
			connectCamera(camHandler);
		} else {// 摄像头在线，正常播放
			if (getIView() != null) {
				getIView().cameraOnLineStatusShow(context.getResources().getString(R.string.camera_load_stream), 0);
			}			
			poolExecutor.execute(new Runnable() {

				@Override
				public void run() {
					camera.closeStream();
					camera.playStream(resolution);
					camera.setPlaying(true);
				}
			});
		}
	}

	/**
	 * Starts the buffered player path, but only for an online camera. The buffer is emptied first
	 * so earlier samples are not played; the player is created on first use and kept until
	 * stopPlayAudio.
	 */
	public void playAudio() {
		if (camera != null && camera.getStatus() == 100) {
			audioBuffer.ClearAll();
			if (audioPlayer == null) {
				audioPlayer = new AudioPlayer(audioBuffer);
			}
			audioPlayer.AudioPlayStart();
			camera.openAudio();
		}
	}
	// 打开声音
	public void playAudio1() {
		if (camera != null && camera.getStatus() == 100) {
			audioPlayerUtil.soundOn();
			camera.openAudio();
		}
	}
	// 关闭声音
	public void stopPlayAudio1() {
		if (camera != null) {
			camera.closeAudio();
		}
		audioPlayerUtil.soundOff();
	}
	
	// 关闭声音
	public void stopPlayAudio() {
		// The buffer is always emptied, but camera audio is closed only if playAudio created a
		// player.
		audioBuffer.ClearAll();
		if (audioPlayer != null) {
			if(camera != null) {
				camera.closeAudio();
			}
			audioPlayer.AudioPlayStop();
			// Dropping the player makes the next playAudio build a new one.
			audioPlayer = null;
		}
	}

	// 上行对讲
	public void openTalk() {
		// Opens the talk channel and starts the recorder, whose samples AudioRecordData sends to
		// camera.
		LogUtil.printLog("openTalk 1+++++++++++");
		if (camera != null) {
			LogUtil.printLog("openTalk 2+++++++++++");
			camera.openTalk();
			if (audioRecorder != null) {
				LogUtil.printLog("openTalk 3+++++++++++");
				audioRecorder.startRecord();
			}
		}
	}
	// 为 true 时对讲发送线程持续运行
	private volatile boolean isStopTalk = true;
	/**
	 * Sends filtered microphone data to camera on poolExecutor until closeTalk1 or onDestory
	 * clears isStopTalk. When no data is ready the loop tries again at once, and it ends if camera
	 * becomes null.
	 */
	public void openTalk1() {
		if (camera != null) {
			camera.openTalk();
			audioPlayerUtil.resumeAudioRecord();
			isStopTalk = true;
			poolExecutor.execute(new Runnable() {
				
				@Override
				public void run() {
					while(isStopTalk) {
						if(audioPlayerUtil == null) continue;
						byte[] data = audioPlayerUtil.getFilterData();
						if(data == null) continue;
						if(camera == null) {
							break;
						}
						camera.sendTalkData(data, data.length);
					}
				}
			});
		}
	}
	public void closeTalk1() {
		if (camera != null) {
			// Clearing the flag ends the sending loop after its current pass.
			isStopTalk = false;
			camera.closeTalk();
			audioPlayerUtil.pauseAudioRecord();
		}
	}
	
	/**
	 * Pairs with openTalk: it closes the channel and stops the recorder.
	 */
	public void closeTalk() {
		if (camera != null) {
			camera.closeTalk();
			if (audioRecorder != null) {
				audioRecorder.stopRecord();
			}
		}
	}

	/**
	 * Passes the command code straight to the camera.
	 */
	public void controlCamera(int cmd) {
		if (camera != null) {
			camera.controlCamera(cmd);
		}
	}

	/**
	 * 拍照
	 */
	public void takePicture() {
		// Only an online camera is captured. The file name joins the current time as
		// yyyyMMdd_HHmmss, the device ID and the stored picture count plus one, so a device with 4
		// pictures gets index 5.
		if (camera != null && camera.getStatus() == 100) {
			int index = messageDao.getPictureCount(camera.getCameraBean().getDevID()) + 1;
			SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd_HHmmss");
			String strDate = f.format(new Date());
			String fileName = strDate + "_" + camera.getCameraBean().getDevID() + "_" + index + ".jpg";
			File imageDir = new File(FileHelper.IMAGE_PATH);
			if (!imageDir.exists()) {
				imageDir.mkdirs();
			}
			String path = FileHelper.IMAGE_PATH + "/" + fileName;
			camera.takePicture(path);

			MessageBean model = new MessageBean();
			// Type 1 marks a picture record; stopRecord uses 2 for video.
			model.setMsgType(1);
			model.setMessage(camera.getCameraBean().getDevName());
			model.setTime(System.currentTimeMillis());
			model.setLocalPath(path);
			model.setDeviceName(camera.getCameraBean().getDevName());
			model.setDid(camera.getCameraBean().getDevID());
			messageDao.insert(model);

			// Asks the media scanner to index the new file so gallery apps can list it.
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			File file = new File(path);
			Uri uri = Uri.fromFile(file);
			intent.setData(uri);
			context.sendBroadcast(intent);
		}
	}

	/**
	 * Converts a YUV420 frame to RGB565 and stores it as a picture, adding the same record and
	 * scan request as takePicture; the online status is not checked.
	 */
	public void savePicture(byte[] buf, int width, int height) {
		if (camera != null) {
			// RGB565 takes two bytes per pixel, so a 640 by 480 frame needs 614400 bytes.
			byte[] rgb = new byte[width * height * 2];
			camera.YUV420ToRGB565(buf, rgb, width, height);
			ByteBuffer buffer = ByteBuffer.wrap(rgb);
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
			bitmap.copyPixelsFromBuffer(buffer);

			int index = messageDao.getPictureCount(camera.getCameraBean().getDevID()) + 1;
			SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd_HHmmss");
			String strDate = f.format(new Date());
			String fileName = strDate + "_" + camera.getCameraBean().getDevID() + "_" + index + ".jpg";
			String path = FileHelper.savePicturetoDisk(bitmap, fileName);
			// If saving fails, no record is added and no scan is requested.
			if (path == null) {
				return;
			}

			MessageBean model = new MessageBean();
			model.setMsgType(1);
			model.setMessage(camera.getCameraBean().getDevName());
			model.setTime(System.currentTimeMillis());
			model.setLocalPath(path);
			model.setDeviceName(camera.getCameraBean().getDevName());
			model.setDid(camera.getCameraBean().getDevID());
			messageDao.insert(model);

			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			File file = new File(path);
			Uri uri = Uri.fromFile(file);
			intent.setData(uri);
			context.sendBroadcast(intent);
		}
	}

	/**
	 * Returns the full path passed to startRecordVideo, or an empty string when there is no camera
	 * or it is offline; the caller passes this path to stopRecord.
	 */
	public String startRecord(int width, int higth) {
		String fileName = "";
		if (camera == null) {
			fileName = "";
		} else if (camera.getStatus() != 100) {
			fileName = "";
		} else {
			messageDao = MessageDao.getInstance(context);
			int index = messageDao.getVideoCount(camera.getCameraBean().getDevID()) + 1;
			SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd_HHmmss");
			String strDate = f.format(new Date());
			fileName = FileHelper.VIDEO_PATH + strDate + "_" + camera.getCameraBean().getDevID() + "_" + index + ".mp4";
			System.out.println("----------------fileName == " + fileName);
			camera.startRecordVideo(fileName, width, higth);
		}
		return fileName;
	}

	/**
	 * Stops recording, stores a type 2 record under the given path, then has the media scanner
	 * index the file.
	 */
	public void stopRecord(String fileName) {
		if (camera != null) {
			camera.stopRecordVideo();

			MessageBean model = new MessageBean();
			model.setMsgType(2);
			model.setMessage(camera.getCameraBean().getDevName());
			model.setTime(System.currentTimeMillis());
			model.setLocalPath(fileName);
			model.setDeviceName(camera.getCameraBean().getDevName());
			model.setDid(camera.getCameraBean().getDevID());
			messageDao.insert(model);
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			File file = new File(fileName);
			Uri uri = Uri.fromFile(file);
			intent.setData(uri);
			context.sendBroadcast(intent);
		}
	}

	public void setIRCut(int value) {
		if (camera != null) {
			// Writes value as camera parameter 14.
			camera.setCameraParam(14, value);
		}
	}

	/**
	 * Maps the two flags to parameter 5: both true gives 2, only up-down gives 0, only left-right
	 * gives 3, neither gives 1.
	 */
	public void setUpDownFlip(boolean m_bUpDownMirror, boolean m_bLeftRightMirror) {
		if (camera != null) {
			int value = 0;
			if (m_bUpDownMirror) {
				if (m_bLeftRightMirror) { // 上下翻转
					value = 2;
				} else {
					value = 0;
				}
			} else {
				if (m_bLeftRightMirror) {
					value = 3;
				} else {
					value = 1;
				}
			}
			camera.setCameraParam(5, value);
		}
	}

	/**
	 * Also sets parameter 5: both true gives 1, only left-right gives 0, only up-down gives 3,
	 * neither gives 2. For the same flags it sends what setUpDownFlip would send with both flags
	 * inverted.
	 */
	public void setLefgRightFlip(boolean m_bUpDownMirror, boolean m_bLeftRightMirror) {
		if (camera != null) {
			int value = 0;
			if (m_bLeftRightMirror) {

				if (m_bUpDownMirror) {
					value = 1;
				} else {
					value = 0;
				}
			} else {
				if (m_bUpDownMirror) {
					value = 3;
				} else {
					value = 2;
				}

			}
			camera.setCameraParam(5, value);
		}
	}

	/**
	 * Stops talk, recording, audio and streams, then saves the slot device IDs and drops the list
	 * and the handler.
	 */
	@Override
	public synchronized void onDestory() {
		isStopTalk = false;
		if (audioRecorder != null) {
			audioRecorder.stopRecord();
		}
		if (camera != null) {
			stopPlayAudio();
			camera.closeStream();
			camera.setPlaying(false);
		}
		if(audioPlayerUtil != null) {
			audioPlayerUtil.soundOff();
			audioPlayerUtil.pauseAudioRecord();
			audioPlayerUtil.stop();
		}
		if(fourCameraList != null) {
			// Only occupied slots are saved, in slot order, so gaps close: a camera in slot 3 with
			// slots 1 and 2 empty comes back in slot 1.
			JSONArray camArr = new JSONArray();
			for(Map<Long, BCamera> camMap: fourCameraList) {
				BCamera cam = camMap.get(CAM_KEY);
				if(cam != null) {
					cam.setPlaying(false);
					cam.closeStream();
					camArr.put(cam.getCameraBean().getDevID());
				}
			}
			PreferencesUtil.putString(context, CACHE_CAM, camArr.toString());
			fourCameraList.clear();
			// A null list also makes onCameraStatusChangeEvent skip the slot search.
			fourCameraList = null;
		}
		freshHandler = null;
	}


	/**
	 * Only audio from camera reaches the shared player, so in the grid only that camera is heard.
	 */
	@Override
	public void onAudioDataEvent(long camHandler, byte[] pcm, int size) {
		if (camera != null) {
			if (camHandler == camera.getCamHandler()) {
				audioPlayerUtil.putPlayData(pcm, size);
			}
		}
	}
	
	/**
	 * Handles the reply to parameter 8229 from playStream and passes flip and ircut to the view.
	 * vbright and vcontrast must also be present, or JSONException skips the view call.
	 */
	@Override
	public void onGetParamsEvent(long camHandler, long nType, String params) {
		if(camera != null) {
			if(camHandler == camera.getCamHandler()) {
				if(nType == 8229L) {
					try {
						JSONObject obj = new JSONObject(params);
						int flip = obj.getInt("flip");
						obj.getInt("vbright");
						obj.getInt("vcontrast");
						int ircut = obj.getInt("ircut");
						getIView().cameraIRcutComplete(ircut, flip);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} 
			}
		}
	}

	/**
	 * Updates the stored status of the matching camera and posts to freshHandler: what 2 when it
	 * comes online, what 0 with the status text otherwise, each with the slot position in arg2 (0
	 * in single view). Every event that passes the handler check also posts what 1, even for a
	 * camera that is not shown.
	 */
	@Override
	public void onCameraStatusChangeEvent(long camHandler, int status) {
		// onDestory drops the handler, and an event may still arrive after it.
		Handler freshHandler = this.freshHandler;
		if (freshHandler == null) {
			return;
		}
		LogUtil.printLog("Play camHandler == "+ camHandler + " , status == " + status + " isFourView == " + isFourView);
		if (isFourView) {
			int position = 0;
			BCamera cam = null;
			if (fourCameraList != null) {
				int len = fourCameraList.size();
				for (int i = 0; i < len; i++) {
					position = i + 1;
					Map<Long, BCamera> camMap = fourCameraList.get(i);
					cam = camMap.get(CAM_KEY);
					if (cam != null) {
						long nCamHandler = cam.getCamHandler();
						if (nCamHandler == camHandler) {
							break;
						}
					}
				}
				// If no slot matched, the loop leaves the last slot's camera in cam, so this
				// clears it.
				if (cam != null && cam.getCamHandler() != camHandler) {
					cam = null;
				}
				LogUtil.printLog("Play position == " + position);
				if (cam != null) {
					cam.setStatus(status);
					if (status == 100) {
						Message msg = freshHandler.obtainMessage(2, status, position, camHandler);
						freshHandler.sendMessage(msg);
					} else {
						String onLineMsg = Contants.getOnlineStatusString(status, context);
						LogUtil.printLog("Play onLineMsg == " + onLineMsg);
						Message msg = freshHandler.obtainMessage(0, status, position, onLineMsg);
						freshHandler.sendMessage(msg);
					}
				}
			}
		} else if (camera != null) {
			if (camHandler == camera.getCamHandler()) {
				camera.setStatus(status);
				if (status == 100) {
					Message msg = freshHandler.obtainMessage(2, status, 0, camHandler);
					freshHandler.sendMessage(msg);
				} else {
					String onLineMsg = Contants.getOnlineStatusString(status, context);
					LogUtil.printLog("Play++++++++++++++++++++onLineMsg == " + onLineMsg);
					Message msg = freshHandler.obtainMessage(0, status, 0, onLineMsg);
					freshHandler.sendMessage(msg);
				}
			}
		}
		Message msg = freshHandler.obtainMessage(1, status, status, camHandler);
		freshHandler.sendMessage(msg);
	}

	// what: 0 显示在线状态文字, 1 状态改变, 2 摄像头上线播放
	private Handler freshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (getIView() != null) {
				if (msg.what == 0) {
					// For what 0 and 2, arg2 holds the slot position; arg1 holds the status.
					int position = msg.arg2;
					getIView().cameraOnLineStatusShow((String) msg.obj, position);
				} else if (msg.what == 1) {
					int status = msg.arg1;
					// obj is the boxed handle for what 1 and 2, and the status text for what 0.
					long camHandler = (Long) msg.obj;
					getIView().cameraStatusChange(camHandler, status);
				} else if (msg.what == 2) {
					long camHandler = (Long) msg.obj;
					int position = msg.arg2;
					getIView().cameraOnlinePlay(camHandler, position);
					getIView().hideOnlineStatusView(position);
				}
			}
		}
	};

	boolean isAudioRecovering = false;

	/**
	 * Recorder callback for openTalk: it forwards each chunk to camera as talk data.
	 */
	@Override
	public void AudioRecordData(byte[] data, int len) {
		if (camera != null) {
			camera.sendTalkData(data, len);
		}

	}
}
