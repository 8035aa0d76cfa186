/*
 * Holds the settings and callbacks one recording session needs: output paths and names, quality,
 * preview shape, time limits, camera choice, and the activity, container and listeners. The
 * no-argument constructor fills every default. The wider constructors call it first and then store
 * the supplied references, so the defaults never overwrite them. Each setter stores its value as
 * given except the camera selection, which is folded to 0 or 1.
 */
package com.fenvovel.demo.model;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Environment;
import android.widget.RelativeLayout;

import com.fenvovel.demo.interfaces.ActivityCallBack;
import com.fenvovel.demo.utils.App;
import com.fenvovel.gpuimage.interfaces.CameraPreviewCallback;

public class RecorderConfiguration {

	private String videoFolder;

	private String videoName;

	private String videoCoverFolder;

	private String videoCoverName;

	private int qualityOfRecordingVideo;

	private float videoDisplaySize;

	private boolean isSupportGpuImg;

	private boolean isRecordingSizeDp;

	private boolean isSquarePreviewWindow;

	private boolean isNeedFaceDectection;

	/**
	 * minRecordingTime and maxRecordingTime start at 2000 and 8000; no setter checks that the
	 * minimum stays below the maximum.
	 */
	private int minRecordingTime;

	private int maxRecordingTime;

	private Camera.PreviewCallback previewCallBack;

	private CameraPreviewCallback glPreviewCallback;

	private Camera.FaceDetectionListener faceDectectListener;

	private Activity activity;

	private ActivityCallBack activityCallBack;

	private RelativeLayout containerOfCameraView;

	/**
	 * Holds only 0 or 1, because every write goes through setDefaultCameraSelection.
	 */
	private int defaultCameraSelection;

	/**
	 * Reads App.app, so that must be set before any configuration is created.
	 */
	public RecorderConfiguration() {
		this.videoFolder = "";
		this.videoName = "";
		this.videoCoverFolder = "";
		this.videoCoverName = "";
		// The result is <external storage>/Android/data/<package>/video/. The cover folder below
		// is that path plus cover/.
		this.videoFolder = Environment.getExternalStorageDirectory()
				+ "/Android/data/"
				+ App.app.getPackageName() + "/" + "video/";
		this.videoCoverFolder = this.videoFolder + "cover/";
		// Both names share one millisecond stamp, so VMS_<millis>.mp4 pairs with VMS_<millis>.jpg.
		// Two configurations built in the same millisecond get identical names.
		long dateTaken = System.currentTimeMillis();
		String filename = "VMS_" + dateTaken;
		this.videoName = filename + ".mp4";
		this.videoCoverName = filename + ".jpg";
		this.qualityOfRecordingVideo = 2;
		this.videoDisplaySize = 200;
		this.isSupportGpuImg = false;
		this.isRecordingSizeDp = false;
		this.isSquarePreviewWindow = true;
		this.isNeedFaceDectection = false;
		minRecordingTime = 2 * 1000;
		maxRecordingTime = 8 * 1000;
		// Goes through the setter so the front-facing id, 1, is normalized like any other value.
		setDefaultCameraSelection(Camera.CameraInfo.CAMERA_FACING_FRONT);
	}

	/**
	 * Same as the six-argument constructor, with no face-detection listener.
	 */
	public RecorderConfiguration(Activity activity,
			ActivityCallBack activityCallBack,
			RelativeLayout containerOfCameraView,
			Camera.PreviewCallback previewCallBack,
			CameraPreviewCallback glPreviewCallback) {
		this(activity, activityCallBack, containerOfCameraView, previewCallBack,
				glPreviewCallback, null);
	}

	public RecorderConfiguration(Activity activity,
			ActivityCallBack activityCallBack,
			RelativeLayout containerOfCameraView,
			Camera.PreviewCallback previewCallBack,
			CameraPreviewCallback glPreviewCallback,
			Camera.FaceDetectionListener faceDectectListener) {
		// Must come first: it sets all defaults, and the assignments below then add the supplied
		// references, any of which may be null.
		this();
		this.activity = activity;
		this.activityCallBack = activityCallBack;
		this.containerOfCameraView = containerOfCameraView;
		this.previewCallBack = previewCallBack;
		this.glPreviewCallback = glPreviewCallback;
		setFaceDectectListener(faceDectectListener);
	}

	public String getVideoFolder() {
		return videoFolder;
	}

