// Stand-in for the native AAC decoder library (com.spoledge.aacdecoder) AACPlayer: decodes nothing; on its own thread reports start, then stop.
package com.spoledge.aacdecoder;

public class AACPlayer {

	private final PlayerCallback callback;
	private int audioBufferCapacityMs;
	private int decodeBufferCapacityMs;

	public AACPlayer(PlayerCallback callback) {
		this.callback = callback;
	}

	public void setAudioBufferCapacityMs(int ms) {
		audioBufferCapacityMs = ms;
	}

	public void setDecodeBufferCapacityMs(int ms) {
		decodeBufferCapacityMs = ms;
	}

	public void playAsync(final String url) {
		new Thread(new Runnable() {
			public void run() {
				callback.playerStarted();
				callback.playerStopped(0);
			}
		}).start();
	}

	/** Playback has already ended: nothing is left to stop. */
	public void stop() {
	}
}
