/*
 * Wraps one GPUImage built from the given context and forwards surface, filter, camera and
 * preview-callback setup to it. Callers reach that same instance through getGpuImage for anything
 * not forwarded.
 */
package com.fenvovel.demo.gpuimage;

import android.content.Context;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;

import com.fenvovel.gpuimage.interfaces.CameraPreviewCallback;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class GpuImageManager {

	private GPUImage gpuImage;
	private Context ctx;

	public GpuImageManager(Context ctx) {
		this.ctx = ctx;
		this.gpuImage = new GPUImage(this.ctx);
	}

	public void setGlsurfaceView(GLSurfaceView glsView){
		this.gpuImage.setGLSurfaceView(glsView);
	}
	
	/**
	 * A null filter is ignored, so whatever filter was set earlier stays in place.
	 */
	public void setFilter(GPUImageFilter filter) {
		if (filter != null) {
			this.gpuImage.setFilter(filter);
		}
	}

	public void setUpCamera(Camera camera, int degrees, boolean flipHorizontal,
			boolean flipVertical) {
		this.gpuImage
				.setUpCamera(camera, degrees, flipHorizontal, flipVertical);
	}

	public void setProgress() {

	}

	public GPUImage getGpuImage() {
		return gpuImage;
	}

	public void setGlpreviewCb(CameraPreviewCallback cb) {
		gpuImage.setPreviewCb(cb);
	}
}
