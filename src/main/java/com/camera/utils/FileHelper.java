/*
 * Manages the app's image, video and cache folders on external storage and reads and writes JPEG
 * images there. The static block creates all three folders when the class is first loaded.
 * savePicturetoDisk checks the image folder again before writing, so a folder removed later is
 * recreated. Images are saved at full JPEG quality, and decodeImage shrinks large files when
 * reading them back.
 */
package com.camera.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.bluenet.util.FileUtil;
import com.bluenet.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileHelper {

	/**
	 * The folder name under the storage root. Each path below ends in a slash, so a file name can
	 * be appended directly.
	 */
	private static final String PACKAGE="com.bluecam";

	public static final String IMAGE_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/" + PACKAGE + "/image/";

	public static final String VIDEO_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/" + PACKAGE + "/video/";

	public static final String CACHE_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/" + PACKAGE + "/cache/";

	/**
	 * 创建程序包的目录
	 */
	static {
		File imageDir = new File(IMAGE_PATH);
		if (!imageDir.exists()) {
			imageDir.mkdirs();
		}

		File videoDir = new File(VIDEO_PATH);
		if (!videoDir.exists()) {
			videoDir.mkdirs();
		}

		File cacheDir = new File(CACHE_PATH);
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}

	}

	/**
	 * 图片缓存
	 * 
	 * @param bm 图片
	 * @param path 文件名
	 * @return 保存路径，SD卡未挂载或文件无法写入时为null
	 */

	public static String savePicturetoDisk(Bitmap bm, String path) {
		String pathName = null;
		// Returns null without touching the disk when no SD card is mounted.
		if (!FileUtil.isSDCardMounted()) {
			return pathName;
		}

		FileOutputStream fos = null;
		File imagedirFolder = new File(IMAGE_PATH);
		if (!imagedirFolder.exists()) {
			imagedirFolder.mkdirs();
		}
		// path is a bare file name: for example, "a.jpg" becomes IMAGE_PATH + "a.jpg".
		pathName = IMAGE_PATH + path;
		System.out.println("fileName ===" + pathName);
		try {
			fos = new FileOutputStream(pathName);
			bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// If the file cannot be opened, the result becomes null. fos is still null in that
			// case, so the finally block skips flushing and closing.
			pathName = null;
		} finally {
			try {
				if (fos != null) {
					fos.flush();
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return pathName;
	}

	/**
	 * 解码指定路径的图片文件
	 * 
	 * @param filePath 文件路径
	 * @return 解码后的图片
	 */

	public static Bitmap decodeImage(String filePath) {
		Bitmap bm = null;
		if (StringUtil.isEmpty(filePath)) {
			return null;
		}
		File file = new File(filePath);
		FileInputStream is = null;
		// The size is read before opening. A missing file gives 0 here, then fails to open, and
		// the method returns null.
		long fileSize = file.length();
		try {
			is = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inDither = false;
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inTempStorage = new byte[32 * 1024];
		// Files of 1048576 bytes or more are decoded at half width and half height, a quarter of
		// the pixels. For example, a 2,000,000-byte file gets inSampleSize 2, while a 500,000-byte
		// file gets 1.
		options.inSampleSize = (fileSize < 1048576L) ? 1 : 2;

		try {
			if (is != null) {
				// Decodes through the stream's file descriptor. An IOException leaves bm null, and
				// the finally block closes the stream either way.
				bm = BitmapFactory.decodeFileDescriptor(is.getFD(), null,
						options);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bm;
	}

}
