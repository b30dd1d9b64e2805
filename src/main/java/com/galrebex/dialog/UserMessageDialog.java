/*
 * Shows the title and content of one message passed as intent extras under the Message.TITLE and
 * Message.CONTENT keys, and reports whether the user chose to see it or closed it.
 */
package com.galrebex.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.galrebex.common.DialogCommon;
import com.galrebex.config.Message;
import com.galrebex.huipai.R;

/**
 * Shows one user message. "see" finishes with DIALOG_OK_MESSAGE, while close and Back both give
 * RESULT_CANCELED.
 */
public class UserMessageDialog extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_message_layout);
		
		Intent intent = this.getIntent();
		
		TextView title = (TextView)this.findViewById(R.id.title);
		// The title extra is trimmed, so it has to be present; the content is shown exactly as
		// given.
		title.setText(intent.getStringExtra(Message.TITLE).trim());
		
		// 消息内容
		TextView content = (TextView)this.findViewById(R.id.content);
		content.setText(intent.getStringExtra(Message.CONTENT));

		// 查看按钮
		Button see = (Button)this.findViewById(R.id.see);
		see.setOnClickListener(seeClickListener);
		
		// 关闭按钮
		Button close = (Button)this.findViewById(R.id.close);
		close.setOnClickListener(closeClickListener);
	}
	
	
	/**
	 * Only reports the choice to the caller; nothing in this dialog opens the message's url or
	 * marks it read.
	 */
	View.OnClickListener seeClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			
			UserMessageDialog.this.setResult(DialogCommon.DIALOG_OK_MESSAGE);
			UserMessageDialog.this.finish();
		}
		
	};
	
	
	View.OnClickListener closeClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			
			UserMessageDialog.this.finish();
		}
		
	};
}
