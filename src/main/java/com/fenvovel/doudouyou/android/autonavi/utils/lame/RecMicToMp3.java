/*
 * Records microphone PCM (8 kHz, mono, 16-bit) on a worker thread, encodes each chunk with
 * LameEncoder and appends the MP3 bytes to the file at mFilePath. The volatile mIsRecording flag
 * is shared: start sets it and launches the thread, and stop clears it and then joins. setFilePath
 * must be called before start.
 */
package com.fenvovel.doudouyou.android.autonavi.utils.lame;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.sound.sampled.AudioFormat;

import android.media.AudioRecord;
import android.media.MediaRecorder;

import de.sciss.jump3r.lowlevel.LameEncoder;

/**
 * Records the microphone into an MP3 file (8 kHz mono, 32 kbit/s) on its own thread, from start()
 * until stop().
 */
public class RecMicToMp3 {

	private static final int SAMPLE_RATE = 8000;

	private String mFilePath;

	private volatile boolean mIsRecording = false;

	private Thread mThread;

	public void setFilePath(String filePath) {
		mFilePath = filePath;
	}

	public void start() {
		// Ignores a second start, so two threads never write the same file.
		if (mIsRecording) {
			return;
		}
		mIsRecording = true;
		final File file = new File(mFilePath);
		mThread = new Thread() {
			@Override
			public void run() {
				int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE,
						android.media.AudioFormat.CHANNEL_IN_MONO,
						android.media.AudioFormat.ENCODING_PCM_16BIT);
				AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
						SAMPLE_RATE, android.media.AudioFormat.CHANNEL_IN_MONO,
						android.media.AudioFormat.ENCODING_PCM_16BIT, bufferSize * 2);
				LameEncoder encoder = new LameEncoder(new AudioFormat(SAMPLE_RATE, 16, 1, true, false),
						32, LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
				byte[] pcm = new byte[bufferSize];
				byte[] mp3 = new byte[encoder.getMP3BufferSize()];
				file.getParentFile().mkdirs();
				try (FileOutputStream out = new FileOutputStream(file)) {
					audioRecord.startRecording();
					while (mIsRecording) {
						int size = audioRecord.read(pcm, 0, pcm.length);
						if (size > 0) {
							// encodeBuffer returns how many MP3 bytes it produced, which may be
							// zero while the encoder is still buffering samples.
							out.write(mp3, 0, encoder.encodeBuffer(pcm, 0, size, mp3));
						}
					}
					// Flushes the frames the encoder still holds once the loop ends.
					out.write(mp3, 0, encoder.encodeFinish(mp3));
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// Cleared here as well, so that a run ended by an IOException still lets start
					// be called again.
					mIsRecording = false;
					audioRecord.release();
					encoder.close();
				}
			}
		};
		mThread.start();
	}

	/** Stops recording and waits until the file is complete. */
	public void stop() {
		mIsRecording = false;
		if (mThread != null) {
			try {
				// Returns only after the finally block has released the recorder and the file is
				// closed.
				mThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			mThread = null;
		}
	}
}
