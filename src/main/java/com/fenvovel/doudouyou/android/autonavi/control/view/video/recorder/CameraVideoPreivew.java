/*
 * Shows a live preview from a camera passed in by the caller, with the view acting as its own
 * surface callback. The preview is bound and started when the surface is created. It is restarted
 * on every surface change and is not stopped when the surface is destroyed.
 */
package com.fenvovel.doudouyou.android.autonavi.control.view.video.recorder;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * A SurfaceView that shows the preview of the given Camera.
 */
public class CameraVideoPreivew extends SurfaceView implements SurfaceHolder.Callback {

	private static final String LOG_KEY = "CameraVideoPreivew";

	private Camera camera;
	private SurfaceHolder surfaceHolder;

	public CameraVideoPreivew(Context context, Camera camera) {
		super(context);
		this.camera = camera;

		this.surfaceHolder = getHolder();
		this.surfaceHolder.addCallback(this);
		this.surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		setBackgroundColor(android.graphics.Color.TRANSPARENT);
	}

	/**
	 * The caller must have opened the camera; a failure to bind the display is only logged,
	 * leaving no preview.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		Log.i(LOG_KEY, "surfaceCreated");
		try {
			this.camera.setPreviewDisplay(holder);
			this.camera.startPreview();
		} catch (IOException e) {
			Log.d(LOG_KEY, "Error setting camera preview: " + e.getMessage());
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.i(LOG_KEY, "surfaceDestroyed");
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Log.i(LOG_KEY, "surfaceChanged");
		if (this.surfaceHolder.getSurface() == null) {
			return;
		}
		// The preview is stopped before rebinding to the changed surface; a failed stop, as when
		// no preview was running, is ignored.
		try {
			this.camera.stopPreview();
		} catch (Exception e) {
		}
		try {
			this.camera.setPreviewDisplay(holder);
			this.camera.startPreview();
		} catch (Exception e) {
			Log.d(LOG_KEY, "Error starting camera preview: " + e.getMessage());
		}
	}
}