	/**
	 * videoCoverFolder was derived from the default folder only in the constructor and does not
	 * follow this change. Set both to keep the cover beside the video.
	 */
	public void setVideoFolder(String videoFolder) {
		this.videoFolder = videoFolder;
	}

	public String getVideoName() {
		return videoName;
	}

	/**
	 * The cover name is not updated to match; set it too if both files should share a base name.
	 */
	public void setVideoName(String videoName) {
		this.videoName = videoName;
	}

	public String getVideoCoverFolder() {
		return videoCoverFolder;
	}

	public void setVideoCoverFolder(String videoCoverFolder) {
		this.videoCoverFolder = videoCoverFolder;
	}

	public String getVideoCoverName() {
		return videoCoverName;
	}

	public void setVideoCoverName(String videoCoverName) {
		this.videoCoverName = videoCoverName;
	}

	public int getQualityOfRecordingVideo() {
		return qualityOfRecordingVideo;
	}

	public void setQualityOfRecordingVideo(int qualityOfRecordingVideo) {
		this.qualityOfRecordingVideo = qualityOfRecordingVideo;
	}

	public float getVideoDisplaySize() {
		return videoDisplaySize;
	}

	public void setVideoDisplaySize(float videoDisplaySize) {
		this.videoDisplaySize = videoDisplaySize;
	}

	public boolean isSupportGpuImg() {
		return isSupportGpuImg;
	}

	public void setSupportGpuImg(boolean isSupportGpuImg) {
		this.isSupportGpuImg = isSupportGpuImg;
	}

	public boolean isRecordingSizeDp() {
		return isRecordingSizeDp;
	}

	public void setRecordingSizeDp(boolean isRecordingSizeDp) {
		this.isRecordingSizeDp = isRecordingSizeDp;
	}

	public RelativeLayout getContainerOfCameraView() {
		return containerOfCameraView;
	}

	public void setContainerOfCameraView(
			RelativeLayout containerOfCameraView) {
		this.containerOfCameraView = containerOfCameraView;
	}

	public Camera.PreviewCallback getPreviewCallBack() {
		return previewCallBack;
	}

	public void setPreviewCallBack(Camera.PreviewCallback previewCallBack) {
		this.previewCallBack = previewCallBack;
	}

	public CameraPreviewCallback getGlPreviewCallback() {
		return glPreviewCallback;
	}

	public void setGlPreviewCallback(CameraPreviewCallback glPreviewCallback) {
		this.glPreviewCallback = glPreviewCallback;
	}

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public ActivityCallBack getActivityCallBack() {
		return activityCallBack;
	}

	public void setActivityCallBack(ActivityCallBack activityCallBack) {
		this.activityCallBack = activityCallBack;
	}

	public boolean isSquarePreviewWindow() {
		return isSquarePreviewWindow;
	}

	public void setSquarePreviewWindow(boolean isSquarePreviewWindow) {
		this.isSquarePreviewWindow = isSquarePreviewWindow;
	}

	public int getMaxRecordingTime() {
		return maxRecordingTime;
	}

	public void setMaxRecordingTime(int maxRecordingTime) {
		this.maxRecordingTime = maxRecordingTime;
	}

	public int getMinRecordingTime() {
		return minRecordingTime;
	}

	public void setMinRecordingTime(int minRecordingTime) {
		this.minRecordingTime = minRecordingTime;
	}

	public boolean isNeedFaceDectection() {
		return isNeedFaceDectection;
	}

	/**
	 * Stored independently of faceDectectListener; setting one does not set the other.
	 */
	public void setNeedFaceDectection(boolean isNeedFaceDectection) {
		this.isNeedFaceDectection = isNeedFaceDectection;
	}

	public Camera.FaceDetectionListener getFaceDectectListener() {
		return faceDectectListener;
	}

	public void setFaceDectectListener(
			Camera.FaceDetectionListener faceDectectListener) {
		this.faceDectectListener = faceDectectListener;
	}

	public int getDefaultCameraSelection() {
		return defaultCameraSelection;
	}

	/**
	 * Positive values become their remainder mod 2, and everything else becomes 0. For example, 1
	 * gives 1, 2 gives 0, 3 gives 1, and 0 or -1 give 0.
	 */
	public void setDefaultCameraSelection(int defaultCameraSelection) {
		if(defaultCameraSelection>0){
			this.defaultCameraSelection = defaultCameraSelection % 2;
		}else{
			this.defaultCameraSelection = 0;
		}
	}
	
}
