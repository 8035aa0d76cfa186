package com.fenvovel.demo.interfaces;

import android.hardware.Camera;

/**
 * Camera actions offered to a screen; doTakePicture comes in three forms, adding a target folder
 * and name, then a result callback.
 */
public interface CameraOperation {

	/**
	 * take photo
	 */
	void doTakePicture();

	void doTakePicture(String folder, String imageName);

	void doTakePicture(String folder, String imageName,
			ActivityCallBack activityCb);

	/**
	 * open camera flash
	 */
	void doOpenFlash();

	/**
	 * close camera flash
	 */
	void doCloseFlash();

	/**
	 * set the camera flash mode Auto
	 */
	void doSetFlashAuto();

	/**
	 * 
	 * when exit the camera, you must stop the camera
	 */
	void doStopCamera();
	
	/**
	 * for camera preview
	 */
	Camera.Size getPreviewSize();
	
	/**
	 * fill call back buffer
	 */
	void fillCallbackBuffer();
}
