/*
 * Presenter that gives a camera view its message lists, alarm pictures and card downloads. Stored
 * messages are queried from the database on the pool thread, sorted newest first, grouped by day
 * and passed to the view. Card recordings and alarm logs are requested from the camera and arrive
 * as one callback per file; these collect in msgList until the reported count is reached. Alarm
 * pictures are then fetched one at a time by getImageHandler, with onAlarmImageEvent signalling
 * each answer through isGet and messageBean. initCameraMsgPresenter must run before the other
 * calls.
 */
package com.camera.presenter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.bluenet.camManager.BCamera;
import com.bluenet.camManager.MessageBean;
import com.bluenet.db.MessageDao;
import com.bluenet.util.FileUtil;
import com.bluenet.util.LogUtil;
import com.bluenet.util.StringUtil;
import com.camera.fragment.Msg_TfVideoFragment;
import com.camera.utils.FileHelper;
import com.camera.view.ICameraMsgView;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraMsgPresenter extends BasePresenter<ICameraMsgView> {

	/**
	 * Null until initCameraMsgPresenter runs; most methods and callbacks do nothing while it is
	 * null.
	 */
	private BCamera camera;
	/**
	 * Parses the date strings in card listings; dayFormat and hourFormat below only build grouping
	 * keys.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	private SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
	private SimpleDateFormat hourFormat = new SimpleDateFormat("yyyy-MM-dd HH");
	private MessageDao messageDao;
	/**
	 * Counts callbacks received for the current listing and is reset to zero once it equals the
	 * reported filecount; alarmLogCount does the same for alarm logs.
	 */
	private int recordCount = 0;
	private int alarmLogCount = 0;
	/**
	 * Collects card listing entries until complete; the group methods then remove every entry, so
	 * it is empty again for the next listing.
	 */
	private List<MessageBean> msgList = new ArrayList<MessageBean>();
	/**
	 * Queue of alarm entries whose pictures getImageHandler still has to fetch; entries are taken
	 * from the front.
	 */
	private List<MessageBean> alarmImgList = new ArrayList<MessageBean>();
	private File imageDir = new File(FileHelper.IMAGE_PATH);
	/**
	 * Set when a picture answer arrives or the picture already exists locally, letting
	 * getImageHandler move to the next entry.
	 */
	private boolean isGet = false;
	/**
	 * Entry whose picture was last requested; onAlarmImageEvent saves the received image under its
	 * message name.
	 */
	private MessageBean messageBean;
	private DownloadFile downloadFile;
	/**
	 * Marks the first handler pass after an alarm log completes, so the first entry is requested
	 * without waiting for isGet.
	 */
	private boolean isFrist = false;

	/**
	 * loadPictureList and loadLocalVideoList use camera and messageDao without a null check, so
	 * this must run first.
	 */
	public void initCameraMsgPresenter(String camID) {
		camera = cameraManager.getCamera(camID);
		messageDao = MessageDao.getInstance(context);
		if (!imageDir.exists()) {
			imageDir.mkdirs();
		}
	}

	/**
	 * Works on a local list so the shared msgList is untouched; messages of type 1 are sorted,
	 * grouped by day and reported with the same code 1.
	 */
	public void loadPictureList() {
		poolExecutor.execute(new Runnable() {

			@Override
			public void run() {
				List<MessageBean> msgList = new ArrayList<MessageBean>();
				msgList.addAll(messageDao.queryMessage(camera.getCameraBean()
						.getDevID(), 1));
				sort(msgList);
				if (getIView() != null) {
					getIView().loadDataComplete(groupData(msgList), 1);
				}
			}
		});
	}

	/**
	 * Same as loadPictureList but for stored messages of type 2, which include downloads recorded
	 * by DownloadFile.save.
	 */
	public void loadLocalVideoList() {
		poolExecutor.execute(new Runnable() {

			@Override
			public void run() {
				List<MessageBean> msgList = new ArrayList<MessageBean>();
				msgList.addAll(messageDao.queryMessage(camera.getCameraBean()
						.getDevID(), 2));
				sort(msgList);
				if (getIView() != null) {
					getIView().loadDataComplete(groupData(msgList), 2);
				}
			}
		});
	}

	/**
	 * Same pattern for type 3, skipped entirely until the presenter is initialised.
	 */
	public void loadAlarmList() {
		if (camera != null && messageDao != null) {
			poolExecutor.execute(new Runnable() {

				@Override
				public void run() {
					List<MessageBean> msgList = new ArrayList<MessageBean>();
					msgList.addAll(messageDao.queryMessage(camera
							.getCameraBean().getDevID(), 3));
					sort(msgList);
					if (getIView() != null) {
						getIView().loadDataComplete(groupData(msgList), 3);
					}
				}
			});
		}
	}

	/**
	 * Asks for one hour of alarm log on the given day: for hour 14 the range runs from 14:00:00 to
	 * 14:59:59. The answers arrive through onAlarmLogList.
	 */
	public void loadTfAlarmLog(int year, int month, int day, int hour) {
		if (camera != null) {
			if (msgList != null) {
				msgList.clear();
			}
			JSONObject obj = new JSONObject();
			try {
				obj.put("startYear", year);
				obj.put("startMonth", month);
				obj.put("startDay", day);
				obj.put("startHour", hour);
				obj.put("startMin", 0);
				obj.put("startSec", 0);
				obj.put("endYear", year);
				obj.put("endMonth", month);
				obj.put("endDay", day);
				obj.put("endHour", hour);
				obj.put("endMin", 59);
				obj.put("endSec", 59);
				camera.getCameraParam(32772,
						obj.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Start and end dates are the same, so one day of recordings is listed through
	 * onRecordFileList. Clearing alarmImgList also stops getImageHandler, which reschedules itself
	 * only while that queue is non-empty.
	 */
	public void loadTfVideo(int year, int month, int day) {
		if (camera != null) {
			msgList.clear();
			alarmImgList.clear();
			camera.getTfVideoList(year, month, day, year, month, day);
		}
	}

	/**
	 * The file is deleted only if the database delete reports success.
	 */
	public void deleteMsg(MessageBean msgBean) {
		boolean isdel = messageDao.delete(msgBean.getId());
		if (isdel) {
			FileUtil.deleteFile(msgBean.getLocalPath());
		}
	}

	public void getTfImage(String filename) {
		if (camera != null) {
			// The answer is saved under the name of the entry asked for.
			messageBean = new MessageBean();
			messageBean.setMessage(filename);
			JSONObject obj = new JSONObject();
			try {
				obj.put("tf_filename", filename);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			camera.getCameraParam(24839,
					obj.toString());
		}
	}

	/**
	 * The target is VIDEO_PATH plus the card path plus ".mp4". A card path that resolves outside
	 * VIDEO_PATH, for example one containing "../", starts no download and clears the downloading
	 * flag. Only the newest DownloadFile is kept, and only that one is reached by cancelDownload.
	 */
	public void downloadTfFile(MessageBean msgBean, int position) {
		if (camera != null) {
			FileUtil.createOrExistsDir(new File(FileHelper.VIDEO_PATH));
			String dstFileName = FileHelper.VIDEO_PATH + msgBean.getTfPath()
					+ ".mp4";
			if (!isInsideDir(FileHelper.VIDEO_PATH, dstFileName)) {
				Msg_TfVideoFragment.isDownLoading = false;
				return;
			}
			camera.downloadFile(msgBean.getTfPath(),
					dstFileName);
			downloadFile = new DownloadFile(msgBean, position, dstFileName);
			poolExecutor.execute(downloadFile);
		}
	}

	public void cancelDownload() {
		if (downloadFile != null) {
			downloadFile.cancelDownload();
		}
	}

	/**
	 * Canonical paths resolve ".." and links before the prefix test. Appending the separator stops
	 * base "/x/img" from accepting "/x/img2/a". The base itself and any IOException count as
	 * outside.
	 */
	private static boolean isInsideDir(String baseDir, String path) {
		try {
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base
					+ File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 根据时间排序
	 */
	private void sort(List<MessageBean> listData) {
		// The comparison runs from arg1 to arg0, so larger times come first (newest first).
		Collections.sort(listData, new Comparator<MessageBean>() {

			@Override
			public int compare(MessageBean arg0, MessageBean arg1) {
				Date date1 = new Date(arg0.getTime());
				Date date2 = new Date(arg1.getTime());

				/**
				 * @降序
				 */
				return date2.compareTo(date1);
			}
		});

	}

	/**
	 * Moves the messages into a new list and sets the date on the first
	 * message of each day.
	 */
	private List<MessageBean> groupData(List<MessageBean> listData) {

		// Empties listData. size is read after the first removal, so the loop removes exactly the
		// rest. Input must be sorted so entries of one day are adjacent; for days A, A, B, only
		// the first A and the B get a date set.
		List<MessageBean> msgList = new ArrayList<MessageBean>();
		if (listData.size() > 0) {
			MessageBean model = listData.remove(0);
			String date = dayFormat.format(new Date(model.getTime()));
			int size = listData.size();
			model.setDate(date);
			msgList.add(model);
			for (int i = 0; i < size; i++) {
				MessageBean model1 = listData.remove(0);
				String d = dayFormat.format(new Date(model1.getTime()));
				if (date.equals(d)) {
					msgList.add(model1);
				} else {
					date = d;
					model1.setDate(date);
					msgList.add(model1);
				}
			}
		}
		return msgList;
	}

	/**
	 * Like groupData, but groups the messages by hour.
	 */
	private List<MessageBean> groupDataByHour(List<MessageBean> listData) {

		// Keys are "yyyy-MM-dd HH", so a header is set on the first entry of each clock hour; used
		// for alarm logs.
		List<MessageBean> msgList = new ArrayList<MessageBean>();
		if (listData.size() > 0) {
			MessageBean model = listData.remove(0);
			String date = hourFormat.format(new Date(model.getTime()));
			int size = listData.size();
			model.setDate(date);
			msgList.add(model);
			for (int i = 0; i < size; i++) {
				MessageBean model1 = listData.remove(0);
				String d = hourFormat.format(new Date(model1.getTime()));
				if (date.equals(d)) {
					msgList.add(model1);
				} else {
					date = d;
					model1.setDate(date);
					msgList.add(model1);
				}
			}
		}
		return msgList;
	}

	@Override
	public void onDestory() {
		if (msgList != null) {
			msgList.clear();
			msgList = null;
		}
		getImageHandler.removeMessages(0);
	}

	/**
	 * Each pass takes the next entry on the first pass or once isGet shows the previous answer
	 * arrived. An entry whose local file exists is skipped with a 10 ms repost; otherwise its
	 * picture is requested and the queue is polled again every 800 ms. While no answer comes,
	 * polling continues without advancing; it stops when the queue is empty.
	 */
	private Handler getImageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (camera != null) {
				if (alarmImgList.size() != 0) {
					JSONObject obj;
					if (isFrist) {
						isFrist = false;
						messageBean = alarmImgList.remove(0);
						if (!StringUtil.isEmpty(messageBean.getLocalPath())&&
								FileUtil.isFileExists(messageBean.getLocalPath())) {
							isGet = true;
							getImageHandler.sendEmptyMessageDelayed(0, 10);
							return;
						} else {
							obj = new JSONObject();
							try {
								obj.put("tf_filename", messageBean.getMessage());
							} catch (JSONException e) {
								e.printStackTrace();
							}
							camera.getCameraParam(
									24839,
									obj.toString());
						}
					} else {
						if (isGet) {
							isGet = false;
							messageBean = alarmImgList.remove(0);
							if (!StringUtil.isEmpty(messageBean.getLocalPath())&&
									FileUtil.isFileExists(messageBean.getLocalPath())) {
								isGet = true;
								getImageHandler.sendEmptyMessageDelayed(0, 10);
								return;
							} else {
								obj = new JSONObject();
								try {
									obj.put("tf_filename",
											messageBean.getMessage());
								} catch (JSONException e) {
									e.printStackTrace();
								}
								camera.getCameraParam(
										24839,
										obj.toString());
							}
						}
					}
					// Reached after sending a request or while still waiting for an answer.
					getImageHandler.sendEmptyMessageDelayed(0, 800);
				}
			}
		}
	};

	/**
	 * Called once per card file, with filecount as the total. Zero reports an empty list with code
	 * 4. Callbacks for another camera handle are not counted, and files of size 0 are counted but
	 * not listed.
	 */
	@Override
	public void onRecordFileList(long camHandler, int filecount,
			String fileName, String strDate, int size) {
		LogUtil.printLog("onRecordFileList --> filecount = " + filecount + ",fileName == "+fileName);
		if (camera == null) {
			return;
		}
		if (filecount == 0) {
			if (getIView() != null) {
				msgList.clear();
				getIView().loadDataComplete(msgList, 4);
			}
		} else {
			if (camHandler == camera.getCamHandler()) {
				recordCount++;
				if (size > 0) {
					MessageBean model = new MessageBean();
					model.setDeviceName(camera.getCameraBean().getDevName());
					model.setMessage(camera.getCameraBean().getDevName());
					model.setVideoSize(size);
					model.setTfPath(fileName);
					model.setDid(camera.getCameraBean().getDevID());
					model.setMsgType(4);
					model.setVideoType(1);
					// The first matching tag wins: "_1." gives 4, "_2." 5, "_5." 6, "_4." 7, "_6."
					// 8, "_9." 9, "_10." 10, anything else 3. "a_10.mp4" does not match "_1."
					// because a dot must follow the 1, so it gets 10.
					if (fileName.contains("_1.")) {
						model.setVideoType(4);
					} else if (fileName.contains("_2.")) {
						model.setVideoType(5);
					} else if (fileName.contains("_5.")) {
						model.setVideoType(6);
					} else if (fileName.contains("_4.")) {
						model.setVideoType(7);
					} else if (fileName.contains("_6.")) {
						model.setVideoType(8);
					} else if (fileName.contains("_9.")) {
						model.setVideoType(9);
					} else if (fileName.contains("_10.")) {
						model.setVideoType(10);
					} else {
						model.setVideoType(3);
					}
					// An unparsable date leaves the time unset but still lists the entry.
					try {
						Date time = format.parse(strDate);
						model.setTime(time.getTime());
					} catch (ParseException e) {
						e.printStackTrace();
					}
					msgList.add(model);
				}
				if (filecount == recordCount) {
					recordCount = 0;
					sort(msgList);
					if (getIView() != null) {
						getIView().loadDataComplete(groupData(msgList), 4);
					}
				}
			}
		}

	}

	/**
	 * Builds one alarm entry per callback; a recordSize of 0 or less reports code 100 but still
	 * adds the entry. The local path is only a candidate, and getImageHandler checks whether the
	 * file exists.
	 */
	@Override
	public void onAlarmLogList(long camHandler, int filecount, String picName,
			String recordName, String alarmDate, int recordSize, int alarmType) {
		if (camera == null) {
			return;
		}
		LogUtil.printLog("+++++++onAlarmLogList --> filecount = " + filecount
				+ ",picName == " + picName);
		if (camHandler != camera.getCamHandler()) {
			return;
		}
		if (filecount == 0) {
			LogUtil.printLog("reload+++++++++++++++++++++++++++++++");
			if (getIView() != null) {
				getIView().loadDataComplete(null, 11);
			}
		} else {
			LogUtil.printLog("reload1+++++++++++++++++++++++++++++++");
			if (recordSize <= 0 && getIView() != null) {
				getIView().loadDataComplete(null, 100);
			}
			alarmLogCount++;
			MessageBean model = new MessageBean();
			model.setAlarmType(alarmType);
			model.setMessage(picName);
			model.setTfPath(recordName);
			model.setMsgType(11);
			model.setVideoSize(recordSize);
			String fileName = FileHelper.IMAGE_PATH + picName;
			if (isInsideDir(FileHelper.IMAGE_PATH, fileName)) {
				model.setLocalPath(fileName);
			}

			try {
				Date time = format.parse(alarmDate);
				model.setTime(time.getTime());
			} catch (ParseException e) {
				e.printStackTrace();
			}
			msgList.add(model);
			if (filecount == alarmLogCount) {
				alarmLogCount = 0;
				sort(msgList);
				// Must come before groupDataByHour, which empties msgList. The queue shares the
				// same objects, so a local path set later in onAlarmImageEvent is seen by the
				// listed entries.
				alarmImgList.addAll(msgList);
				isFrist = true;
				getImageHandler.sendEmptyMessage(0);
				if (getIView() != null) {
					getIView().loadDataComplete(groupDataByHour(msgList), 11);
				}
			}
		}
	}

	@Override
	public void onAlarmImageEvent(long camHandler, byte[] imgBuf, int len) {
		LogUtil.printLog("+++++++++onAlarmImageEvent imgBuf.length len==" + imgBuf.length
				+ "  ,and len==" + len);
		if (camera == null) {
			return;
		}
		if (camHandler != camera.getCamHandler()) {
			return;
		}
		// Set before decoding, so a failed decode still lets the queue advance.
		isGet = true;
		LogUtil.printLog("+++++++++isGet==" + isGet);
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeByteArray(imgBuf, 0, len);
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.printLog("+++++++++++++e msg == " + e.getMessage()
					+ " casee==" + e.getCause());
		}
		if (bitmap != null) {
			LogUtil.printLog("++++++++++++++++++bitmap is not null");
			if (messageBean != null
					&& isInsideDir(FileHelper.IMAGE_PATH, FileHelper.IMAGE_PATH
							+ messageBean.getMessage())) {
				LogUtil.printLog("++++++++++++++++++picName == "
						+ messageBean.getMessage());
				String localPath = FileHelper.savePicturetoDisk(bitmap,
						messageBean.getMessage());
				LogUtil.printLog("++++++++++++++++localPath == " + localPath);
				if (!bitmap.isRecycled()) {
					bitmap.recycle();
					System.gc();
				}
				messageBean.setLocalPath(localPath);
				if (getIView() != null) {
					getIView().loadAlarmImgComplete(messageBean);
				}
			}
		} else {
			LogUtil.printLog("++++++++++++++++++bitmap is null");
		}
	}

	/**
	 * Polls the camera's download position about every 500 ms against the video size. The download
	 * ends when the position reaches the size, or when a positive position stays unchanged for 16
	 * polls in a row. recvCount goes 1 to 15 on the first 15 unchanged polls, and the 16th ends
	 * it. Non-positive positions keep polling without counting.
	 */
	private class DownloadFile implements Runnable {

		private MessageBean msgBean;
		/**
		 * Volatile so cancelDownload or stopTask on another thread ends the loop at its next
		 * check.
		 */
		private volatile boolean isRunning = true;
		private int position;
		/**
		 * Last position seen; recvCount counts consecutive polls where it did not change.
		 */
		private int curPos;
		private int recvCount = 0;
		private String dstFileName;

		public DownloadFile(MessageBean msgBean, int position,
				String dstFileName) {
			this.msgBean = msgBean;
			this.position = position;
			this.dstFileName = dstFileName;
		}

		@Override
		public void run() {
			int pos;
			while (isRunning) {
				if (camera == null) {
					isRunning = false;
					break;
				} else {
					pos = camera.getDownloadPos();
					LogUtil.printLog("queryDownloadPosition --->pos  == "
							+ pos + " totalsize ==" + msgBean.getVideoSize());
					if (pos < msgBean.getVideoSize()) {
						if (pos > 0) {
							if (curPos == pos) {
								// the position has not moved for a while: treat the download as finished
								if (recvCount == 15) {
									camera.stopDownloadFile();
									msgBean.setPos(0);
									save();
									isRunning = false;
									Msg_TfVideoFragment.isDownLoading = false;
									try {
										Thread.sleep(600);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									if (getIView() != null) {
										getIView().downLoadComplete(position);
									}
									break;
								} else {
									recvCount++;
								}
							} else {
								// the position moved: the stall count starts again
								recvCount = 0;
							}
						}
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						// Updated after the sleep, so the next poll compares against this one.
						curPos = pos;
						msgBean.setPos(pos);
						if (getIView() != null) {
							getIView().downLoadPosUpdate(pos, position);
						}
					} else {
						camera.stopDownloadFile();
						msgBean.setPos(0);
						save();
						isRunning = false;
						Msg_TfVideoFragment.isDownLoading = false;
						if (getIView() != null) {
							getIView().downLoadComplete(position);
						}
						break;
					}
				}
			}
		}

		/**
		 * Runs on the caller's thread; a loop still sleeping may post one more position update
		 * before it sees isRunning is false. Also stops the camera transfer and deletes the
		 * partial file.
		 */
		public void cancelDownload() {
			isRunning = false;
			LogUtil.printLog("+++++++++++++++ isRunning ===" + isRunning);
			camera.stopDownloadFile();
			msgBean.setPos(0);
			File file = new File(dstFileName);
			if (file.exists()) {
				file.delete();
			}
		}

		public void stopTask() {
			isRunning = false;
		}

		/**
		 * Records the finished file as a type 2 message, which loadLocalVideoList lists, and
		 * broadcasts a media scan request for it.
		 */
		private void save() {
			MessageBean model = new MessageBean();
			model.setMsgType(2);
			model.setMessage("tf_download");
			model.setTime(System.currentTimeMillis());
			model.setLocalPath(dstFileName);
			model.setDeviceName(camera.getCameraBean().getDevName());
			model.setDid(camera.getCameraBean().getDevID());
			messageDao.insert(model);
			Intent intent = new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			File file = new File(dstFileName);
			Uri uri = Uri.fromFile(file);
			intent.setData(uri);
			context.sendBroadcast(intent);
		}

	}
}
