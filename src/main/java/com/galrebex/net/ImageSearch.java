/*
 * Uploads an image to a configured search endpoint with an HTTP POST and returns a result address,
 * or null on any failure. Both overloads build the same query string from configuration, user and
 * network fields. They send the raw image bytes as the body, do not follow redirects, and close
 * the stream and connection in finally. The path overload reads the result from a
 * properties-format body on 200. The byte-array overload takes it from the Location header of a
 * 302.
 */
package com.galrebex.net;

import android.util.Log;

import com.galrebex.config.Configure;
import com.galrebex.config.User;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;

public final class ImageSearch {

	/**
	 * 搜索图片,返回搜索结果地址
	 * 
	 * @param path
	 *            图片路径
	 * @return 搜索结果地址，如果网络错误等则返回null
	 */
	public static String searchImage(String path) {
		// Stays null unless a result address is found; every exception is caught, so callers only
		// ever see null on failure.
		String RET = null;
		// 5 KB chunk size for copying the file into the request body.
		int bufferSize = 5 * 1024;
		// 文件
		FileInputStream fStream = null;
		// 连接
		HttpURLConnection con = null;
		// 写出
		OutputStream os = null;

		try {
			String searchAddr = Configure.get("searchAddr");
			// Falls back to the built-in address when the setting is absent or empty; parameters
			// are appended directly after it, so it needs a trailing "?" or "&".
			if (searchAddr == null || searchAddr.equals(""))
				searchAddr = "http://s.imagesearch.example/search/?";
			// Positional placeholders fill ca, ch, em, ve, sessid, tc and nt from configuration,
			// the username, the version, the session id and the connection's sim and netType
			// fields.
			String url = String
					.format(
							"%1$sca=%2$s&ch=%3$s&em=%4$s&pf=android&ve=%5$s&sessid=%6$s&tc=%7$s&nt=%8$s",
							searchAddr, Configure.get("searchCa"), Configure
									.get("searchCh"), User.getUsername(), Configure.VERSION,
							Configure.get(Configure.SESSID),
							GalrebexNetConnection.sim, GalrebexNetConnection.netType);

			// 不记录含会话标识的完整地址
			Log.d("posturls", searchAddr);
			// 建立连接
			con = GalrebexNetConnection.getConnection(url);
			// 不自动处理302重定向
			con.setInstanceFollowRedirects(false);
			// Output must be enabled before connecting for getOutputStream to work.
			con.setDoOutput(true);
			con.setDoInput(true);
			con.setUseCaches(false);
			con.setRequestMethod("POST");
			con.setRequestProperty("Connection", "Keep-Alive");
			con.setRequestProperty("Charset", "UTF-8");
			con.setRequestProperty("Content-Type", "multipart/form-data");
			con.setReadTimeout(50000);
			con.connect();
			// 写出流
			os = con.getOutputStream();
			// 打开文件
			fStream = new FileInputStream(path);
			int len;
			byte[] buffer = new byte[bufferSize];
			// read returns -1 at end of file; only len bytes of each read are written, so a short
			// last chunk is sent without padding.
			while ((len = fStream.read(buffer, 0, bufferSize)) != -1) {
				os.write(buffer, 0, len);
			}
			os.flush();
			// Any code other than 200 leaves the result null.
			int code = con.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) {
				// A WAP gateway content type means the reply is not the search result, so the same
				// file is posted again by a recursive call.
				String t = con.getHeaderField("Content-Type");
				// WAP网关返回的页面，重新搜索
				if (t!=null&&t.indexOf("text/vnd.wap.wml")!=-1)
					RET = searchImage(path);
				else {
					Properties p = new Properties();
					// Parses the body as key=value lines; a missing "url" key gives null.
					p.load(con.getInputStream());
					if (p == null)
						return null;
					RET = p.getProperty("url", null);
				}
			}
		} catch (Exception ex) {
			// valueOf turns a null message into the text "null" before logging.
			Log.e("ex",String.valueOf(ex.getMessage()));
		}finally {
			// Each close is wrapped on its own so one failure does not skip the rest.
			if (os != null)
				try {
					os.close();
				} catch (Exception ex) {
				}
			if (con != null)
				try {
					con.disconnect();
				} catch (Exception ex) {
				}
			if (fStream != null)
				try {
					fStream.close();
				} catch (Exception ex) {
				}
		}
		return RET;
	}

	/**
	 * Posts the given bytes in one write to a directly opened connection with a 3 s connect
	 * timeout; only a 302 counts as success.
	 */
	public static String searchImage(byte[] data) {
		String RET = null;
		// 连接
		HttpURLConnection con = null;
		// 写出
		OutputStream os = null;

		try {
			String searchAddr = Configure.get("searchAddr");
			if (searchAddr == null || searchAddr.equals(""))
				searchAddr = "http://s.imagesearch.example/search/?";
			String url = String
					.format(
							"%1$sca=%2$s&ch=%3$s&em=%4$s&pf=android&ve=%5$s&sessid=%6$s&tc=%7$s&nt=%8$s",
							searchAddr, Configure.get("searchCa"), Configure
									.get("searchCh"), User.getUsername(), Configure.VERSION,
							Configure.get(Configure.SESSID), 
							GalrebexNetConnection.sim, GalrebexNetConnection.netType);
			// 建立连接
			URL ul = new URL(url);
			con = (HttpURLConnection) ul.openConnection();
			// 不自动处理302重定向
			con.setInstanceFollowRedirects(false);
			con.setDoOutput(true);
			con.setDoInput(true);
			con.setUseCaches(false);
			con.setRequestMethod("POST");
			con.setRequestProperty("Connection", "Keep-Alive");
			con.setRequestProperty("Charset", "UTF-8");
			con.setRequestProperty("Content-Type", "multipart/form-data");
			con.setConnectTimeout(3000);
			con.setReadTimeout(50000);
			con.connect();
			// 写出流
			os = con.getOutputStream();
			os.write(data);
			os.flush();
			int code = con.getResponseCode();
			// Redirects are not followed, so the 302 target can be read here.
			if (code == HttpURLConnection.HTTP_MOVED_TEMP)
				RET = con.getHeaderField("Location");
		} catch (IOException ex) {
		} catch (Exception e) {
		} finally {
			if (os != null)
				try {
					os.close();
				} catch (Exception ex) {
				}
			if (con != null)
				try {
					con.disconnect();
				} catch (Exception ex) {
				}
		}
		return RET;
	}
}
