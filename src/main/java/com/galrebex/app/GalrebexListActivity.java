/*
 * Base list screen with the same start-by-class and message-dialog helpers as GalrebexActivity,
 * but with no worker thread or finish() override.
 */
package com.galrebex.app;

import android.app.ListActivity;
import android.content.Intent;

import com.galrebex.dialog.MessagesDialog;

/**
 * 灰拍的所有ListActivity需要继承自PixcooListActivity
 */
public class GalrebexListActivity extends ListActivity {
	protected void startActivity(Class<?> cls) {
		Intent intent = new Intent(this, cls);
		this.startActivity(intent);
	}

	/**
	 * Errors from building or starting the dialog are swallowed, so nothing is shown on failure.
	 */
	protected void showMessageDialog(String smessage, int itype) {
		try {
			Intent intent = MessagesDialog.createIntent(this,smessage,itype);
			this.startActivity(intent);
		} catch (Exception e) {
		}
	}
	
	protected void showMessageDialog(int imessage, int itype) {
		try {
			Intent intent = MessagesDialog.createIntent(this,imessage,itype);
			this.startActivity(intent);
		} catch (Exception e) {
		}
	}
}
