// Stand-in for old JavaCV (com.googlecode.javacv, native FFmpeg) FrameRecorder: the recorder base with its frame size and timestamp.
package com.googlecode.javacv;

public abstract class FrameRecorder {

	protected int imageWidth;
	protected int imageHeight;
	protected long timestamp;

	public void setImageWidth(int imageWidth) {
		this.imageWidth = imageWidth;
	}

	public void setImageHeight(int imageHeight) {
		this.imageHeight = imageHeight;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public static class Exception extends java.lang.Exception {
		public Exception(String message) {
			super(message);
		}
	}
}
