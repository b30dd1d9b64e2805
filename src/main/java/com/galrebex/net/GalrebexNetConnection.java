/*
 * Keeps process-wide network state in static fields and builds every server request on top of it.
 * The expected order is setTelCompany, then setProxy to record the carrier gateway, then getProxy
 * to decide isProxy, then getFirstProperty or getSecondProperty to load settings into Configure
 * and set ip. After that, the API methods prefix ip to a path ending in "?". getConnection is the
 * one place that rewrites a URL through the gateway when isProxy is set. Most calls go through
 * getResultByUrl, which parses a properties-format reply in which a missing is_error key counts as
 * an error.
 */
package com.galrebex.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.telephony.TelephonyManager;

import com.galrebex.common.Common;
import com.galrebex.config.Configure;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Properties;

/**
 * 网络连接接口类，所有网络连接都封装在此类中
 *
 */

public final class GalrebexNetConnection {
	/**
	 * Stays null until a property load finds a non-empty SYSTEM_ADDR value, so every API method
	 * depends on that load having run first.
	 */
	public static String ip;  //系统网络地址
	public static String sim; // 手机类型 cm：移动，un：联通，ct：电信，wf：wifi
	public static String netType; // 网络类型：net 或 wap
	private final static String pf = "android";
	/**
	 * Set only on the non-WiFi branch of setProxy; getProxy and getConnection read it when
	 * building gateway URLs.
	 */
	private static String proxy;
	/**
	 * Keeps "80" whenever Proxy.getDefaultPort reports -1, so a gateway URL always carries some
	 * port.
	 */
	private static String port = "80";
	public static final String GET_ID_URL = "client/get_id/?phone_id=%1$s&pro_ch=%2$s&pf=android&ve=%3$s";
	public static final String GET_MESSAGE_URL = "news/?client_id=%1$s&amount=%2$d";
	public static final String HOT_POINT_URL = "behavior_statistics/?client_id=%1$s&action=%2$s";
	/**
	 * Written only by getProxy; when true, getConnection sends every request to proxy:port instead
	 * of the real host.
	 */
	public static boolean isProxy = false;
	private static String NET_ERROR = "网络连接错误";


	/**
	 * Both are appended as they are, without URL encoding, to the suffix of every getResultByUrl
	 * request; getCinema uses sessid but not em.
	 */
	public static String sessid = "";
	public static String em = "";
    /**
     * Each path ends in "?" so that join output or hand-built "key=value&" text can follow it
     * directly.
     */
    private static final String CINEMA_LIST = "gmi/gtx/?";
    private static final String CINEMA_INFO = "gmi/gt/?";
	private static final String GET_ITEM = "gmsr/gpu/?";
	private static final String REGISTER_URL = "account/mobile_register/?";
	private static final String LOGIN_URL = "account/mobile_login/?";
	private static final String FRIEND = "my_friends/mobile_get/?";
	private static final String FRIEND_SYNC = "my_friends/mobile_sync/?";
	private static final String SEND_MAIL = "message_box/se_interface/?";
	private static final String FOCUS = "my_att/mobile_get/?";
	private static final String FOCUS_SYNC = "my_att/mobile_sync/?";
	private static final String SHARE = "my_share/mobile_get/?";
	private static final String SHARE_SYNC = "my_share/mobile_sync/?";
	private final static String COMMENT = "search_record/ipc/?"; // 评论
	private final static String SCORE = "search_record/ursm/?";
	private final static String COLLECT = "my_att/add/?";
	private final static String HAS_BOOK = "my_share/add/?";
	private final static String VIEW_SHARE = "my_friends/gfs/?";
	private final static String RECOMMEND = "message_box/se_interface/?";
	

