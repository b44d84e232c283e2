/*
 * Drives a camera playback screen, either showing one current camera or up to four cameras held in
 * fourCameraList, a list of maps that are each empty or hold one BCamera under CAM_KEY and are
 * addressed by 1-based positions, where 0 means none. The device IDs in those slots are saved to
 * preferences by onDestory and loaded back by initData on the pool thread. Listening, talk,
 * snapshots, recordings and picture settings act on the field camera. Camera callbacks arrive
 * through the listener methods, and status changes reach the view as messages posted to
 * freshHandler.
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
import com.camera.utils.CustomAudioRecorder;
import com.camera.utils.CustomBuffer;
import com.camera.utils.FileHelper;
import com.camera.view.ICameraPlayView;
import com.solvodor.api.AudioPlayer;
import com.solvodor.api.Frequency;
import com.solvodor.api.InitLibrary;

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

/**
 * AudioRecordData receives the bytes captured by audioRecorder and sends them to the camera as
 * talk data.
 */
public class CameraPlayPresenter_double extends BasePresenter<ICameraPlayView> implements CustomAudioRecorder.AudioRecordResult {
	private BCamera camera;
	private AudioPlayer aPlayer;
	private CustomBuffer audioBuffer;
	private com.camera.utils.AudioPlayer audioPlayer;
	/**
	 * Used by every playStream call here except changeResolution, which passes its own rate
	 * without storing it.
	 */
	private int resolution = 1;
	/**
	 * Chooses how playCamera and onCameraStatusChangeEvent find the camera: showFourCamera sets it
	 * true and showFullCamera sets it false.
	 */
	private boolean isFourView = false;
	/**
	 * Null until initData runs and again after onDestory; when initData completes it holds exactly
	 * four maps.
	 */
	private List<Map<Long, BCamera>> fourCameraList = null;
	private MessageDao messageDao;

	private static final int AUDIO_BUFFER_START_CODE = 0xff00ff;
	/**
	 * The only key put into any slot map, so each slot holds at most one camera.
	 */
	private static final Long CAM_KEY = 1l;
	/**
	 * Preferences key for the JSON array of device IDs that onDestory writes and initData reads.
	 */
	private static final String CACHE_CAM = "cache_cam";
	private CustomAudioRecorder audioRecorder = null;

