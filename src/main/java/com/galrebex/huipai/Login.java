/*
 * Runs the sign-in form: it fills in the saved user from User.getCurrentUser and starts signing in
 * at once when auto login is on. A tap on login checks the email and password, then starts a new
 * LongTimeTaskExecuter built with this activity; its execute() calls login. login tries the
 * network up to RETRY times and reports through handler messages. On success it stores the user,
 * sets the session on GalrebexNetConnection, saves it in Configure and moves on to History.
 */
package com.galrebex.huipai;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.galrebex.app.GalrebexActivity;
import com.galrebex.common.Common;
import com.galrebex.common.DialogCommon;
import com.galrebex.config.Configure;
import com.galrebex.config.User;
import com.galrebex.net.GalrebexNetConnection;
import com.galrebex.util.LongTimeTaskExecuter;

import java.util.HashMap;
import java.util.Properties;

public final class Login extends GalrebexActivity {
	EditText username=null;
	EditText password=null;
	CheckBox autoLogin=null;
	/**
	 * Read when the object is built, before onCreate runs.
	 */
	HashMap<String,Object> user = User.getCurrentUser();
	
	private final int LOGIN_ERROR=2;
	private final int LOGIN_SUCCESS=4;
	private final int LOGIN_FAILED=5;
	/**
	 * RETRY is the number of network attempts, not a handler code.
	 */
	private final int RETRY=3;
	
	LongTimeTaskExecuter task=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
			
		Button button = (Button)findViewById(R.id.login);
		button.setOnClickListener(loginListener);
		button = (Button)findViewById(R.id.register);
		button.setOnClickListener(registerListener);
		username  = (EditText)findViewById(R.id.username);
		password = (EditText)findViewById(R.id.password);
		autoLogin = (CheckBox)findViewById(R.id.autologin);
		task = new LongTimeTaskExecuter(Login.this, Login.this,"正在登录...");
		
		if(user != null){
			username.setText((CharSequence) user.get(User.USERNAME));
			password.setText((CharSequence) user.get(User.PASSWORD));
			// Auto login starts the task straight from onCreate with the saved credentials.
			if(User.isAutoLogin()){
				autoLogin.setChecked(true);			
				//自动登陆
				task.run();
			}
		}
	}
	
	OnClickListener registerListener = new OnClickListener() {
		public void onClick(View v) {
			startActivity(Register.class);
			finish();
		}
	};

	OnClickListener loginListener = new OnClickListener() {
		public void onClick(View v) {
			
			String name = username.getText().toString().trim();
			// The name is trimmed and must pass Common.checkEmail; the password is checked only
			// for being empty and is not trimmed.
			if(name == null || "".equals(name) || !Common.checkEmail(name)){ 
				showMessageDialog( R.string.email_error,DialogCommon.WARN);
				return;
			}
			
			String pwd = password.getText().toString();
			if(pwd == null || "".equals(pwd)){
				showMessageDialog( R.string.pwd_empty,DialogCommon.WARN);
				return;
			}
			
			// Each tap creates a new executor, which replaces the one created in onCreate.
			task = new LongTimeTaskExecuter(Login.this, Login.this, R.string.logining);
			task.run();
		}
	};
	
	@Override
	public void finish(){
		// The task is stopped and cleared so late results are dropped by the handler's check.
		if(task != null){
			task.stop();
			task = null;
		}
		username = null;
		password = null;
		autoLogin = null;
		super.finish();
	}


	Handler handler =new Handler(){
		public void handleMessage(Message message){
			// Messages are ignored once the task is null or interrupted, for example after finish.
			if(task!=null && !task.isInterrupt())
				switch(message.what){
				case LOGIN_ERROR:
					showMessageDialog(R.string.net_error,DialogCommon.WARN);
					break;
				case LOGIN_FAILED:
					//提醒用户用户名或密码有错
					showMessageDialog(R.string.username_pwd_error,DialogCommon.WARN);
					break;
				case LOGIN_SUCCESS:
					startActivity(History.class);
					//登陆成功进入history界面
					finish();
					break;
				}
		}
		
	};

	@Override
	public void execute() {
		// Reads the current field texts, so edits made after the tap are what is sent.
		login(username.getText().toString(),password.getText().toString());
	}
	
	void login(String name,String pwd){
		
		try {
			HashMap<String,String> param = new HashMap<String,String>();
			param.put("user_email", name);
			param.put("password", pwd);
			Properties resultSet = null;
			
			// Stops at the first non-null reply; for example, null, null, reply uses the third
			// attempt.
			for(int i=0;i<RETRY;i++){
				resultSet = GalrebexNetConnection.login(param);
				if(resultSet != null)
					break;
			}
			
			// No reply after all attempts is reported as a network error, not as a wrong password.
			if(resultSet == null){
				handler.sendEmptyMessage(LOGIN_ERROR);
				return;
			}
			try{
				//解析返回结果
				boolean result = Boolean.parseBoolean(
						resultSet.getProperty("login_success"));
				if(!result){
					handler.sendEmptyMessage(LOGIN_FAILED);
					return;
				}else{
					String email = username.getText().toString();
					
					// The auto-login choice is stored as 1 when checked and 0 when not.
					User.sync(email,//name 
								password.getText().toString(),//password
								null,
								autoLogin.isChecked()?1:0);//autologin
					//设置用户的email和sessid
					GalrebexNetConnection.em = email;
					GalrebexNetConnection.sessid = resultSet.getProperty("sessid");
					
					//保存sessid
					Configure.insertOrUpdate(Configure.SESSID, GalrebexNetConnection.sessid);
				}
			}catch(Exception e){
				handler.sendEmptyMessage(LOGIN_ERROR);
				return;
			}
			
		} catch (Exception e) {
			handler.sendEmptyMessage(LOGIN_ERROR);
			return;
		}
		// Reached only when no earlier return happened, that is, after a successful login.
		handler.sendEmptyMessage(LOGIN_SUCCESS);
	}
}
