/*
 * Shows a camera preview on a plain surface and hands camera actions to the shared CameraInterface
 * instance. Each constructor ends in init(), which registers the view as its own surface callback,
 * fetches the shared camera object, passes on the face listener and opens camera cameraId. The
 * preview starts only once the surface reports a size in surfaceChanged, and the camera is stopped
 * when the surface is destroyed, so the preview always has a live holder to draw into.
 * switchCamera and the flash and picture methods act on whichever camera the shared object
 * currently holds.
 */
package com.fenvovel.demo.views;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.fenvovel.demo.camera.CameraInterface;
import com.fenvovel.demo.interfaces.ActivityCallBack;
import com.fenvovel.demo.interfaces.CameraOperation;

/**
 * SurfaceView that shows the camera preview and forwards camera operations to {@link CameraInterface}.
 */
public class CameraView extends SurfaceView implements SurfaceHolder.Callback, CameraOperation{
	
    /**
     * Camera opened in init(); the two layout constructors never set it, so it stays at 0 for
     * them.
     */
    private int cameraId;
	private CameraInterface camInstance;
	private Activity activityCtx;
    private SurfaceHolder mHolder;
    private Camera.FaceDetectionListener faceDetectListener;
    private Camera.PreviewCallback callback;
    
    public CameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

	public CameraView(Context context, Camera.PreviewCallback callback, int cameraId) {
		this(context, callback, cameraId, null);
	}
	
	public CameraView(Context context,Camera.PreviewCallback callback, int cameraId, Camera.FaceDetectionListener listener) {
		super(context);
		this.callback = callback;
		this.cameraId = cameraId;
		// Throws ClassCastException unless the context is an Activity; the activity is used later
		// to set the preview rotation.
		activityCtx = (Activity)context;
		// Runs before init(), so camInstance is still null here and only the field is stored;
		// init() then hands the listener to the shared object.
		setFaceDetectListener(listener);
		init();
	}

	
	public void init(){
		mHolder = getHolder();
		mHolder.addCallback(this);
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		camInstance = CameraInterface.getInstance();
		camInstance.setFaceDetectListener(faceDetectListener);
		camInstance.doOpenCamera(null, cameraId);
	}
	
	@Override
	public Camera.Size getPreviewSize() {
		return camInstance.getPreviewSize();
	}

	public boolean switchCamera(int newCameraId){
		// Face detection is stopped first, and the preview restarts only if the new camera opened;
		// cameraId keeps its old value either way.
		camInstance.stopGoogleFaceDetect();
		boolean isSuccess = camInstance.openCamera(newCameraId);
		if(isSuccess){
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
    	// The guard stops a second surfaceChanged or switchCamera call from restarting a preview
    	// that is already running, and the preview callback is set only when one was given.
    	if(!camInstance.isPreviewing()){
    		if(callback != null){
    			camInstance.setPreviewCallback(callback);
    		}
	        camInstance.setDisplayDegrees(activityCtx);
	        camInstance.doStartPreview(mHolder);
    	}
    }
	
    @Override
     public void surfaceCreated(SurfaceHolder holder) {
    	 
     }

    @Override
     public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    	 // Stores the holder the system passed in, which doStartPreview draws into; surfaceCreated
    	 // does nothing, so this is the first point at which the preview can start.
    	 mHolder = holder;
         doStartPreview();
     }

     @Override
     public void surfaceDestroyed(SurfaceHolder holder) {
    	 // Releases the camera as soon as the surface goes away, so nothing keeps drawing into a
    	 // destroyed holder.
    	 doStopCamera();
     }

	@Override
	public void fillCallbackBuffer() {
		camInstance.fillCallBackbuf();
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

	public Camera.FaceDetectionListener getFaceDetectListener() {
		return faceDetectListener;
	}
	
	/**
	 * This stores the field. Once init() has run, a new listener is also passed on to camInstance.
	 */
	public void setFaceDetectListener(Camera.FaceDetectionListener faceDetectListener) {
		this.faceDetectListener = faceDetectListener;
		if(camInstance != null){
			camInstance.setFaceDetectListener(faceDetectListener);
		}
	}

}
