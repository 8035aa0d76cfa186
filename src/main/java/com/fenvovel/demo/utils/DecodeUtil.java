package com.fenvovel.demo.utils;

/**
 * Turns NV21 camera frames by a quarter: a width x height frame comes out height x width.
 */
public class DecodeUtil {

	public static byte[] rotateYUV420Degree90(byte[] data, int imageWidth, int imageHeight) {
		return rotate(data, imageWidth, imageHeight, true);
	}

	public static byte[] rotateYUV420Degree270(byte[] data, int imageWidth, int imageHeight) {
		return rotate(data, imageWidth, imageHeight, false);
	}

	private static byte[] rotate(byte[] data, int width, int height, boolean clockwise) {
		int frameSize = width * height;
		byte[] out = new byte[frameSize * 3 / 2];
		// luma: output row r, column c
		for (int r = 0; r < width; r++) {
			for (int c = 0; c < height; c++) {
				out[r * height + c] = data[clockwise ? (height - 1 - c) * width + r
						: c * width + width - 1 - r];
			}
		}
		// interleaved V/U pairs, one per 2x2 block
		int uvWidth = width / 2, uvHeight = height / 2;
		for (int r = 0; r < uvWidth; r++) {
			for (int c = 0; c < uvHeight; c++) {
				int src = frameSize + 2 * (clockwise ? (uvHeight - 1 - c) * uvWidth + r
						: c * uvWidth + uvWidth - 1 - r);
				int dst = frameSize + 2 * (r * uvHeight + c);
				out[dst] = data[src];
				out[dst + 1] = data[src + 1];
			}
		}
		return out;
	}
}
