// Stand-in for the GPUImage renderer (jp.co.cyberagent.android.gpuimage, a native fork): renders nothing; keeps its view, filter and preview callback, starts the camera preview.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;

public class GPUImage {

	private GLSurfaceView glSurfaceView;
	private GPUImageFilter filter = new GPUImageFilter();
	private Object previewCb;

	public GPUImage(Context context) {
	}

	public void setGLSurfaceView(GLSurfaceView view) {
		glSurfaceView = view;
	}

	public void setFilter(GPUImageFilter filter) {
		this.filter = filter;
	}

	public void setUpCamera(Camera camera, int degrees, boolean flipHorizontal, boolean flipVertical) {
		camera.startPreview();
	}

	/** The fork's hook for rendered frames (a com.fenvovel.gpuimage.interfaces.CameraPreviewCallback). */
	public void setPreviewCb(Object cb) {
		previewCb = cb;
	}
}
