package com.fenvovel.gpuimage.interfaces;

import java.nio.IntBuffer;

/**
 * Receives the preview frames of the GPUImage camera: raw camera bytes, or the rendered (filtered)
 * pixels, with the id of the texture they were drawn to.
 */
public interface CameraPreviewCallback {

	void onPreviewCallback(byte[] data, int texId);

	void onPreviewCallback(IntBuffer data, int texId);
}