	/**
	 * Emits "key=value&" for each entry in HashMap iteration order, not insertion order, so
	 * {p_id=7} gives "p_id=7&". The trailing "&" lets a fixed suffix be appended with no separator
	 * logic. Values are not encoded here, a null value becomes the text "null", and a null or
	 * empty map yields "".
	 */
	private static String join(HashMap<String, String> param) {
		if (param == null) {
			return "";
		}
		StringBuilder b = new StringBuilder("");
		for (String key : param.keySet()) {
			b.append(key).append("=").append(param.get(key)).append("&");
		}
		return b.toString();
	}

	/**
	 * Compares the SIM operator code against six fixed strings and maps them to the cm, ct and un
	 * tags; any other code leaves sim with whatever value it already had.
	 */
	public static void setTelCompany(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String simNo = tm.getSimOperator();
		if (simNo.equals("46000") || simNo.equals("46002")) {
			sim = "cm";
		} else if (simNo.equals("46003") || simNo.equals("46005")) {
			sim = "ct";
		} else if (simNo.equals("46001") || simNo.equals("46006")) {
			sim = "un";
		}
	}

	public static void setProxy(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		// On WiFi, sim is overwritten with "wf", so calling this after setTelCompany makes the
		// WiFi tag win; this branch leaves proxy and port untouched.
		if (net != null && net.getType() == ConnectivityManager.TYPE_WIFI) {
			sim = "wf";
			netType = "net";
		} else {
			// A null or empty default host means a direct connection ("net"); any other host means
			// a gateway ("wap"). The port is updated independently of that choice.
			proxy = Proxy.getDefaultHost();
			if (proxy == null || proxy.equals("")) {
				netType = "net";
			} else {
				netType = "wap";
			}
			// 获取端口号
			int mPort = Proxy.getDefaultPort();
			if (mPort != -1) {
				port = String.valueOf(mPort);
			}
		}

	}

	public static String getDomain(String url) {
		int end = url.indexOf("/", 7);
		return url.substring(7, end);
	}

	public static HttpURLConnection getConnection(String url) throws IOException {
		// 设置代理host
		HttpURLConnection conn;
		String host = GalrebexNetConnection.getDomain(url);
		if (GalrebexNetConnection.isProxy) {
			URL cUrl = new URL(url.replaceFirst(host, GalrebexNetConnection.proxy + ":" + GalrebexNetConnection.port));
			conn = (HttpURLConnection) cUrl.openConnection();
			conn.setRequestProperty("Host", GalrebexNetConnection.proxy + ":" + GalrebexNetConnection.port);
			conn.setRequestProperty("X-Online-Host", host);
		} else {
			URL cUrl = new URL(url);
			conn = (HttpURLConnection) cUrl.openConnection();
		}
		conn.setConnectTimeout(6000);
		return conn;
	}

	/**
	 * Probes the fixed settings address directly first; success sets isProxy false and returns.
	 * Only after a failed direct probe is the gateway tried, and only when setProxy has stored a
	 * non-empty proxy. With no proxy stored, isProxy keeps its previous value.
	 */
	public static void getProxy() {
		String url = "http://www.galrebex.com/huipai/huipai_android_settings.properties";
		String host = GalrebexNetConnection.getDomain(url);
		boolean isFixUrl = true;
		URL u = null;
		HttpURLConnection uc = null;
		try {
			u = new URL(url);
		} catch (Exception e) {
			isFixUrl = false;
		}
		// 先尝试直连，失败后再尝试通过代理连接
		if (isFixUrl) {
			try {
				uc = (HttpURLConnection) u.openConnection();
				uc.setAllowUserInteraction(false);
				uc.setRequestProperty("Connection", "Keep-Alive");
				uc.setDoInput(true);
				uc.connect();
				uc.disconnect();
				isProxy = false;
				return;
			} catch (Exception ex) {
			}
		}
		if (!(proxy == null || proxy.equals(""))) {
			try {
				URL proxyUrl = new URL(
						url.replaceFirst(host, proxy + ":" + port));
				HttpURLConnection proxyConn = (HttpURLConnection) proxyUrl
						.openConnection();
				proxyConn.setRequestProperty("Host", proxy + ":" + port);
				proxyConn.setRequestProperty("X-Online-Host", host);
				proxyConn.setAllowUserInteraction(false);
				proxyConn.setRequestProperty("Connection", "Keep-Alive");
				proxyConn.setDoInput(true);
				proxyConn.connect();
				proxyConn.disconnect();
				isProxy = true;
			} catch (Exception e) {
				isProxy = false;
			}
		}
	}
	
