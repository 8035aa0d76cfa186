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

	/**
	 * The caller opens and releases the Camera. This view only sends the preview to its surface.
	 */
	public CameraVideoPreivew(Context paramContext, Camera paramCamera) {
		super(paramContext);
		this.camera = paramCamera;

		this.surfaceHolder = getHolder();
		this.surfaceHolder.addCallback(this);
		this.surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		setBackgroundColor(android.graphics.Color.TRANSPARENT);
	}

	public void surfaceCreated(SurfaceHolder paramSurfaceHolder) {
		Log.i(LOG_KEY, "surfaceCreated");
		try {
			// On IOException the preview stays off. The error is only logged.
			this.camera.setPreviewDisplay(paramSurfaceHolder);
			this.camera.startPreview();
		} catch (IOException localIOException) {
			Log.d(LOG_KEY, "Error setting camera preview: " + localIOException.getMessage());
		}
	}

	public void surfaceDestroyed(SurfaceHolder paramSurfaceHolder) {
		Log.i(LOG_KEY, "surfaceDestroyed");
	}

	public void surfaceChanged(SurfaceHolder paramSurfaceHolder, int paramInt1, int paramInt2, int paramInt3) {
		Log.i(LOG_KEY, "surfaceChanged");
		// surfaceChanged can arrive before a surface exists, and there is nothing to attach then.
		if (this.surfaceHolder.getSurface() == null) {
			return;
		}
		// The preview must stop before it is reattached after a size or format change. The
		// exception is ignored because no preview may be running yet.
		try {
			this.camera.stopPreview();
		} catch (Exception localException1) {
		}
		try {
			this.camera.setPreviewDisplay(paramSurfaceHolder);
			this.camera.startPreview();
		} catch (Exception localException2) {
			Log.d(LOG_KEY, "Error starting camera preview: " + localException2.getMessage());
		}
	}
}
