// Stand-in for the GPUImage native library (jp.co.cyberagent.android.gpuimage): the NV21 to ARGB conversion in Java.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageNativeLibrary {

	/** Converts an NV21 (YUV 4:2:0, interleaved VU) frame to ARGB pixels in out. */
	public static void YUVtoARBG(byte[] yuv, int width, int height, int[] out) {
		int frameSize = width * height;
		for (int j = 0; j < height; j++) {
			int uvp = frameSize + (j >> 1) * width;
			int u = 0, v = 0;
			for (int i = 0; i < width; i++) {
				int y = Math.max((yuv[j * width + i] & 0xff) - 16, 0);
				if ((i & 1) == 0) {
					v = (yuv[uvp++] & 0xff) - 128;
					u = (yuv[uvp++] & 0xff) - 128;
				}
				int y1192 = 1192 * y;
				int r = clamp(y1192 + 1634 * v);
				int g = clamp(y1192 - 833 * v - 400 * u);
				int b = clamp(y1192 + 2066 * u);
				out[j * width + i] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
			}
		}
	}

	private static int clamp(int x) {
		return x < 0 ? 0 : Math.min(x, 262143);
	}
}
