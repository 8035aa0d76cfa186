package com.fenvovel.demo.recorder;

import com.fenvovel.demo.model.RecorderParameters;
import com.googlecode.javacv.FrameRecorder;
import com.googlecode.javacv.cpp.opencv_core.IplImage;

import org.bytedeco.ffmpeg.global.avutil;
import org.bytedeco.javacv.Frame;

import java.nio.Buffer;

/**
 * Records camera images and microphone samples into a video file (the container follows the file
 * name, e.g. .mp4); the encoding is done by FFmpeg through org.bytedeco.javacv. Audio and video
 * come from different threads, so the calls are serialized.
 */
public class FFmpegFrameRecorder extends FrameRecorder {

	private final org.bytedeco.javacv.FFmpegFrameRecorder recorder;

	public FFmpegFrameRecorder(String filename, int imageWidth, int imageHeight, int audioChannels) {
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
		recorder = new org.bytedeco.javacv.FFmpegFrameRecorder(filename, imageWidth, imageHeight, audioChannels);
	}

	public void setRecorderPara(RecorderParameters para) {
		recorder.setFrameRate(para.getVideoFrameRate());
		recorder.setVideoBitrate(para.getVideoBitrate());
		recorder.setVideoQuality(para.getVideoQuality());
		recorder.setSampleRate(para.getAudioSamplingRate());
	}

	/** The output size set before start() is the size of the video. */
	public synchronized void start() throws FrameRecorder.Exception {
		recorder.setImageWidth(imageWidth);
		recorder.setImageHeight(imageHeight);
		try {
			recorder.start();
		} catch (org.bytedeco.javacv.FrameRecorder.Exception e) {
			throw new FrameRecorder.Exception(e.getMessage());
		}
	}

	public synchronized void stop() throws FrameRecorder.Exception {
		try {
			recorder.stop();
			recorder.release();
		} catch (org.bytedeco.javacv.FrameRecorder.Exception e) {
			throw new FrameRecorder.Exception(e.getMessage());
		}
	}

	/**
	 * Records an 8-bit image at the timestamp (microseconds) last set: 2 channels hold an NV21
	 * camera frame, 4 channels RGBA pixels. It is scaled to the output size.
	 */
	public synchronized boolean record(IplImage image) throws FrameRecorder.Exception {
		try {
			recorder.setTimestamp(timestamp);
			return recorder.recordImage(image.width(), image.height(), Frame.DEPTH_UBYTE,
					image.nChannels(), image.width() * image.nChannels(), avutil.AV_PIX_FMT_NONE,
					image.getByteBuffer());
		} catch (org.bytedeco.javacv.FrameRecorder.Exception e) {
			throw new FrameRecorder.Exception(e.getMessage());
		}
	}

	/** Records 16-bit samples; a sampleRate of 0 means the recorder's own rate. */
	public synchronized boolean record(int sampleRate, Buffer... samples) throws FrameRecorder.Exception {
		try {
			return recorder.recordSamples(sampleRate, recorder.getAudioChannels(), samples);
		} catch (org.bytedeco.javacv.FrameRecorder.Exception e) {
			throw new FrameRecorder.Exception(e.getMessage());
		}
	}
}
