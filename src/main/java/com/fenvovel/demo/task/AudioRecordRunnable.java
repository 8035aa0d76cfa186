/*
 * Captures mono 16-bit microphone audio on its own thread and feeds it to the manager's video
 * recorder. run waits for the AudioRecord to initialize and starts it. It then reads blocks and
 * hands them to the recorder under the manager's audio lock until recordFinish is set or the
 * sample-derived timestamp reaches the limit, and finally releases the device. Other threads read
 * the timestamp pair through the volatile fields.
 */
package com.fenvovel.demo.task;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.googlecode.javacv.FrameRecorder;
import com.fenvovel.demo.manager.RecordingManager;
import com.fenvovel.demo.utils.FrameUtil;

import java.nio.ShortBuffer;

public class AudioRecordRunnable implements Runnable {

	public static final String TAG = "AudioRecordRunnable";

	private RecordingManager recordManager;

	private AudioRecord audioRecord;

	private int bufferSize;

	private short[] audioData;

	private int bufferReadResult;

	/**
	 * Becomes true only once the AudioRecord is known to be initialized; it stays false if run
	 * gives up.
	 */
	public volatile boolean isInitialized;
	
	private int mCount = 0;

	/**
	 * mAudioTimestamp is derived from the samples sent so far. mAudioTimeRecorded is the
	 * System.nanoTime value from when that timestamp last changed, which pairs the audio position
	 * with a clock time.
	 */
	public volatile long mAudioTimestamp = 0L;
	public volatile long mAudioTimeRecorded = 0L;
	
	public AudioRecordRunnable(RecordingManager record) {
		this.recordManager = record;
		// getMinBufferSize gives a size in bytes, and the same number becomes the short array's
		// length, so each read asks for up to that many samples.
		bufferSize = AudioRecord.getMinBufferSize(recordManager.sampleRate,
				AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
				recordManager.sampleRate,
				AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		audioData = new short[bufferSize];
	}
	
	
    /** This is not a perfectly accurate method to record audio since it may or may not
     * block on the FrameRecorder. */
    private void record(ShortBuffer shortBuffer) {
        try {
            // The lock is the manager's own, so these writes cannot overlap other code holding it.
            // A FrameRecorder.Exception is dropped after the samples were already counted.
            synchronized (recordManager.mAudioRecordLock) {
                if (recordManager.videoRecorder != null) {
                	mCount += shortBuffer.limit();
                    recordManager.videoRecorder.record(0, shortBuffer);
                }
            }
        } catch (FrameRecorder.Exception e) {
        }
    }
    
    private void updateTimestamp(){
    	// With no recorder the timestamp stays frozen.
    	if(recordManager.videoRecorder != null){
    		int timestamp = FrameUtil.getTimeStampInNsFromSampleCounted(mCount);
        	// The clock time is refreshed only when the timestamp moves, so passes with no new
        	// samples keep the earlier pairing.
        	if(mAudioTimestamp != timestamp){
        		mAudioTimestamp = timestamp;
        		mAudioTimeRecorded = System.nanoTime();
        	}
    	}
    }

	private void initAudioState(){
		 // Polls every 100 ms until the recorder is initialized; the wait also ends when the
		 // recording finishes or the thread is interrupted.
		 while (audioRecord != null && audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED
				 && !recordManager.recordFinish) {
             try {
            	 // wait for audioRecord to init, sleep 100ms
                 Thread.sleep(100);
             } catch (InterruptedException e) {
                 return;
             }
         }
	}
	
	/**
	 * Loops until recordFinish is set or mAudioTimestamp reaches maxRecordingTime * 1000, which is
	 * 8,000,000 with the default 8000.
	 */
	private void writeData2Video(){
		Log.d(TAG, "start write audio data");
		/** AUDIO_INITED && RECORD_ING */
		// and MAX_RECORDING_TIME
        while ((audioRecord != null) && (!recordManager.recordFinish) && (mAudioTimestamp < recordManager
                .getMaxRecordingTime() * 1000)) {
        	updateTimestamp();
			if (audioRecord != null && audioData != null && audioData.length > 0) {
				bufferReadResult = audioRecord.read(audioData, 0,
						audioData.length);
				// Reads returning 0 or an error code are skipped, as are blocks the manager does
				// not want, so neither advances the timestamp.
				if (bufferReadResult > 0 && recordManager.isNeedWriteAudioData()) {
					record(ShortBuffer.wrap(audioData, 0, bufferReadResult));
				}
			}
		}
		Log.d(TAG, "finish write audio data");
	}
	
	@Override
	public void run() {
		android.os.Process
				.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
		isInitialized = false;
		/** Init audio state */
		if (audioRecord != null) {
			initAudioState();
			// A recorder that never initialized (no microphone or no permission) is released
			// unused.
			if (audioRecord != null && audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
				releaseAudioRecord();
				return;
			}
			isInitialized = true;
			if (audioRecord != null) {
				audioRecord.startRecording();
			}
			/** Write audio data into video recording */
			writeData2Video();
			// Runs after the loop ends for either reason, releasing the microphone once writing
			// stops.
			releaseAudioRecord();
		}
	}

	/**
	 * Calls stop only while recording, then releases the device and nulls the field so later calls
	 * do nothing. If anything throws, the failure is logged and the field stays set.
	 */
	public void releaseAudioRecord() {
		if (audioRecord != null) {
			try {
				if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
					audioRecord.stop();
				}
				audioRecord.release();
				audioRecord = null;
				Log.d(TAG, "release audio data success");
			} catch (Exception e) {
				e.printStackTrace();
				Log.d(TAG, "release audio data failed, msg:" + e.getMessage());
			}
		}
	}

	public long getmAudioTimestamp() {
		return mAudioTimestamp;
	}

	public long getmAudioTimeRecorded() {
		return mAudioTimeRecorded;
	}
	


	public void setmAudioTimestamp(long mAudioTimestamp) {
		this.mAudioTimestamp = mAudioTimestamp;
	}


	public void setmAudioTimeRecorded(long mAudioTimeRecorded) {
		this.mAudioTimeRecorded = mAudioTimeRecorded;
	}
}
