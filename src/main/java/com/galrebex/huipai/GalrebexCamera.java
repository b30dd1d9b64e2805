/*
 * Opens the device camera when the screen is created, attaches its preview once the surface
 * exists, and on the shutter takes one JPEG, writes it to the path of the EXTRA_OUTPUT Uri and
 * finishes with a result code. The camera field is shared by every callback and released in
 * onDestroy, so calls on it only work between a successful open in onCreate and onDestroy.
 */
package com.galrebex.huipai;

import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;

import com.galrebex.app.GalrebexActivity;
import com.galrebex.common.Common;

import java.io.FileOutputStream;

/**
 * The app's own camera screen: previews, takes one picture on the shutter, writes the JPEG to the
 * file named by MediaStore.EXTRA_OUTPUT and finishes with RESULT_OK, or with Common.CAMERA_ERROR
 * when the camera cannot be opened or the picture cannot be written.
 */
public final class GalrebexCamera extends GalrebexActivity implements SurfaceHolder.Callback {

	private Camera camera = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.camera);
		try {
			// Camera.open() can throw or return null; either way camera stays null and the check
			// below finishes the screen.
			camera = Camera.open();
		} catch (Exception e) {
		}
		if (camera == null) {
			setResult(Common.CAMERA_ERROR);
			finish();
			// Returning here keeps the surface callback and shutter listener unregistered, since
			// both use camera.
			return;
		}
		SurfaceView preview = (SurfaceView) findViewById(R.id.camera_preview);
		preview.getHolder().addCallback(this);
		findViewById(R.id.shutter_button).setOnClickListener(shutterClickListener);
	}

	View.OnClickListener shutterClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Disabling the button blocks a second takePicture call while the first capture is
			// still running.
			v.setEnabled(false);
			camera.takePicture(null, null, jpegCallback);
		}
	};

	Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
		public void onPictureTaken(byte[] data, Camera c) {
			FileOutputStream os = null;
			int result = RESULT_OK;
			try {
				Uri uri = (Uri) getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
				// getPath() turns the extra into a file path; a missing extra throws here and the
				// result becomes CAMERA_ERROR.
				os = new FileOutputStream(uri.getPath());
				os.write(data);
			} catch (Exception e) {
				result = Common.CAMERA_ERROR;
			} finally {
				if (os != null) {
					try {
						os.close();
					} catch (Exception e) {
						// A failure while closing also replaces RESULT_OK with CAMERA_ERROR.
						result = Common.CAMERA_ERROR;
					}
				}
			}
			setResult(result);
			finish();
		}
	};

	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera.setPreviewDisplay(holder);
			// If attaching the holder throws, startPreview is skipped and no preview shows, but
			// the shutter still works.
			camera.startPreview();
		} catch (Exception e) {
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	protected void onDestroy() {
		// camera is null when opening failed in onCreate, so release runs only for a camera that
		// was opened.
		if (camera != null) {
			camera.release();
			camera = null;
		}
		super.onDestroy();
	}
}
