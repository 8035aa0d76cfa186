package com.fenvovel.demo.interfaces;

/**
 * showProgress and updateProgress are called by AsyncStopRecordingTask from onPreExecute and
 * onProgressUpdate, which run on the UI thread.
 */
public interface ActivityCallBack {
	/**
	 * take picture thread finish
	 */
	void takePictureFinished(boolean isSuccess);

	/**
	 * video recording duration to update the state
	 */
	void updateRecordingState();

	/**
	 * recording finish
	 */
	void onRecordingEnd(boolean isSuccess);

	/**
	 * show progress
	 */
	void showProgress();

	/**
	 * update progress
	 */
	void updateProgress(int currentProgress);

	/**
	 * release success
	 */
	void releaseSuccess();
}
