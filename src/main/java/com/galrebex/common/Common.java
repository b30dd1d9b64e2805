/*
 * Shared constants plus static helpers for device id, text parsing, validation and images. getList
 * and toUTF8 re-decode strings whose UTF-8 bytes were read as ISO-8859-1. zipImage reads the size
 * with getJPEGDimension and downsamples the JPEG. It then rewrites the file in place and records
 * it through Image.insert, or removes the row and file through Image.delete on an exception.
 */
package com.galrebex.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.telephony.TelephonyManager;

import com.galrebex.config.Image;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 配置文件
 * 
 */
public final class Common {

	public static final String CONFIG_URL="http://settings.example/app/android_settings.properties";
	
	public static final String CONFIG_URL2 = "http://settings2.example/app/android_settings.properties";
	
	/**
	 * 灰拍系统所有文件夹
	 */
	public static final String APP_DIR = "/data/data/com.galrebex.huipai";

	/**
	 * 灰拍系统配置文件夹
	 */
	public static final String CONFIG_DIR = Common.APP_DIR + "/databases";
	/**
	 * 灰拍默认目录
	 */
	public static final String DEFAULT_HUIPAI_DIR = "/sdcard/huipai";

	/**
	 * 灰拍系统配置文件
	 */
	public static final String CONFIG_DB = Common.CONFIG_DIR + "/config";

	/**
	 * 灰拍配置表名
	 */
	public static final String CONFIG_TABLE_NAME = "config";

	/**
	 * 默认图片保存目录
	 */
	public static final String DEFAULT_IMG_DIR = Common.DEFAULT_HUIPAI_DIR + "/images";

	public static final int CAMERA_ERROR = 100901;

	/**
	 * 最大图片上传大小，超过这个图片大小图片需要进行压缩
	 */
	public static final long MAX_UPLOAD_IMAGE_SIZE = 30 * 512;

	/**
	 * 历史记录最多接收
	 */
	public static final int MAX_HISTORY_RECORD = 50;

	/**
	 * Needs the phone-state permission, and the call can return null where no device id is
	 * available.
	 */
	public static String getIMEI(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}

