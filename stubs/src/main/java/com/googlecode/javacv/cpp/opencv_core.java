// Stand-in for old JavaCV (com.googlecode.javacv, native OpenCV) opencv_core: IplImage as a plain byte buffer.
package com.googlecode.javacv.cpp;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;

public class opencv_core {

	public static final int IPL_DEPTH_8U = 8;

	public static class IplImage {

		private final ByteBuffer data;
		private final int width, height, nChannels;

		private IplImage(int width, int height, int nChannels, int size) {
			this.width = width;
			this.height = height;
			this.nChannels = nChannels;
			data = ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder());
		}

		/** width x height pixels of channels samples, depth bits each. */
		public static IplImage create(int width, int height, int depth, int channels) {
			return new IplImage(width, height, channels, width * height * channels * (depth / 8));
		}

		public int width() {
			return width;
		}

		public int height() {
			return height;
		}

		public int nChannels() {
			return nChannels;
		}

		/** A fresh view of the pixels, positioned at the start. */
		public ByteBuffer getByteBuffer() {
			return data.duplicate().order(ByteOrder.nativeOrder());
		}

		public IntBuffer getIntBuffer() {
			return getByteBuffer().asIntBuffer();
		}
	}
}
