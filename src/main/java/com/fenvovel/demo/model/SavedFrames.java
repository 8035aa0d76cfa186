package com.fenvovel.demo.model;

/**
 * One preview frame waiting to be recorded: its NV21 bytes (null on the OpenGL path) and its
 * timestamp in microseconds.
 */
public class SavedFrames {

	private byte[] frameBytesData;

	private long timeStamp;

	public SavedFrames(byte[] frameBytesData, long timeStamp) {
		this.frameBytesData = frameBytesData;
		this.timeStamp = timeStamp;
	}

	public byte[] getFrameBytesData() {
		return frameBytesData;
	}

	public long getTimeStamp() {
		return timeStamp;
	}
}
