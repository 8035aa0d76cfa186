package com.fenvovel.demo.utils;

import android.content.ContentValues;
import android.content.Context;
import android.hardware.Camera;
import android.provider.MediaStore;

import com.fenvovel.demo.model.RecorderParameters;

import java.io.File;
import java.util.List;

public class FrameUtil {

	/** Media store row of the video being recorded; createVideoFilePath fills it. */
	public static ContentValues videoContentValues = null;

	/** Quantizer for the quality levels 0..2: a lower level gives a smaller file. */
	private static final int[] VIDEO_QUALITY = {20, 12, 6};

	private static final int AUDIO_SAMPLE_RATE = new RecorderParameters().getAudioSamplingRate();

	/**
	 * Creates the folder and returns the path of the video file in it, and prepares the media store
	 * row of that file.
	 */
	public static String createVideoFilePath(Context context, String folder, String fileName) {
		File dir = new File(folder);
		dir.mkdirs();
		String path = new File(dir, fileName).getAbsolutePath();
		long dateTaken = System.currentTimeMillis();
		videoContentValues = new ContentValues();
		videoContentValues.put(MediaStore.Video.Media.TITLE, fileName);
		videoContentValues.put(MediaStore.Video.Media.DISPLAY_NAME, fileName);
		videoContentValues.put(MediaStore.Video.Media.DATE_TAKEN, dateTaken);
		videoContentValues.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
		videoContentValues.put(MediaStore.Video.Media.DATA, path);
		return path;
	}

	public static RecorderParameters getRecorderParameter(int quality) {
		RecorderParameters parameters = new RecorderParameters();
		parameters.setVideoQuality(VIDEO_QUALITY[Math.min(quality, VIDEO_QUALITY.length - 1)]);
		return parameters;
	}

	public static List<Camera.Size> getResolutionList(Camera camera) {
		return camera.getParameters().getSupportedPreviewSizes();
	}

	/** Play time, in microseconds, of the given number of mono samples. */
	public static int getTimeStampInNsFromSampleCounted(int sampleCount) {
		return (int) (sampleCount * 1000000L / AUDIO_SAMPLE_RATE);
	}
}
