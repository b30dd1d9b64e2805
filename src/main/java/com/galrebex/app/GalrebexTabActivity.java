/*
 * Base tab screen with the same start-by-class and message-dialog helpers. finish() also asks the
 * VM to collect garbage once the screen closes.
 */
package com.galrebex.app;

import android.app.TabActivity;
import android.content.Intent;

import com.galrebex.dialog.MessagesDialog;

/**
 * 灰拍的所有TabActivity需要继承自PixcooTabActivity
 */
public class GalrebexTabActivity extends TabActivity {
	public void finish() {
		// Unlike GalrebexActivity, there is no worker thread to stop here.
		super.finish();
		// System.gc() is only a request; the VM may ignore it.
		System.gc();
	}
	
	protected void startActivity(Class<?> cls) {
		Intent intent = new Intent(this, cls);
		this.startActivity(intent);
	}
	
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
