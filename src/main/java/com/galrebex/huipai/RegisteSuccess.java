/*
 * Shows a registration-success screen that greets the user by stored username, or by a string
 * resource when none is stored. The "use" button opens History when a session id exists and Login
 * otherwise, while Back always opens Login. Each route calls finish() so this screen leaves the
 * back stack.
 */
package com.galrebex.huipai;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.galrebex.app.GalrebexActivity;
import com.galrebex.config.Configure;
import com.galrebex.config.User;

public final class RegisteSuccess extends GalrebexActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws at runtime.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.registe_success);
		
		Button use = (Button)findViewById(R.id.use_huipai);
		use.setOnClickListener(useClickListener);
		
		TextView txt = (TextView)findViewById(R.id.registe_success);
		if(txt!=null)
		{
			String username = User.getUsername();
			if(username==null || username.equals(""))
				username = (String)getText(R.string.registe_email);
			String registeSuccess = (String)getText(R.string.registe_success_msg);
			// registe_success_msg is used as a format string whose placeholder receives the
			// username or its fallback text.
			txt.setText(String.format(registeSuccess,username));
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean supportDown = false;
		
		if((keyCode == KeyEvent.KEYCODE_BACK))
		{
			startActivity(Login.class);
        	finish();
        	supportDown = true;
		}
		
		// Returning false for keys other than Back reports them as unhandled.
		return supportDown;
	}
	
	/**use huipai and view history****/
	View.OnClickListener useClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			String sessionId = Configure.getSessionId();
			
			// A null or empty session id counts as logged out.
			if(sessionId==null || sessionId.equals(""))
			{
				startActivity(Login.class);
			}
			else
				startActivity(History.class);
			
			finish();
		}
	};
}
