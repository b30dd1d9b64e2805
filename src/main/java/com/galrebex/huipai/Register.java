/*
 * Runs the sign-up screen: it checks the email, password and agreement box, then starts a
 * long-running task whose execute() posts the credentials to the server, retrying when no reply
 * comes back. On success it records the email and session, saves the user and opens the success
 * screen. On failure it turns the server's error code into a warning dialog through the handler.
 * Both outcomes also send a report through HotPointTask. The name, pwd and task fields are shared
 * state between the click listener, execute() and the handler.
 */
package com.galrebex.huipai;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.galrebex.app.GalrebexActivity;
import com.galrebex.common.Common;
import com.galrebex.common.DialogCommon;
import com.galrebex.config.Configure;
import com.galrebex.config.User;
import com.galrebex.net.GalrebexNetConnection;
import com.galrebex.util.LongTimeTaskExecuter;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Properties;

/**
 * 注册页面
 */
public final class Register extends GalrebexActivity {

	EditText username = null;
	EditText password = null;
	String name = null;
	String pwd = null;

	/**
	 * Number of register attempts made before the reply is treated as a network failure.
	 */
	final int RETRY = 3;
	LongTimeTaskExecuter task = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		this.setContentView(R.layout.register);
		
		Button button = (Button) findViewById(R.id.register);
		button.setOnClickListener(registerListener);
		
		TextView tv = (TextView) findViewById(R.id.serv_rules);
		// Wraps the label in an anchor so it is drawn as a link; the click listener opens the
		// rules, not the href.
		String v = "<a href='#'>" + tv.getText() + "</a>";
		tv.setText(Html.fromHtml(v));
		tv.setOnClickListener(servRulesClickListener);
		
		username = (EditText) findViewById(R.id.r_username);
		password = (EditText) findViewById(R.id.r_password);
	}
	
	View.OnClickListener servRulesClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			startActivity(ServiceRules.class);
		}
	};
	
	View.OnClickListener registerListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Checks run in order: email, non-empty password, at least 6 characters, agreement
			// box. The first failure shows its dialog and stops, so a 5-character password shows
			// pwd_error.
			name = username.getText().toString().trim();
			if (name == null || "".equals(name) || !Common.checkEmail(name)) {
				showMessageDialog(R.string.email_error, DialogCommon.WARN);
			} else {
				pwd = password.getText().toString();
				if (pwd == null || "".equals(pwd)) {
					showMessageDialog(R.string.pwd_empty, DialogCommon.WARN);
				} else {
					if (pwd.length() < 6) {
						showMessageDialog(R.string.pwd_error, DialogCommon.WARN);
					} else {
						CheckBox checkBox = (CheckBox) findViewById(R.id.agree);
						if (!checkBox.isChecked()) {
							showMessageDialog(R.string.agree_service_rule, DialogCommon.WARN);
						} else {
							// Kept in a field so execute() and the handler can ask whether the
							// user interrupted it.
							task = new LongTimeTaskExecuter(Register.this, Register.this, R.string.connect_server);
							task.run();
						}
					}
				}
			}

		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			startActivity(Login.class);
			this.finish();
		}
		// Returns false for every key, including back after it has switched to the login screen.
		return false;
	}
	
	@Override
	public void execute() {
		// 启动注册过程
		try {
			HashMap<String, String> param = new HashMap<String, String>();
			param.put("user_email", name);
			param.put("password", pwd);
			Properties prop = null;
			// Stops at the first non-null reply; after three null replies prop is still null.
			for (int i = 0; i < RETRY; i++) {
				prop = GalrebexNetConnection.register(param);
				if (prop != null) {
					break;
				}
			}

			if (prop != null) {
				// Reads the key as spelled, "register_sucess". parseBoolean turns a missing value,
				// or anything other than "true" in any case, into false, which takes the failure
				// branch.
				boolean registerSuccess = Boolean.parseBoolean(prop.getProperty("register_sucess"));
				if (registerSuccess) {
					// The report is sent even if the task is later found interrupted.
					new HotPointTask().execute(true, name);

					GalrebexNetConnection.em = name; // 注册成功,记录邮箱

					String sessid = prop.getProperty("sessid");
					if (sessid != null && !sessid.equals("")) {
						GalrebexNetConnection.sessid = sessid; // 记录session
						Configure.insertOrUpdate(Configure.SESSID, sessid);
					}

					// The email and session above are stored even when interrupted; only saving
					// the user and moving to the success screen are skipped.
					if (!task.isInterrupt()) {
						User.sync(name, pwd, 0, 0);// 注册成功保存用户信息
						startActivity(RegisteSuccess.class);
						this.finish();
					}
				} else { // 注册失败

					new HotPointTask().execute(false, name);

					// A missing or non-numeric error_code throws here, and the outer catch shows
					// the network error.
					handler.sendEmptyMessage(Integer.parseInt(prop
							.getProperty("error_code")));
				}
			} else {
				// 连接服务器失败，提示用户网络错误
				// 6 is the local code for "no reply after all retries" and shows net_error in the
				// handler.
				handler.sendEmptyMessage(6);
			}
		} catch (Exception e) {
			handler.sendEmptyMessage(6);
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// No dialog is shown once the task is interrupted, and codes outside 1 to 6 show
			// nothing.
			if (task != null && !task.isInterrupt()) {
				switch (msg.what) {
				case 1:
					showMessageDialog(R.string.email_registed, DialogCommon.WARN);
					break;
				case 2:
				case 3:
					showMessageDialog(R.string.net_error, DialogCommon.WARN);
					break;
				case 4:
					showMessageDialog(R.string.email_error, DialogCommon.WARN);
					break;
				case 5:
					showMessageDialog(R.string.pwd_error, DialogCommon.WARN);
					break;
				case 6:
					showMessageDialog(R.string.net_error, DialogCommon.WARN);
					break;
				}
			}
		}
	};
	
	class HotPointTask extends AsyncTask<Object, Void, Void> {
		
		@Override
		protected Void doInBackground(Object... params) {
			// params[0]: 是否注册成功
			// params[1]: 注册邮箱
			String client_id = Configure.get(Configure.CLIENT_ID);
			if (null != client_id && !client_id.equals("")) {
				// Example: true gives "000000" and false gives "000100".
				String action = "00%1$s00";
				if ((Boolean) params[0]) {
					// 正常
					action = String.format(action, "00");
				} else {
					// 异常
					action = String.format(action, "01");
				}
				HttpURLConnection conn = null;
				OutputStream os = null;
				try {
					String url = Configure.get(Configure.SYSTEM_ADDR)
							+ GalrebexNetConnection.HOT_POINT_URL;
					// The address is a format string filled with the client id first, then the
					// action code.
					conn = GalrebexNetConnection.getConnection(String.format(url,
							client_id, action));
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Connection", "Keep-Alive");
					conn.setRequestProperty("Charset", "UTF-8");
					os = conn.getOutputStream();
					// The registration email is sent as the request body.
					os.write(((String) params[1]).getBytes("UTF-8"));
					os.flush();
					conn.connect();
					// Reading the response code makes the request complete; the code is ignored,
					// and any exception is swallowed so reporting never affects registration.
					conn.getResponseCode();
				} catch (Exception e) {
					
				} finally {
					if (null != os) {
						try {
							os.close();
						} catch (IOException e) {
						}
					}
				}
			}
			return null;
		}
	}
}
