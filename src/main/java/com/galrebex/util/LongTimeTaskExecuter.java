/*
 * Runs one task on a new background thread while a progress dialog stays on screen, and cancels
 * the dialog when the task returns. Both constructors install a back-key listener that calls stop.
 * stop interrupts the thread if it is alive, raises the isInterrupt flag and cancels the dialog at
 * once. The task keeps running after stop unless it checks its interrupt status or isInterrupt
 * itself.
 */
package com.galrebex.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.view.KeyEvent;

public final class LongTimeTaskExecuter {
	
	private ProgressDialog progressDialog = null;
	
	private ILongTimeTaskCallable task = null;
	
	private Thread thread = null;
	
	/**
	 * Volatile because stop writes it from the dialog's key callback while the task thread may
	 * read it.
	 */
	private volatile boolean isInterrupt = false;
	
	/**
	 * 构造函数
	 * 
	 * @param activity
	 * @param task
	 * @param messageId
	 */
	public LongTimeTaskExecuter(Activity activity, ILongTimeTaskCallable task, int messageId) {
		progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage(activity.getText(messageId));
		progressDialog.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean result = false;
				// Returning true consumes the back key, so the dialog closes through stop.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					stop();
					result = true;
				}
				return result;
			}
			
		});
		this.task = task;
	}
	
	/**
	 * 构造函数
	 * 
	 * @param activity
	 * @param task
	 * @param message
	 */
	public LongTimeTaskExecuter(Activity activity, ILongTimeTaskCallable task, String message) {
		progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage(message);
		progressDialog.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean result = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					stop();
					result = true;
				}
				return result;
			}
			
		});
		this.task = task;
	}
	
	/**
	 * 设置按键响应函数
	 * 
	 * @param keyListener
	 */
	public void setKeyListener(OnKeyListener keyListener) {
		// Replaces the back-key listener set in the constructor, so back no longer calls stop
		// unless the new listener does.
		progressDialog.setOnKeyListener(keyListener);
	}
	
	/**
	 * 该线程是否运行中
	 */
	public boolean isRunning() {
		return thread != null && thread.isAlive();
	}
	
	/**
	 * 运行
	 */
	public void run() {
		try {
			isInterrupt = false;
			progressDialog.show();
			thread = new Thread(new Runnable() {
				@Override
				public void run() {
					task.execute();
					progressDialog.cancel();
				}
			});
			thread.start();
		} catch (Exception e) { }
	}
	
	/**
	 * 停止
	 */
	public void stop() {
		if (isRunning()) {
			thread.interrupt();
		}
		// This is set even when no thread is running; the next run() clears it.
		isInterrupt = true;
		progressDialog.cancel();
	}
	
	/**
	 * 是否停止
	 */
	public boolean isInterrupt() {
		return this.isInterrupt;
	}
	
}