	/**
	 * Both entry points load the same settings file from different hosts and report success as a
	 * boolean, so a caller can fall back from one to the other.
	 */
	public static boolean getFirstProperty() {
		return getProperty("http://www.galrebex.com/huipai/huipai_android_settings.properties");
	}
	public static boolean getSecondProperty() {
		return getProperty("http://www.ihuipai.cn/huipai/huipai_android_settings.properties");
	}

	/**
	 * The connection that is actually read is opened directly from url, without the gateway
	 * rewrite. Pairs read before an exception stay in Configure even though false is returned, and
	 * a reply with no lines still returns true.
	 */
	private static boolean getProperty(String url) {
		BufferedReader ins = null;
		try {
			getConnection(url);
			URL u = new URL(url);
			HttpURLConnection uc = (HttpURLConnection) u.openConnection();
			// 设置requestproperty
			uc.setAllowUserInteraction(false);
			uc.setRequestProperty("Connection", "Keep-Alive");
			uc.setDoInput(true);
			uc.connect();
			ins = new BufferedReader(new InputStreamReader(uc.getInputStream()));
			String inputLine = null;
			// For example, the line "a=b=c" stores key "a" with value "b=c".
			while ((inputLine = ins.readLine()) != null) {
				// Only the first "=" splits; a line without one is skipped.
				String[] property = inputLine.split("=", 2);
				if (property.length == 2)
					Configure.insertOrUpdate(property[0], property[1]);
			}

			// ip is replaced only by a non-empty value, so an absent key keeps the address from an
			// earlier load.
			String ip = Configure.get(Configure.SYSTEM_ADDR);
			if (ip != null && !ip.equals("")) {
				GalrebexNetConnection.ip = ip;
			}
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			if (ins != null) {
				try {
					ins.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * The caller's map goes straight into the query, so its values must already be URL-encoded.
	 */
	public static Properties login(HashMap<String, String> urlParam) {
		String connectUrl = ip + LOGIN_URL;
		return getResultByUrl(connectUrl, urlParam);
	}

	public static Properties register(HashMap<String, String> urlParam) {
		String connectUrl = ip + REGISTER_URL;
		return getResultByUrl(connectUrl, urlParam);
	}

	public static Properties getFriends() {
		String url = ip + FRIEND;
		return getResultByUrl(url, null);
	}

	/**
	 * Returns null on success and otherwise an error message: NET_ERROR when there is no reply, or
	 * error_msg passed through Common.toUTF8. A reply without is_error counts as a failure.
	 * sendMail, syncFocus and syncShare follow the same convention.
	 */
	public static String syncFriends(String ids) {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("fids", ids);
		String url = ip + FRIEND_SYNC;
		Properties result = getResultByUrl(url, param);
		if (result == null) {
			return NET_ERROR;
		}
		String isError = result.getProperty("is_error", "true");
		if (isError.equalsIgnoreCase("false")) {
			return null;
		}
		String errorMsg = Common.toUTF8(result.getProperty("error_msg", ""));
		return errorMsg == null ? NET_ERROR : errorMsg;
	}

	/**
	 * Reuses the same path as recommend, but judges success by is_error equal to "false" rather
	 * than "0".
	 */
	public static String sendMail(String pid, String mailId) {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("p_id", pid);
		param.put("to", mailId);
		String url = ip + SEND_MAIL;
		Properties result = getResultByUrl(url, param);
		if (result == null) {
			return NET_ERROR;
		}
		String isError = result.getProperty("is_error", "true");
		if (isError.equalsIgnoreCase("false")) {
			return null;
		}
		String errorMsg = Common.toUTF8(result.getProperty("error_msg", ""));
		return errorMsg == null ? NET_ERROR : errorMsg;
	}

	public static Properties getFocus() {
		String url = ip + FOCUS;
		return getResultByUrl(url, null);
	}

	public static String syncFocus(String ids) {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("pids", ids);
		String url = ip + FOCUS_SYNC;
		Properties result = getResultByUrl(url, param);
		if (result == null) {
			return NET_ERROR;
		}
		String isError = result.getProperty("is_error", "true");
		if (isError.equalsIgnoreCase("false")) {
			return null;
		}
		String errorMsg = Common.toUTF8(result.getProperty("error_msg", ""));
		return errorMsg == null ? NET_ERROR : errorMsg;
	}

	/**
	 * The empty map makes join return "", which gives the same URL as passing null.
	 */
	public static Properties getShare() {
		HashMap<String, String> param = new HashMap<String, String>();
		String url = ip + SHARE;
		return getResultByUrl(url, param);
	}

	public static String syncShare(String ids) {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("pids", ids);
		String url = ip + SHARE_SYNC;
		Properties result = getResultByUrl(url, param);
		if (result == null) {
			return NET_ERROR;
		}
		String isError = result.getProperty("is_error", "true");
		if (isError.equalsIgnoreCase("false")) {
			return null;
		}
		String errorMsg = Common.toUTF8(result.getProperty("error_msg", ""));
		return errorMsg == null ? NET_ERROR : errorMsg;
	}

	/**
	 * The comment text is UTF-8 encoded before being added; pid is not encoded. The result is true
	 * only when is_error is present and equals "false", ignoring case.
	 */
	public static boolean sendComment(String pid, String comment) {
		if (pid == null || comment == null) {
			return false;
		}
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("p_id", pid);
		try {
			comment = URLEncoder.encode(comment, "UTF-8");
			param.put("comment", comment);
		} catch (Exception e) {
		}
		String url = ip + COMMENT;
		Properties result = GalrebexNetConnection.getResultByUrl(url, param);
		if (result == null) {
			return false;
		}
		return result.getProperty("is_error", "true").equalsIgnoreCase("false");
	}

	/**
	 * Builds the query by hand without encoding, and ends it with "&" so the session suffix in
	 * getResultByUrl can follow.
	 */
	public static boolean score(String imgid, String pid, String score) {
		String url = ip + SCORE + "img_id=" + imgid + "&p_id=" + pid
				+ "&score=" + score + "&";
		Properties result = getResultByUrl(url, null);
		if (result == null) {
			return false;
		}
		String isError = result.getProperty("is_error", "true");
		return isError.equalsIgnoreCase("false");
	}

	/**
	 * Unlike the sync methods, a missing error_msg falls back to NET_ERROR itself, which is then
	 * passed through Common.toUTF8. hasBook and viewShare use the same pattern.
	 */
	public static String collect(String imgid, String pid) {
		String url = ip + COLLECT + "img_id=" + imgid + "&p_id=" + pid + "&";
		Properties result = getResultByUrl(url, null);
		if (result == null) {
			return NET_ERROR;
		}
		String isError = result.getProperty("is_error", "true");
		return isError.equalsIgnoreCase("false") ? null : Common.toUTF8(result
				.getProperty("error_msg", NET_ERROR));
	}

	public static String hasBook(String imgid, String pid) {
		String url = ip + HAS_BOOK + "img_id=" + imgid + "&p_id=" + pid + "&";
		Properties result = getResultByUrl(url, null);
		if (result == null) {
			return NET_ERROR;
		}
		String isError = result.getProperty("is_error", "true");
		return isError.equalsIgnoreCase("false") ? null : Common.toUTF8(result
				.getProperty("error_msg", NET_ERROR));
	}

	public static String viewShare(String imgid, String pid) {
		String url = ip + VIEW_SHARE + "img_id=" + imgid + "&p_id=" + pid;
		Properties result = getResultByUrl(url, null);
		if (result == null) {
			return NET_ERROR;
		}
		String isError = result.getProperty("is_error", "true");
		return isError.equalsIgnoreCase("false") ? null : Common.toUTF8(result
				.getProperty("error_msg", NET_ERROR));
	}
	
	/**
	 * This endpoint reports success as is_error "0"; a missing key defaults to "1" and counts as
	 * failure.
	 */
	public static String recommend(String imgid, String pid) {
		String url = ip + RECOMMEND + "img_id=" + imgid + "&p_id=" + pid;
		Properties result = getResultByUrl(url, null);
		if (result == null) {
			return NET_ERROR;
		}
		String isError = result.getProperty("is_error", "1");
		return isError.equals("0") ? null : Common.toUTF8(result.getProperty(
				"error_msg", NET_ERROR));
	}

	/**
	 * Sends a POST whose parameters are all in the query string, with nothing written to the body.
	 * The session value comes from Configure.SESSID rather than the static sessid field. Only the
	 * first response line is returned; an empty line, a non-200 status or any exception gives
	 * null.
	 */
	public static String getItem(String imgid, String pid) {
		HttpURLConnection conn = null;
		BufferedReader in = null;
		String result = null;
		try {
			String template = "%1$sch=%2$s&pf=android&ve=%3$s&sessid=%4$s&p_id=%5$s&img_id=%6$s";
			String posturls = String.format(template, ip + GET_ITEM,
					Configure.get("searchCh"), Configure.VERSION,
					Configure.get(Configure.SESSID), pid, imgid);
			// 创建链接
			conn = getConnection(posturls);
			// Redirects are not followed, so a 3xx reply fails the HTTP_OK check and yields null.
			conn.setInstanceFollowRedirects(false);
			// 允许对外发送数据
			conn.setDoOutput(true);
			conn.setDoInput(true);
			// 不使用缓存
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Charset", "UTF-8");
			// 设置请求头
			conn.setRequestProperty("Content-Type", "multipart/form-data");
			// 读取超时
			conn.setReadTimeout(10000);
			conn.connect();
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				in = new BufferedReader(new InputStreamReader(
						conn.getInputStream()));
				result = in.readLine();
				if (result != null && result.equals("")) {
					result = null;
				}
			}
		} catch (Exception e) {
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
			if (conn != null) {
				try {
					conn.disconnect();
				} catch (Exception e) {
				}
			}
		}
		return result;
	}
	/**
	 * 获得符合查询条件的影院列表
	 * 电影名称、省份或直辖市
	 * @param movieName
	 * @param province
	 * @return 请求地址，参数为空时返回null
	 */
	public static String getCinemaList(String movieName, String province) {
		// No request is made here; the method only returns a built URL, and null when either
		// argument is missing.
		if (movieName == null || province == null) {
			return null;
		}
		HashMap<String, String> param = new HashMap<String, String>();
		try {
			param.put("name", URLEncoder.encode(movieName, "UTF-8"));
			param.put("local", URLEncoder.encode(province, "UTF-8"));
		} catch (Exception e) {
		}
		String url = ip + CINEMA_LIST;
		return getCinema(url, param);
	}

	/**
	 * 获得某影院上映场次信息
	 * @param theater
	 * @param name
	 * @param local
	 * @param date
	 * @return 请求地址
	 */
	public static String getCinemaInfo(String theater, String name,
			String local, String date) {
		// These values are put into the map unencoded, and a null argument becomes the text "null"
		// through join.
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("theater", theater);
		param.put("name", name);
		param.put("local", local);
		param.put("date", date);
		String url = ip + CINEMA_INFO;
		return getCinema(url, param);
	}
	/**
	 * 影院信息有关接口
	 * 	获取影院列表：gmi/gtx/?
		获取影院内上映列表：gmi/gt/?
		获取电影海报内容：gmsr/gpu/?
	 * @param url
	 * @param param
	 * @return 拼接好参数的请求地址
	 */
	private static String getCinema(String url, HashMap<String, String> param) {
		// Produces url, then the joined parameters, then the suffix, for example
		// "gmi/gt/?name=x&local=y&sessid=S&ch=C&pf=android&ve=V". Any exception from building the
		// string leaves the result null.
		String URL_SUBFIX = "sessid=%1$s&ch=%2$s&pf=%3$s&ve=%4$s";
		String result = null;
		try {
			result = url
					+ join(param)
					+ String.format(URL_SUBFIX, sessid,
							Configure.get("searchCh"), pf, Configure.VERSION);
		} catch (Exception e) {
		}
		return result;
	}
	/**
	 * 获取标签
	 * @param url 含有$$$占位符的请求地址
	 * @param keyWord 替换占位符的关键字
	 * @return 请求成功时返回true
	 */
	public static boolean label(String url, String keyWord) {
		Properties result = null;
		HttpURLConnection conn = null;
		try {
			conn = GalrebexNetConnection.getConnection(url.replace("$$$",
					URLEncoder.encode(keyWord)));
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setConnectTimeout(6000);
			conn.setReadTimeout(10000);
			conn.connect();
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				result = new Properties();
				result.load(new BufferedInputStream(conn.getInputStream()));
			}
		} catch (Exception e) {
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return result == null ? false : result.getProperty("is_error", "true").equalsIgnoreCase("false");
	}
	
	/**
	 * Appends join(param) and then a suffix carrying sessid, em and pf. Any exception or non-200
	 * status returns null, which callers treat as a network error.
	 */
	private static Properties getResultByUrl(String connectUrl,
			HashMap<String, String> param) {
		final String URL_SUBFIX = "sessid=%1$s&em=%2$s&pf=%3$s";
		HttpURLConnection conn = null;
		Properties result = null;
		try {
			conn = getConnection(connectUrl + join(param)
					+ String.format(URL_SUBFIX, sessid, em, pf));
			// 允许对外发送数据
			conn.setDoOutput(true);
			conn.setDoInput(true);
			// 不使用缓存
			conn.setUseCaches(false);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Charset", "UTF-8");
			// 设置请求头
			conn.setRequestProperty("Content-Type", "multipart/form-data");
			// 读取超时
			conn.setReadTimeout(10000);
			conn.connect();
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				String type = conn.getHeaderField("Content-Type");
				// 返回WAP网关页面时重新请求
				if (type != null && type.indexOf("text/vnd.wap.wml") != -1) {
					result = getResultByUrl(connectUrl, param);
				} else {
					result = new Properties();
					// Properties.load on a byte stream reads ISO-8859-1, so non-Latin text arrives
					// as Latin-1 characters.
					result.load(new BufferedInputStream(conn.getInputStream()));
				}
			}
		} catch (Exception e) {
		} finally {
			if (conn != null) {
				try {
					conn.disconnect();
				} catch (Exception e) {
				}
			}
		}
		return result;
	}

	/**
	 * Returns null without touching the network while Configure.isSaveMode() is on. It also
	 * returns null when the request fails or BitmapFactory cannot decode the bytes.
	 */
	public static Bitmap getImageFromUrl(String imageUrl) {
		Bitmap bmImg = null;
		if (Configure.isSaveMode()) {
			return bmImg;
		}
		InputStream is = null;
		try {
			HttpURLConnection conn = GalrebexNetConnection
					.getConnection(imageUrl);
			conn.setDoInput(true);
			conn.setReadTimeout(10000);
			conn.connect();
			is = conn.getInputStream();
			bmImg = BitmapFactory.decodeStream(is, null, null);
		} catch (Exception e) {
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception ex) {
				}
			}
		}
		return bmImg;
	}


}
