/*
 * Runs the camera preview through a GpuImageManager on an OpenGL surface rather than drawing
 * frames straight to the holder, and it shares the same CameraInterface instance as the plain
 * view. init() registers the surface callback, fetches the shared camera object and opens camera
 * cameraId. Each surface callback first passes to GLSurfaceView and then starts or stops the
 * camera. Starting the preview sets the camera parameters, works out the display rotation and
 * hands the opened camera to gpuManager, after which the shared object is told to update its
 * state. Flash, picture and preview-size calls are forwarded unchanged.
 */
package com.fenvovel.demo.views;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;

import com.fenvovel.demo.camera.CameraInterface;
import com.fenvovel.demo.gpuimage.GpuImageManager;
import com.fenvovel.demo.interfaces.ActivityCallBack;
import com.fenvovel.demo.interfaces.CameraOperation;
import com.fenvovel.demo.utils.DisplayUtil;
import com.fenvovel.gpuimage.interfaces.CameraPreviewCallback;

public class GLCameraView extends GLSurfaceView implements CameraOperation{
	
	public static String TAG = "GLCameraView";
	private GpuImageManager gpuManager;
	private CameraPreviewCallback glPreviewCb;
    private int cameraId;
    private Activity activityCtx;
	private CameraInterface camInstance;
    private Camera.PreviewCallback callback;
    private SurfaceHolder mHolder;
    
    /**
     * Only the four-argument constructors set gpuManager; without it doStartPreview() starts no
     * preview.
     */
    public GLCameraView(Context context) {
        super(context);
        init();
    }

    public GLCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    public GLCameraView(Context context, boolean translucent,
			int depthBits, int stencilBits) {
		super(context);
		init();
	}

	public GLCameraView(Context context, CameraPreviewCallback callback, int cameraId, GpuImageManager gpuManager) {
		super(context);
		glPreviewCb = callback;
		this.cameraId = cameraId;
		this.gpuManager = gpuManager;
		init();
	}

	public GLCameraView(Context context, Camera.PreviewCallback callback, int cameraId, GpuImageManager gpuManager){
		super(context);
		// Only this constructor sets activityCtx, and only when the context is an Activity;
		// getCameraDisplayDegrees needs it to compute the rotation.
		if(context instanceof Activity){
			activityCtx = (Activity)context;
		}
		this.callback = callback;
		this.cameraId = cameraId;
		this.gpuManager = gpuManager;
		init();
	}
	
	private void init() {
		mHolder = getHolder();
		mHolder.addCallback(this);
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		
		camInstance = CameraInterface.getInstance();
		camInstance.doOpenCamera(null, cameraId);
	}
	
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The super call keeps GLSurfaceView's own surface handling in place, since this view is
        // also registered as a surface callback.
        super.surfaceCreated(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        super.surfaceDestroyed(holder);
        Log.d(TAG, "gl surfaceview destoryed");
        doStopCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        // GLSurfaceView sees the new size first; then the holder is stored and the preview is
        // started.
        super.surfaceChanged(holder, format, w, h);
        mHolder = holder;
        doStartPreview();
    }

    @Override
	public Camera.Size getPreviewSize() {
		return camInstance.getPreviewSize();
	}

	public boolean switchCamera(int newCameraId){
		boolean isSuccess = camInstance.openCamera(newCameraId);
		if(isSuccess){
			// cameraId is updated only on success, so the front-facing argument in doStartPreview
			// follows the camera that actually opened.
			cameraId = newCameraId;
			doStartPreview();
		}
		return isSuccess;
	}

	@Override
	public void doOpenFlash() {
		camInstance.doOpenFlash();
		
	}
	
	@Override
	public void doCloseFlash() {
		camInstance.doCloseFlash();
	}

    public void doStartPreview() {
    	// No preview starts while one is already running or when no gpuManager was given.
    	if(!camInstance.isPreviewing() && gpuManager != null){
    		camInstance.setCameraPara();
    		int displayOrientation = getCameraDisplayDegrees();
    		
    		// The third argument is true when cameraId equals CAMERA_FACING_FRONT (1): cameraId 1
    		// gives true and cameraId 0 gives false.
    		gpuManager.setUpCamera(camInstance.getCameraInstance(), displayOrientation, cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT, false);
    		// Runs after gpuManager has taken the camera, so the shared object's status is updated
    		// only once the GPU side is set up.
    		camInstance.updateCameraStatus();
    	}
    }
	
	public int getCameraDisplayDegrees() {	
		// Uses the id the shared object reports as open rather than the cameraId field, combined
		// with the activity's display rotation.
		return DisplayUtil.getCameraDisplayOrientation(activityCtx, camInstance.getOpenCameraId());
	}

	@Override
	public void fillCallbackBuffer() {
		//ignore
	}

	@Override
	public void doStopCamera() {
		camInstance.doStopCamera();
	}

	@Override
	public void doSetFlashAuto() {
		camInstance.doSetFlashAuto();
	}

	@Override
	public void doTakePicture() {
		camInstance.doTakePicture();
	}

	@Override
	public void doTakePicture(String outputFolder, String filePath) {
		camInstance.doTakePicture(outputFolder, filePath);
	}
	
	@Override
	public void doTakePicture(String myJpegPath1, String myJpegPath2,
			ActivityCallBack callBack) {
		camInstance.doTakePicture(myJpegPath1, myJpegPath2, callBack);
	}
	
}
