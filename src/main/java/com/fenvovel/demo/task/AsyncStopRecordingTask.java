/*
 * Finishes a recording. On the UI thread it raises the manager's stop flags and shows progress. In
 * the background it builds a JPEG cover from the first captured frame and resets the manager, then
 * it reports completion on the UI thread. Progress values 10, 50, 70, 90 and 100 are forwarded to
 * the activity callback. The task reads and writes the manager's fields directly, with no locking
 * of its own.
 */
package com.fenvovel.demo.task;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.util.Log;

import com.fenvovel.demo.manager.RecordingManager;
import com.fenvovel.demo.utils.FileUtil;
import com.fenvovel.demo.utils.ImageUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.IntBuffer;

import jp.co.cyberagent.android.gpuimage.GPUImageNativeLibrary;

public class AsyncStopRecordingTask extends AsyncTask<Void, Integer, Void> {

	public static final String TAG = AsyncStopRecordingTask.class
			.getSimpleName();

	private RecordingManager recordingManager;

	public AsyncStopRecordingTask(RecordingManager recordingManager) {
		this.recordingManager = recordingManager;
	}

	@Override
	protected void onPreExecute() {
		// AudioRecordRunnable checks recordFinish on every loop pass, so setting it ends audio
		// capture. isFinalizing stays true until doInBackground clears it.
		recordingManager.isFinalizing = true;
		recordingManager.recordFinish = true;
		recordingManager.runAudioThread = false;
		recordingManager.activityCb.showProgress();
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		recordingManager.activityCb.updateProgress(values[0]);
	}

	@Override
	protected Void doInBackground(Void... params) {
		if (recordingManager.isSupportOpengl()) {
			createFilterVideoCover();
		} else {
			createNormalVideoCover();
		}
		recordingManager.isFinalizing = false;
		// Reset comes after the cover because the cover methods still read firstData, firstImg and
		// the cover path from the manager.
		recordingManager.reset();
		publishProgress(100);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		recordingManager.onRecordingFinished();
	}

	private void createNormalVideoCover() {
		Bitmap originalImg;
		try {
			// One int per pixel, so a 640x480 preview needs 307200 ints.
			IntBuffer glRgbBuffer = IntBuffer
					.allocate(RecordingManager.previewWidth
							* RecordingManager.previewHeight);
			GPUImageNativeLibrary.YUVtoARBG(recordingManager.firstData,
					RecordingManager.previewWidth,
					RecordingManager.previewHeight, glRgbBuffer.array());
			originalImg = Bitmap.createBitmap(glRgbBuffer.array(),
					RecordingManager.previewWidth,
					RecordingManager.previewHeight, Config.ARGB_8888);
			// The raw preview frame is turned 90 degrees for the cover.
			float degrees = 90;
			// the front camera preview is mirrored
			if (recordingManager.getCameraSelection() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				Bitmap tmp = originalImg;
				originalImg = ImageUtils.flipBitmapHorizontal(tmp);
				if (tmp != null) {
					tmp.recycle();
				}
			}
			createVideoCover(originalImg, degrees);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Prefers firstImg, whose pixel ints are sized outputVideoWidth x outputVideoHeight, and flips
	 * it vertically; otherwise it converts the firstData bytes. If neither holds data, no cover is
	 * written and isFirstFrame is left as it was.
	 */
	private void createFilterVideoCover() {
		Bitmap originalImg = null;
		if (recordingManager.firstImg != null
				&& recordingManager.firstImg.length > 0) {
			Log.d(TAG, "first image size: " + recordingManager.firstImg.length);
			Bitmap tmp = Bitmap.createBitmap(RecordingManager.outputVideoWidth,
					RecordingManager.outputVideoHeight, Config.ARGB_8888);
			tmp.copyPixelsFromBuffer(IntBuffer.wrap(recordingManager.firstImg));
			originalImg = ImageUtils.flipBitmapVertical(tmp);
			if (tmp != null) {
				tmp.recycle();
			}
		} else if (recordingManager.firstData != null
				&& recordingManager.firstData.length > 0) {
			originalImg = Bitmap.createBitmap(RecordingManager.outputVideoWidth,
					RecordingManager.outputVideoHeight, Config.ARGB_8888);
			long startTime = System.currentTimeMillis();
			int[] coverData = ImageUtils
					.convertByteToColor(recordingManager.firstData);
			long usedTime = System.currentTimeMillis() - startTime;
			Log.d(TAG, "convert used time: " + usedTime);
			originalImg.copyPixelsFromBuffer(IntBuffer.wrap(coverData));
		}
		if (originalImg != null) {
			float degrees = 0;
			createVideoCover(originalImg, degrees);
		}
	}

	/**
	 * Rotates and crops a square, then writes it as a full-quality JPEG to the cover path;
	 * FileOutputStream replaces any earlier contents. Success sets isFirstFrame to false, while
	 * any exception sets it to true and is only logged.
	 */
	private void createVideoCover(Bitmap originalImg, float rotationDegrees) {
		publishProgress(10);
		publishProgress(50);
		try {
			File file = FileUtil.createFile(
					recordingManager.getVideoCoverFolder(),
					recordingManager.getVideoCoverName(), true);
			if (!file.exists()) {
				file.createNewFile();
			}

			Matrix matrix = new Matrix();
			matrix.setRotate(rotationDegrees);
			// The square is previewHeight on each side and starts at the top-left corner, so a
			// 640x480 preview yields 480x480 at (0,0). A smaller source bitmap makes createBitmap
			// throw, which lands in the catch below.
			Bitmap coverImg = Bitmap.createBitmap(originalImg, 0, 0,
					RecordingManager.previewHeight,
					RecordingManager.previewHeight, matrix, true);

			publishProgress(70);

			ByteArrayOutputStream bos2 = new ByteArrayOutputStream();
			coverImg.compress(CompressFormat.JPEG, 100, bos2);

			FileOutputStream outStream2 = new FileOutputStream(file);
			try {
				outStream2.write(bos2.toByteArray());
			} finally {
				outStream2.close();
			}

			originalImg.recycle();
			coverImg.recycle();
			publishProgress(90);
			recordingManager.isFirstFrame = false;
			Log.d(TAG, "create video cover success~");
		} catch (Exception e) {
			Log.d(TAG, "createVideoCover catch exception");
			recordingManager.isFirstFrame = true;
			e.printStackTrace();
		}
	}

}
