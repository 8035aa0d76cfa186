package com.fenvovel.demo.model;

/**
 * Encoder settings of one recording. The bit rate is one million bits per second, so that
 * videoBitrate / videoFrameRate is also the length of one frame in microseconds.
 */
public class RecorderParameters {

	private int videoFrameRate = 30;

	private int videoBitrate = 1000000;

	/** Codec quantizer: lower is better, -1 lets the bit rate decide. */
	private int videoQuality = -1;

	private int audioSamplingRate = 44100;

	public int getVideoFrameRate() {
		return videoFrameRate;
	}

	public int getVideoBitrate() {
		return videoBitrate;
	}

	public int getVideoQuality() {
		return videoQuality;
	}

	public void setVideoQuality(int videoQuality) {
		this.videoQuality = videoQuality;
	}

	public int getAudioSamplingRate() {
		return audioSamplingRate;
	}
}