	/**
	 * Plays the chosen camera in single view (position 0) at once, while the slot list is built
	 * later on the pool, so fourCameraList may still be null right after this returns.
	 */
	public void initCameraPlay(long camHandler, ShaderRender render) {
		camera = cameraManager.getCamera(camHandler);
		messageDao = MessageDao.getInstance(context);
		audioBuffer = new CustomBuffer();
		if (getIView() != null) {
			getIView().cameraLoadComplete(cameraManager.getCameraList());
		}
		playStream(camHandler, render, resolution, 0);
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
	 * Sample rate handed to aPlayer when initAudioPlayerUtil creates it.
	 */
	private Frequency hz = Frequency.PCM_8K;

	/**
	 * The library loader must be registered before init so the native code is loaded; aPlayer is
	 * needed by playAudio1, stopPlayAudio1, openTalk1 and closeTalk1.
	 */
	public void initAudioPlayerUtil(Context ctx) {
		AudioPlayer.getInstance().setLoadLibrary(new InitLibrary() {

			@Override
			public void loadLibrary() {
				System.loadLibrary("webrtc_android");
				System.loadLibrary("webrtc_jni");
			}
		});
		aPlayer = AudioPlayer.getInstance().init(context, null, hz);

	}

	/**
	 * This path never calls initData, so fourCameraList stays null, and it is the only path that
	 * creates audioRecorder for openTalk and closeTalk. The 0 passed to playStream_Qj is its
	 * resolution.
	 */
	public void initCameraPlay_QJ(long camHandler, QJShareRender render) {
		camera = cameraManager.getCamera(camHandler);
		messageDao = MessageDao.getInstance(context);
		audioBuffer = new CustomBuffer();

		audioRecorder = new CustomAudioRecorder(this);
		playStream_Qj(camHandler, render, 0);
	}

	/**
	 * At most four cached IDs are read. IDs with no matching camera are skipped, so later cameras
	 * move forward, and empty maps pad the list to four. Example: cache ["A","B","C"] with B
	 * unknown gives [A, C, {}, {}]. The sort time grows with i, so the first cached camera counts
	 * as the oldest.
	 */
	private synchronized void initData() throws JSONException {

		fourCameraList = new ArrayList<Map<Long, BCamera>>();
		String cacheCamJSon = PreferencesUtil.getString(context, CACHE_CAM, "");
		if (!StringUtil.isEmpty(cacheCamJSon)) {
			JSONArray arr = new JSONArray(cacheCamJSon);
			int arrLen = arr.length();
			if (arrLen >= 4) {
				arrLen = 4;
			}
			for (int i = 0; i < arrLen; i++) {
				String camID = arr.getString(i);
				LogUtil.printLog(" +++++++++load camID == " + camID);
				BCamera cam = cameraManager.getCamera(camID);
				if (cam != null) {
					cam.setSortTime(System.currentTimeMillis() + i);
					Map<Long, BCamera> camMap = new HashMap<Long, BCamera>();
					camMap.put(CAM_KEY, cam);
					if(fourCameraList != null)
					{
						fourCameraList.add(camMap);
					}
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			if (fourCameraList != null) {
				int camLen = fourCameraList.size();
				int leftLen = 4 - camLen;
				for (int i = 0; i < leftLen; i++) {
					Map<Long, BCamera> camMap = new HashMap<Long, BCamera>();
					if(fourCameraList != null)
					{
						fourCameraList.add(camMap);
					}
				}
			}
		} else {
			for (int i = 0; i < 4; i++) {
				Map<Long, BCamera> camMap = new HashMap<Long, BCamera>();
				if(fourCameraList != null)
				{
					fourCameraList.add(camMap);
				}
			}
		}
	}

	/**
	 * Ignores a handler with no camera. Otherwise audio and stream are closed before the
	 * reconnect, on the pool thread.
	 */
	public void connectCamera(long camHandler) {
		final BCamera cam = cameraManager.getCamera(camHandler);
		poolExecutor.execute(new Runnable() {

			@Override
			public void run() {
				if (cam != null) {
					cam.closeAudio();
					cam.closeStream();
					cam.connectCamera();
				}
			}
		});
	}

	/**
	 * curCam is 1-based, so slot 1 reads index 0; an empty slot does nothing.
	 */
	public synchronized void connectFourCamera(int curCam) {
		Map<Long, BCamera> camMap = fourCameraList.get(curCam - 1);
		if (camMap != null) {
			BCamera camera = camMap.get(CAM_KEY);
			if (camera != null) {
				connectCamera(camera.getCamHandler());
			}
		}
	}

	/**
	 * Returns the 1-based slot holding this camera, or 0 if none; e.g. a match at index 2 returns
	 * 3.
	 */
	public synchronized int existCamera(long camHandler) {
		BCamera temCam = cameraManager.getCamera(camHandler);
		int position = 0;
		int len = fourCameraList.size();
		for (int i = 0; i < len; i++) {
			Map<Long, BCamera> camMap = fourCameraList.get(i);
			BCamera cam = camMap.get(CAM_KEY);
			if (cam != null && cam.getCamHandler() == temCam.getCamHandler()) {
				position = i + 1;
				break;
			}
		}
		return position;
	}

	/**
	 * Fills the first empty slot and stamps the camera's sort time; returns 0 when all four slots
	 * hold cameras.
	 */
	private synchronized int putCamera(long camHandler) {
		int position = 0;
		BCamera temCam = cameraManager.getCamera(camHandler);
		int len = fourCameraList.size();
		for (int i = 0; i < len; i++) {
			Map<Long, BCamera> camMap = fourCameraList.get(i);
			BCamera cam = camMap.get(CAM_KEY);
			if (cam == null) {
				temCam.setSortTime(System.currentTimeMillis());
				camMap.put(CAM_KEY, temCam);
				position = i + 1;
				break;
			}
		}
		return position;
	}

	/**
	 * Called only after putCamera returned 0, so every slot holds a camera and the comparator can
	 * read each sort time. The sorted copy shares the same map objects, so the reference check
	 * below finds the oldest one's slot. Example: times 10, 40, 20, 30 sort to 40, 30, 20, 10;
	 * index 3 is the map with time 10 at index 0, which is replaced, giving position 1.
	 */
	private synchronized int putCameraForPosition(long camHandler) {
		BCamera cam = cameraManager.getCamera(camHandler);
		int position = 0;
		int len = fourCameraList.size();
		List<Map<Long, BCamera>> temList = new ArrayList<Map<Long, BCamera>>();
		temList.addAll(fourCameraList);
		// 按排序时间从新到旧排列，最后一个为最早放入的摄像头
		Collections.sort(temList, new Comparator<Map<Long, BCamera>>() {

			@Override
			public int compare(Map<Long, BCamera> arg0, Map<Long, BCamera> arg1) {
				Long time1 = arg0.get(CAM_KEY).getSortTime();
				Long time2 = arg1.get(CAM_KEY).getSortTime();
				return (time2.compareTo(time1));
			}
		});

		for (Map<Long, BCamera> map : temList) {
			LogUtil.printLog(map.get(CAM_KEY).getCamHandler() + "--->Play putCameraForPosition time == " + map.get(CAM_KEY).getSortTime());
		}

		// Index 3 of the sorted copy is the camera with the earliest sort time.
		Map<Long, BCamera> temMap = temList.get(3);
		for (int i = 0; i < len; i++) {
			Map<Long, BCamera> camMap = fourCameraList.get(i);
			if (temMap == camMap) {
				BCamera temCam = camMap.get(CAM_KEY);
				// The evicted camera's stream is closed before its slot is reused.
				temCam.closeStream();
				camMap.clear();
				cam.setSortTime(System.currentTimeMillis());
				camMap.put(CAM_KEY, cam);
				position = i + 1;
				LogUtil.printLog("---> Play putCameraForPosition position == " + position);
				break;
			}
		}
		temList.clear();
		return position;
	}

	/**
	 * isFourView is set before the pool work starts, so status events are already routed by slot.
	 * The current camera is then made to occupy a slot: it is kept where it is, put into a free
	 * slot, or put in place of the oldest. Slot i+1 plays into the i-th renderer, and the starts
	 * are spaced 500 ms apart.
	 */
	public void showFourCamera(final ShaderRender render, final ShaderRender render2, final ShaderRender render3, final ShaderRender render4) {
		isFourView = true;
		poolExecutor.execute(new Runnable() {

			@Override
			public void run() {
				stopPlayAudio();
				int position = existCamera(camera.getCamHandler());
				LogUtil.printLog("Play exist = " + position);
				if (position == 0) {
					int isPut = putCamera(camera.getCamHandler());
					if (isPut == 0) {
						putCameraForPosition(camera.getCamHandler());
					}
				}

				int len = fourCameraList.size();
				for (int i = 0; i < len; i++) {
					Map<Long, BCamera> camMap;
					synchronized (CameraPlayPresenter_double.this) {
						// Leaving drops the list, and the streams not yet started stay off.
						if (fourCameraList == null) {
							break;
						}
						camMap = fourCameraList.get(i);
					}
					if (camMap != null) {
						BCamera cam = camMap.get(CAM_KEY);
						if (cam != null) {
							if (i == 0) {
								playStream(cam.getCamHandler(), render, resolution, i + 1);
							}
							if (i == 1) {
								playStream(cam.getCamHandler(), render2, resolution, i + 1);
							}
							if (i == 2) {
								playStream(cam.getCamHandler(), render3, resolution, i + 1);
							}
							if (i == 3) {
								playStream(cam.getCamHandler(), render4, resolution, i + 1);
							}
						}
					}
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
	 * A camera already in a slot is reconnected if its status is not 100, or reported to the view
	 * otherwise, and then 0 is returned. A new camera goes into a free or evicted slot and plays
	 * in the renderer matching the returned position.
	 */
	public synchronized int onItemFourCamera(long camHandler, ShaderRender render, ShaderRender render2, ShaderRender render3, ShaderRender render4) {
		int result = 0;
		BCamera itemcam = cameraManager.getCamera(camHandler);
		if (itemcam != null) {
			int isExist = existCamera(camHandler);
			if (isExist > 0) {
				if (itemcam.getStatus() != 100) {
					connectCamera(itemcam.getCamHandler());
				} else {
					getIView().isExistCamera(isExist);
				}
			} else {
				// 放入连接池和更新id排序
				result = putCamera(camHandler);
				if (result == 0) {
					// 连接池满了
					result = putCameraForPosition(camHandler);
				}

				if (result == 1) {
					playStream(itemcam.getCamHandler(), render, resolution, result);
				} else if (result == 2) {
					playStream(itemcam.getCamHandler(), render2, resolution, result);
				} else if (result == 3) {
					playStream(itemcam.getCamHandler(), render3, resolution, result);
				} else if (result == 4) {
					playStream(itemcam.getCamHandler(), render4, resolution, result);
				}
			}
		}

		return result;
	}

	/**
	 * The streams of all slots, including the chosen one, are stopped before the chosen camera
	 * alone is replayed. An empty slot returns false and leaves the four-way view as it is.
	 */
	public synchronized boolean showFullCamera(int curCam, ShaderRender render) {
		boolean result = false;
		Map<Long, BCamera> camMap = fourCameraList.get(curCam - 1);
		BCamera cam = camMap.get(CAM_KEY);
		if (cam != null) {
			camera = cam;
			// 停四路，播一路
			isFourView = false;
			int len = fourCameraList.size();
			for (int i = 0; i < len; i++) {
				camMap = fourCameraList.get(i);
				cam = camMap.get(CAM_KEY);
				if (cam != null) {
					cam.setPlaying(false);
					cam.closeStream();
				}
			}
			playStream(camera.getCamHandler(), render, resolution, curCam);
			result = true;
		}
		return result;
	}

	/**
	 * In the four-way view, removing and reinserting at curCam - 1 keeps the slot order and the
	 * size at four. In single view, the old camera's callback is detached so it no longer draws
	 * into render.
	 */
	public synchronized void playCamera(long camHandler, int curCam, ShaderRender render) {
		if (isFourView) {
			int position = existCamera(camHandler);
			if (position > 0) {
				getIView().isExistCamera(position);
			} else {
				BCamera tempCamera = cameraManager.getCamera(camHandler);
				if (tempCamera != null) {
					// 停流
					Map<Long, BCamera> camMap = fourCameraList.remove(curCam - 1);
					if (camMap != null) {
						BCamera cam = camMap.get(CAM_KEY);
						if (cam != null) {
							cam.closeStream();
						}
					}

					tempCamera.setSortTime(System.currentTimeMillis());
					camMap = new HashMap<Long, BCamera>();
					camMap.put(CAM_KEY, tempCamera);
					fourCameraList.add(curCam - 1, camMap);

					playStream(camHandler, render, resolution, curCam);
				}
			}
		} else {
			if (camera != null) {
				camera.closeStream();
				camera.setStreamCallBack(null);
			}
			camera = cameraManager.getCamera(camHandler);
			stopPlayAudio();
			playStream(camHandler, render, resolution, 0);
		}
	}

	/**
	 * The rate is not stored, so later playStream calls go back to the resolution field.
	 */
	public void changeResolution(ShaderRender render, int distinguishRate) {
		playStream(camera.getCamHandler(), render, distinguishRate, 0);
	}

	/**
	 * The render is reset and attached before the status check. A camera whose status is not 100
	 * only gets its status text shown and a reconnect, and no stream is started here. When the
	 * status becomes 100, the event reaches the view as message 2. Parameter 8229 is requested
	 * only in single view, and its answer is parsed in onGetParamsEvent.
	 */
	public synchronized void playStream(final long camHandler, final ShaderRender render, final int resolution, final int position) {
		final BCamera camera = cameraManager.getCamera(camHandler);
		if (camera != null) {
			LogUtil.printLog("playStream camHandler ==" + camHandler + " ,and position == " + position);
			render.reset();
			camera.setStreamCallBack(render);
			if (camera.getStatus() != 100) {
				String statusMsg = Contants.getOnlineStatusString(
						camera.getStatus(), context);
				if (getIView() != null) {
					getIView().cameraOnLineStatusShow(statusMsg, position);
				}
				connectCamera(camHandler);
			} else {
				if (getIView() != null) {
					getIView().cameraOnLineStatusShow(context.getResources().getString(R.string.camera_load_stream), position);
				}
				poolExecutor.execute(new Runnable() {

					@Override
					public void run() {
						// The old stream is closed before the new one is started, so a resolution
						// change restarts the stream.
						camera.closeStream();
						camera.playStream(resolution);
						camera.setPlaying(true);
						if (position == 0) {
							camera.getCameraParam(8229);
						}
					}
				});
			}
		}
	}

	/**
	 * Same flow as playStream but without a render reset or a parameter request, and the view is
	 * always told position 0.
	 */
	public synchronized void playStream_Qj(final long camHandler, final QJShareRender render, final int resolution) {
		final BCamera camera = cameraManager.getCamera(camHandler);
		if (camera != null) {
			camera.setStreamCallBack(render);
			if (camera.getStatus() != 100) {

				String statusMsg = Contants.getOnlineStatusString(
						camera.getStatus(), context);
				if (getIView() != null) {
					getIView().cameraOnLineStatusShow(statusMsg, 0);
				}
				connectCamera(camHandler);// 尝试连接摄像头
			} else { // 表示能接收流
				if (getIView() != null) {
					getIView().cameraOnLineStatusShow(
							context.getResources().getString(R.string.camera_load_stream), 0);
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
	}

	/**
	 * audioBuffer is emptied so stale samples are not played. While audioPlayer is non-null,
	 * onAudioDataEvent feeds this buffer instead of aPlayer.
	 */
	public void playAudio() {
		if (camera != null && camera.getStatus() == 100) {
			audioBuffer.ClearAll();
			if (audioPlayer == null) {
				audioPlayer = new com.camera.utils.AudioPlayer(audioBuffer);
			}
			audioPlayer.AudioPlayStart();
			camera.openAudio();
		}
	}

	/**
	 * Needs initAudioPlayerUtil to have created aPlayer.
	 */
	public void playAudio1() {
		if (camera != null && camera.getStatus() == 100) {
			aPlayer.soundOn();
			aPlayer.start(aPlayer.isSoundOn(), aPlayer.isAudioRecord());
			camera.openAudio();
		}
	}

	public void stopPlayAudio1() {
		if (camera != null) {
			camera.closeAudio();
		}
		aPlayer.soundOff();
		aPlayer.stop();
	}

	/**
	 * Nulling audioPlayer switches onAudioDataEvent back to the aPlayer path. audioBuffer must
	 * already exist, so one of the init methods has to run first.
	 */
	public void stopPlayAudio() {
		audioBuffer.ClearAll();
		if (audioPlayer != null) {
			if (camera != null) {
				camera.closeAudio();
			}
			audioPlayer.AudioPlayStop();
			audioPlayer = null;
		}
	}

	/**
	 * Only the QJ path creates audioRecorder, so elsewhere this opens the talk channel without
	 * sending recorded audio.
	 */
	public void openTalk() {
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

	/**
	 * The openTalk1 loop keeps running while this is true, and closeTalk1 and onDestory set it
	 * false to end it.
	 */
	private volatile boolean isStopTalk = true;

	/**
	 * The pool loop takes filtered microphone data from aPlayer and sends it to the camera until
	 * isStopTalk turns false or the camera field becomes null.
	 */
	public void openTalk1() {
		if (camera != null) {
			LogUtil.printLog("open talk++++++++++++++++++++++++++");
			camera.openTalk();
			aPlayer.resumeAudioRecord();
			isStopTalk = true;
			LogUtil.printLog("open talk resumeAudioRecord status ==" + aPlayer.isAudioRecord());
			poolExecutor.execute(new Runnable() {

				@Override
				public void run() {
					while (isStopTalk) {
						if (aPlayer == null) {
							continue;
						}
						byte[] data = aPlayer.getFilterData();
						if (data == null) {
							LogUtil.printLog("data null===============================");
							continue;
						}

						if (camera == null) {
							break;
						}
						LogUtil.printLog("data len ==" + data.length);
						camera.sendTalkData(data, data.length);
					}
				}
			});
		}
	}

	/**
	 * Clearing the flag ends the send loop after its current pass.
	 */
	public void closeTalk1() {
		if (camera != null) {
			isStopTalk = false;
			camera.closeTalk();
			aPlayer.pauseAudioRecord();
		}
	}

	public void closeTalk() {
		if (camera != null) {
			camera.closeTalk();
			if (audioRecorder != null) {
				audioRecorder.stopRecord();
			}
		}
	}

	public void controlCamera(int direction) {
		if (camera != null) {
			camera.controlCamera(direction);
		}
	}

	/**
	 * The index is the stored picture count plus one, which gives a name of the form
	 * yyyyMMdd_HHmmss_devID_index.jpg. The record is stored with message type 1 right after the
	 * capture is requested, and the media scanner is told about the path.
	 */
	public void takePicture() {
		if (camera != null && camera.getStatus() ==
				100) {
			int index = messageDao.getPictureCount(camera.getCameraBean()
					.getDevID()) + 1;
			SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd_HHmmss");
			String strDate = f.format(new Date());
			String fileName = strDate + "_" + camera.getCameraBean().getDevID()
					+ "_" + index + ".jpg";
			File imageDir = new File(FileHelper.IMAGE_PATH);
			if (!imageDir.exists()) {
				imageDir.mkdirs();
			}

			String path = FileHelper.IMAGE_PATH + "/" + fileName;
			camera.takePicture(path);
			MessageBean model = new MessageBean();
			model.setMsgType(1);
			model.setMessage(camera.getCameraBean().getDevName());
			model.setTime(System.currentTimeMillis());
			model.setLocalPath(path);
			model.setDeviceName(camera.getCameraBean().getDevName());
			model.setDid(camera.getCameraBean().getDevID());

			messageDao.insert(model);
			Intent intent = new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			File file = new File(path);
			Uri uri = Uri.fromFile(file);
			intent.setData(uri);
			context.sendBroadcast(intent);
		}
	}

	/**
	 * RGB565 takes 2 bytes per pixel, so 640x480 needs 614400 bytes. If saving fails, no record is
	 * stored and no scan is broadcast.
	 */
	public void savePicture(byte[] rgb, int width, int height) {
		if (camera != null) {
			// 将YUV420数据转换为RGB565位图
			byte[] rgb565 = new byte[width * height * 2];
			camera.YUV420ToRGB565(rgb, rgb565, width, height);
			ByteBuffer buffer = ByteBuffer.wrap(rgb565);
			Bitmap bitmap = Bitmap.createBitmap(width, height,
					Bitmap.Config.RGB_565);
			bitmap.copyPixelsFromBuffer(buffer);

			int index = messageDao.getPictureCount(camera.getCameraBean()
					.getDevID()) + 1;
			SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd_HHmmss");
			String strDate = f.format(new Date());
			String fileName = strDate + "_" + camera.getCameraBean().getDevID()
					+ "_" + index + ".jpg";
			String path = FileHelper.savePicturetoDisk(bitmap, fileName);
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
			Intent intent = new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			File file = new File(path);
			Uri uri = Uri.fromFile(file);
			intent.setData(uri);
			context.sendBroadcast(intent);
		}
	}

	/**
	 * Returns an empty name when there is no camera or its status is not 100. The caller passes
	 * the returned name to stopRecord. VIDEO_PATH is joined to the name directly, with no
	 * separator added.
	 */
	public String startRecord(int width, int higth) {
		String fileName = "";
		if (camera == null) {
			// 没有可用的摄像头
		} else if (camera.getStatus() != 100) {
			// 摄像头不在线
		} else {
			messageDao = MessageDao.getInstance(context);
			int index = messageDao.getVideoCount(camera.getCameraBean()
					.getDevID()) + 1;
			SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd_HHmmss");
			String strDate = f.format(new Date());
			fileName = FileHelper.VIDEO_PATH + strDate + "_" + camera.getCameraBean().getDevID() + "_" + index + ".mp4";

			System.out.println("----------------fileName == " + fileName);

			camera.startRecordVideo(fileName, width, higth);

		}
		return fileName;

	}

	/**
	 * Stores the recording as message type 2 under the given path, then asks the media scanner to
	 * index it.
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
			Intent intent = new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			File file = new File(fileName);
			Uri uri = Uri.fromFile(file);
			intent.setData(uri);
			context.sendBroadcast(intent);
		}
	}

	// 切换数字日夜间
	public void setIRCut(int value) {
		if (camera != null) {
			// value is passed through unchanged as parameter 14.
			camera.setCameraParam(14, value);
		}
	}

	/**
	 * Sends parameter 5: up-down and left-right both on give 2, up-down only gives 0, left-right
	 * only gives 3, and neither gives 1.
	 */
	public void setUpDownFlip(boolean upDownFlip, boolean leftRightFrip) {
		if (camera != null) {
			int value;
			if (upDownFlip) {
				if (leftRightFrip) {
					value = 2;
				} else {
					value = 0;
				}
			} else {
				if (leftRightFrip) {
					value = 3;
				} else {
					value = 1;
				}
			}
			camera.setCameraParam(5, value);
		}
	}

	/**
	 * Uses its own table for parameter 5: both on give 1, left-right only gives 0, up-down only
	 * gives 3, and neither gives 2.
	 */
	public void setLefgRightFlip(boolean upDownFlip, boolean leftRightFrip) {
		if (camera != null) {
			int value;
			if (leftRightFrip) {
				if (upDownFlip) {
					value = 1;
				} else {
					value = 0;
				}
			} else {
				if (upDownFlip) {
					value = 3;
				} else {
					value = 2;
				}
			}
			camera.setCameraParam(5, value);
		}
	}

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
		if (aPlayer != null) {
			aPlayer.soundOff();
			aPlayer.pauseAudioRecord();
			aPlayer.stop();
			aPlayer.release();
		}
		if (fourCameraList != null) {
			JSONArray camArr = new JSONArray();
			for (Map<Long, BCamera> camMap : fourCameraList) {
				BCamera cam = camMap.get(CAM_KEY);
				if (cam != null) {
					cam.setPlaying(false);
					cam.closeStream();
					camArr.put(cam.getCameraBean().getDevID());
				}
			}
			PreferencesUtil.putString(context, CACHE_CAM, camArr.toString());
			fourCameraList.clear();
			fourCameraList = null;
		}
		freshHandler = null;
	}

	// 实时更新连接的状态
	private Handler freshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (getIView() != null) {
				if (msg.what == 0) {
					int cur = msg.arg2;
					getIView().cameraOnLineStatusShow((String) msg.obj, cur);
				} else if (msg.what == 1) {
					int ret = msg.arg1;
					long camHand = (Long) msg.obj;
					getIView().cameraStatusChange(camHand, ret);
				} else if (msg.what == 2) {
					long camHand = (Long) msg.obj;
					int cur = msg.arg2;
					getIView().cameraOnlinePlay(camHand, cur);
					getIView().hideOnlineStatusView(cur);
				}
			}
		}
	};

	/**
	 * Set while onAudioDataEvent is pausing and restarting aPlayer after a rejected write.
	 */
	boolean isAudioRecovering = false;
	@Override
	public void onAudioDataEvent(long camHandler, byte[] audioData, int size) {
		if (camera == null || camHandler != camera.getCamHandler()) {
			return;
		}
		// playAudio's player reads audioBuffer; aPlayer exists only after initAudioPlayerUtil.
		if (audioPlayer != null) {
			// Only the first size bytes are copied into a new array before they are queued.
			byte[] data = new byte[size];
			System.arraycopy(audioData, 0, data, 0, size);
			audioBuffer.addData(data);
			return;
		}
		if (aPlayer == null) {
			return;
		}

		// While a recovery below is running, incoming audio is dropped.
		if(isAudioRecovering)
		{
			return;
		}

		// A rejected write turns sound off and on again, which blocks this callback's thread for
		// about 1.5 seconds.
		boolean isSucc = aPlayer.putPlayData(audioData, size);
		if(!isSucc)
		{
			isAudioRecovering = true;
			aPlayer.soundOff();
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			aPlayer.soundOn();
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			isAudioRecovering = false;
		}
	}

	@Override
	public void onGetParamsEvent(long camHandler, long resultCode, String params) {
		if (camera == null || camHandler != camera.getCamHandler()) {
			return;
		}
		if (resultCode == 8229L) {
			try {
				JSONObject resultObj = new JSONObject(params);
				int hReverse = resultObj.getInt("flip");
				resultObj.getInt("vbright");
				resultObj.getInt("vcontrast");
				int ircut = resultObj.getInt("ircut");
				getIView().cameraIRcutComplete(ircut, hReverse);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onCameraStatusChangeEvent(long camHandler, int status) {
		// onDestory drops the handler, and an event may still arrive after it.
		Handler freshHandler = this.freshHandler;
		if (freshHandler == null) {
			return;
		}
		LogUtil.printLog("Play camHandler == " + camHandler + " , status == " + status + " isFourView == " + isFourView);
		// If no slot holds the camera, cam stays null and only the final message 1 is sent.
		if (isFourView) {
			BCamera cam = null;
			int position = 0;
			if (fourCameraList != null) {
				int len = fourCameraList.size();
				for (int i = 0; i < len; i++) {
					position = i + 1;
					Map<Long, BCamera> camMap = fourCameraList.get(i);
					BCamera found = camMap.get(CAM_KEY);
					if (found != null && found.getCamHandler() == camHandler) {
						cam = found;
						break;
					}
				}
				LogUtil.printLog("Play position == " + position);

				if (cam != null) {
					cam.setStatus(status);
					// Status 100 posts message 2 with the 1-based slot; any other status posts its
					// text as message 0.
					if (status == 100) {
						Message msg = freshHandler.obtainMessage(2, status,
								position, camHandler);
						freshHandler.sendMessage(msg);
					} else {
						String onLineMsg = Contants.getOnlineStatusString(
								status, context);
						LogUtil.printLog("Play onLineMsg == " + onLineMsg );
						Message msg = freshHandler.obtainMessage(0, status,
								position, onLineMsg);
						freshHandler.sendMessage(msg);
					}
				}
			}
		} else {
			// In single view, only events for the current camera update its status and the status
			// line at position 0.
			if (camera != null && camHandler == camera.getCamHandler()) {
				camera.setStatus(status);
				if (status == 100) {
					Message msg = freshHandler.obtainMessage(2, status, 0,
							camHandler);
					freshHandler.sendMessage(msg);
				} else {
					String onLineMsg = Contants.getOnlineStatusString(status,
							context);
					LogUtil.printLog("Play++++++++++++++++++++onLineMsg == " + onLineMsg );
					Message msg = freshHandler
							.obtainMessage(0, status, 0, onLineMsg);
					freshHandler.sendMessage(msg);
				}
			}
		}
		// Sent for every event, whatever camera it belongs to, so the view always learns the new
		// status.
		Message msg = freshHandler.obtainMessage(1, status, status, camHandler);
		freshHandler.sendMessage(msg);
	}

	@Override
	public void AudioRecordData(byte[] data, int len) {
		if (camera != null) {
			camera.sendTalkData(data, len);
		}
	}
}
