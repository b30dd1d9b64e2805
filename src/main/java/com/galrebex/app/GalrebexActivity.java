/*
 * Base activity for screens that run one background task. onCreate wraps execute() in a worker
 * thread but does not start it; a subclass overrides execute() and calls startLongTimeThread().
 * finish() raises both volatile stop flags, interrupts the thread and drops it, so work inside
 * execute() can poll threadIsInterrupted() to stop. It also offers helpers that start an activity
 * by class or show a MessagesDialog.
 */
package com.galrebex.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galrebex.dialog.MessagesDialog;
import com.galrebex.util.ILongTimeTaskCallable;

/**
 * 灰拍的所有Activity需要继承自PixcooActivity
 */
public class GalrebexActivity extends Activity implements ILongTimeTaskCallable{

	protected volatile boolean threadIsInterrupted = false;

	protected Thread thread = null;

	protected volatile boolean taskIsInterrupted = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only the thread is built here. Until startLongTimeThread() runs, execute() is never
		// called.
		this.thread = new Thread(new Runnable(){
			public void run() {
				GalrebexActivity.this.execute();
			}

		});
	}

	/**
	 * 判断当前线程是否被中断
	 */
	protected boolean threadIsInterrupted() {
		return this.threadIsInterrupted;
	}

	/**
	 * 启动线程
	 * 
	 * @return 线程存在并已启动时为true
	 */
	protected boolean startLongTimeThread() {
		boolean flag = false;
		if (this.thread != null) {
			// A Thread can be started once, so a second call on the same thread throws
			// IllegalThreadStateException.
			this.thread.start();
			flag = true;
		}
		return flag;
	}

	/**
	 * Empty by default. It runs on the worker thread, not the UI thread.
	 */
	public void execute() {
	}

	@Override
	public void finish() {
		// The flags are set before the interrupt, so a loop that is not blocked in an
		// interruptible call still sees the stop; volatile makes the write visible to the worker.
		this.threadIsInterrupted = true;
		this.taskIsInterrupted = true;

		if (this.thread != null) {
			try {
				this.thread.interrupt();
			} catch (SecurityException e) {
			}
			// Once the thread is dropped, a later startLongTimeThread() returns false instead of
			// starting it.
			this.thread = null;
		}
		super.finish();
		System.gc();
	}

	protected void startActivity(Class<?> cls) {
		Intent intent = new Intent(this, cls);
		this.startActivity(intent);
	}

	protected void startActivityForResult(Class<?> cls, int requestCode) {
		Intent intent = new Intent(this, cls);
		this.startActivityForResult(intent, requestCode);
	}

	/**
	 * Any failure while building or starting the dialog intent is swallowed, so no dialog appears
	 * and the caller gets no signal.
	 */
	protected void showMessageDialog(String smessage, int itype) {
		try {
			Intent intent = MessagesDialog
					.createIntent(this, smessage, itype);
			this.startActivity(intent);
		} catch (Exception e) {
		}
	}

	protected void showMessageDialog(int imessage, int itype) {
		try {
			Intent intent = MessagesDialog
					.createIntent(this, imessage, itype);
			this.startActivity(intent);
		} catch (Exception e) {
		}
	}
}