	public static List<HashMap<String, String>> getList(String string) {
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		// Null or empty input yields an empty list, never null.
		if (!(string == null || "".equals(string))) {
			try {
				// getBytes with ISO-8859-1 recovers the raw bytes, which are then read as UTF-8.
				// If the charset lookup fails, the string is kept as received.
				string = new String(string.getBytes("ISO-8859-1"), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Example: "a::1,,b::$$c::3" splits into records "a::1,,b::" and "c::3", giving [{a=1,
			// b=""}, {c=3}].
			String records[] = string.split("\\$\\$");
			for (String record : records) {
				HashMap<String, String> map = new HashMap<String, String>();
				String fields[] = record.split(",,");
				for (String field : fields) {
					String keyValue[] = field.split("::");
					// "b::" splits to just ["b"] because split drops trailing empties, so the
					// value becomes "". With "k::x::y", only "x" is kept.
					map.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
				}
				list.add(map);
			}
		}
		return list;
	}

	public static boolean checkEmail(String email) {
		// matches() takes the whole input, so extra text around an address fails.
		String tester = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
		Pattern p = Pattern.compile(tester);
		Matcher m = p.matcher(email);
		return m.matches();
	}

	public static boolean isAcceptWords(String words) {
		// Accepts 1 to 200 characters, each a CJK ideograph in U+4E00 to U+9FA5, a word character,
		// or one of the listed half- or full-width marks. The anchors make find() test the whole
		// string, so a space or an empty string gives false.
		String tester = "^([\\u4e00-\\u9fa5]|[\\w,.?!，。！？]){1,200}$";
		Pattern p = Pattern.compile(tester);
		Matcher m = p.matcher(words);
		return m.find();
	}

	public static String toUTF8(String string) {
		// Null in gives null out.
		String s = null;
		if (string != null) {
			s = string;
			try {
				s = new String(string.getBytes("ISO-8859-1"), "UTF-8");
			} catch (UnsupportedEncodingException e) {
			}
		}
		return s;
	}

	/**
	 * 读取JPEG文件的SOF0段，得到图片宽高；不是JPEG文件时返回null
	 */
	public static Dimension getJPEGDimension(File jpegFile) throws IOException {
		Dimension d = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(jpegFile);

			// A JPEG starts with 0xFF 0xD8 (start of image); any other first two bytes return
			// null.
			if (fis.read() == 255 && fis.read() == 216) {
				// Walks marker segments while each begins with 0xFF. If another byte appears
				// first, the loop ends and d stays null.
				while (fis.read() == 255) {
					int marker = fis.read();
					// The big-endian length counts its own two bytes, hence the later skip(len -
					// 2).
					int len = fis.read() << 8 | fis.read();
					if (marker == 192) {
						// Skips the sample-precision byte. SOF0 then stores height before width.
						fis.skip(1);
						int height = fis.read() << 8 | fis.read();
						int width = fis.read() << 8 | fis.read();
						d = new Dimension(width, height);
						break;
					}
					fis.skip(len - 2);
				}
			} else {
				return null;
			}
		} catch (Exception ex) {
		} finally {
			if (fis != null) {
				fis.close();
			}
		}
		return d;
	}

	/**
	 * Returns null for a non-JPEG file, a failed decode, a failed Image.insert or any exception.
	 * On success it returns the path, name and creation time that were stored.
	 */
	public static HashMap<String, String> zipImage(String imagePath) {
		BufferedOutputStream bos = null;
		File image = new File(imagePath);
		HashMap<String, String> hashmap = null;
		try {
			Dimension d = getJPEGDimension(image);
			if (d != null) {
				int w = d.getWidth();
				int h = d.getHeight();
				int wr = 1;
				int hr = 1;
				// Scales into a 300x400 box for portrait or 400x300 for landscape. For example,
				// 1200x1600 gives wr=4, hr=4 and sample size 4, about 300x400. 2000x1000 gives
				// wr=5, hr=3 and rate 5. An image inside the box gives rate 0, which becomes 1.
				if (w < h) {
					wr = w / 300;
					hr = h / 400;
				} else {
					wr = w / 400;
					hr = h / 300;
				}
				int rate = Math.max(wr, hr);
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inTempStorage = new byte[16 * 1024];
				options.inSampleSize = (rate > 1) ? rate : 1;
				Bitmap thumb = BitmapFactory.decodeFile(imagePath, options);
				options.inTempStorage = null;
				// A damaged picture that does not decode is left as it is.
				if (thumb == null) {
					return null;
				}
				// Overwrites the original file with the recompressed image.
				bos = new BufferedOutputStream(new FileOutputStream(image));
				int q = 20;
				// Quality 10 if either decoded side exceeds 500 pixels, otherwise 20.
				if (thumb.getWidth() > 500 || thumb.getHeight() > 500) {
					q = 10;
				}
				thumb.compress(Bitmap.CompressFormat.JPEG, q, bos);
				bos.flush();
				thumb.recycle();

				SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String imageName = image.getName();
				String creatTime = formater.format(new Date());
				// The row is inserted only after the file is written. The map is built only when
				// the insert succeeds.
				if (Image.insert(imagePath, imageName, creatTime, "")) {
					hashmap = new HashMap<String, String>();
					hashmap.put(Image.PATH, imagePath);
					hashmap.put(Image.NAME, imageName);
					hashmap.put(Image.CREATE_TIME, creatTime);
				}
			}
		} catch (Exception e) {
			// Removes the table row for this path and deletes the file from disk.
			Image.delete(imagePath);
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (Exception e) {
				}
			}
			System.gc();
		}
		return hashmap;
	}
}
