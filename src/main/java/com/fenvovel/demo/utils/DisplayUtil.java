package com.fenvovel.demo.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.view.Surface;

import java.util.List;

public class DisplayUtil {

	public static int dip2px(Context context, float dpValue) {
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** Screen size in pixels. */
	public static Point getScreenMetrics(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new Point(dm.widthPixels, dm.heightPixels);
	}

	/**
	 * Angle from the camera sensor to the screen as it is turned now; a front camera's angle is
	 * not mirrored here.
	 */
	public static int getCameraDisplayOrientation(Activity activity, int cameraId) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		int degrees = 0;
		switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		}
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			return (info.orientation + degrees) % 360;
		}
		return (info.orientation - degrees + 360) % 360;
	}

	/**
	 * The size whose aspect ratio is within 0.1 of w:h and whose height is nearest to h; if no
	 * size has that ratio, the size whose height is nearest to h.
	 */
	public static Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h) {
		if (sizes == null) {
			return null;
		}
		double targetRatio = (double) w / h;
		Camera.Size optimalSize = null;
		for (int pass = 0; pass < 2 && optimalSize == null; pass++) {
			for (Camera.Size size : sizes) {
				if (pass == 0 && Math.abs((double) size.width / size.height - targetRatio) > 0.1) {
					continue;
				}
				if (optimalSize == null || Math.abs(size.height - h) < Math.abs(optimalSize.height - h)) {
					optimalSize = size;
				}
			}
		}
		return optimalSize;
	}
}
