/*
 * Wraps the legacy android.hardware.Camera in one shared instance that opens a camera by facing,
 * chooses preview, picture and fps settings, runs preview on a SurfaceHolder, and drives flash,
 * face detection and still capture. The usual order is doOpenCamera, which opens the device and
 * caches its parameters and the chosen preview size, then doStartPreview, which attaches the
 * surface, applies settings, starts preview with a reusable frame buffer and starts face
 * detection. State is shared through mCamera, the cached mParams and the isPreviewing and
 * isFaceDetectingRunning flags, which guard repeated calls. JpegPictureCallback reads and updates
 * this state through the singleton after each capture. Methods such as startPreview, setCameraPara
 * and fillCallBackbuf assume a camera is open and its parameters are loaded.
 */
package com.fenvovel.demo.camera;

import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceHolder;

import com.fenvovel.demo.interfaces.ActivityCallBack;
import com.fenvovel.demo.utils.App;
import com.fenvovel.demo.utils.DisplayUtil;
import com.fenvovel.demo.utils.FileUtil;
import com.fenvovel.demo.utils.FrameUtil;

import java.io.IOException;
import java.util.List;

public class CameraInterface
{
    private static final String TAG = "CameraInterface";
    public static final int FLASH_MODE_OPEN = 1;
    public static final int FLASH_MODE_AUTO = 2;
    public static final int FLASH_MODE_CLOSE = 3;
    /**
     * Target size handed to the preview-size chooser in initPreviewSize; these are mutable
     * statics, so a new value is used only at the next open.
     */
    public static int TARGET_VIDEO_WIDTH = 480;
    public static int TARGET_VIDEO_HEIGHT = 480;
    /**
     * Single frame buffer sized in addPreviewCallback; with setPreviewCallbackWithBuffer, frames
     * are delivered only while a queued buffer is available, so it must be queued again after each
     * frame.
     */
    private byte[] buffer;
    private Camera mCamera;
    private Camera.Size previewSize = null;
    private static CameraInterface mCameraInterface;
    /**
     * Cached parameters, loaded in initPreviewSize and reloaded in updateCameraStatus; flash
     * changes and the face-detection check use this copy instead of querying the camera.
     */
    private Camera.Parameters mParams;
    private boolean isPreviewing = false;
    /**
     * Stops face detection from being started or stopped twice; it is cleared when preview stops
     * or a picture is taken.
     */
    private boolean isFaceDetectingRunning = false;
    /**
     * openCamera overwrites this with the index of a camera whose facing matches the request;
     * orientation and JpegPictureCallback's rotation both read it.
     */
    private int openCameraId = 0; // default open back camera
    private Camera.PreviewCallback previewCallback;
    private Camera.FaceDetectionListener faceDetectListener;

    public interface CamOpenOverCallback
    {
        public void cameraHasOpened();
    }

    private CameraInterface()
    {
    }

    /**
     * Lazily creates the one shared instance; synchronized so two threads cannot each create one.
     */
    public static synchronized CameraInterface getInstance()
    {
        if (mCameraInterface == null)
        {
            mCameraInterface = new CameraInterface();
        }
        return mCameraInterface;
    }

    /**
     * A newly opened camera has no detection running, so the flag is cleared. The callback runs
     * even if the open failed, and after mParams and previewSize are set.
     */
    public void doOpenCamera(CamOpenOverCallback callback, int cameraId)
    {
        isFaceDetectingRunning = false;
        Log.i(TAG, "Camera open....");
        boolean result = openCamera(cameraId);
        Log.i(TAG, "Camera open result: " + result);

        // init preview size
        initPreviewSize();

        if (callback != null)
        {
            callback.cameraHasOpened();
        }
    }

    /**
     * Takes a facing value such as CAMERA_FACING_BACK, not an index. If several cameras share that
     * facing the last index wins, and if none matches openCameraId keeps its previous value. A
     * camera already held is stopped and released first. Any exception from opening is swallowed
     * and shows up only as a false return.
     */
    public boolean openCamera(int selection)
    {
        boolean supportLevel = false;
        try
        {
            int facing = selection;

            if (Build.VERSION.SDK_INT > 8)
            {
                int numberOfCameras = Camera.getNumberOfCameras();
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

                for (int i = 0; i < numberOfCameras; i++)
                {
                    Camera.getCameraInfo(i, cameraInfo);

                    if (cameraInfo.facing == facing)
                    {
                        openCameraId = i;

                    }
                }
            }

            if (mCamera != null)
            {
                doStopCamera();
            }

            if (openCameraId >= 0)
            {
                mCamera = Camera.open(openCameraId);
            }
            else
            {
                mCamera = Camera.open();
            }

            supportLevel = true;
        }
        catch (Exception e)
        {
        }

        return supportLevel;
    }

    /**
     * Acts as a toggle: if preview is running it is stopped and detection is marked off, with no
     * restart. Otherwise the surface is made square at the screen width, attached and configured,
     * and preview and detection start. If attaching fails, nothing starts and isPreviewing stays
     * false.
     */
    public void doStartPreview(SurfaceHolder holder)
    {
        Log.i(TAG, "doStartPreview...");
        if (mCamera != null)
        {
            if (isPreviewing)
            {
                mCamera.stopPreview();
                isPreviewing = false;
                isFaceDetectingRunning = false;
            }
            else
            {
                int w = DisplayUtil.getScreenMetrics(App.app).x;
                holder.setFixedSize(w, w);

                if (!applyDisplayHolder(holder))
                {
                    return;
                }

                // Reset these parameters
                setCameraPara();

                // Settings are applied first because preview size cannot change while preview
                // runs, and addPreviewCallback needs mParams to hold the final preview size so it
                // can size its buffer.
                startPreview();

                // Reloads mParams after the driver has applied the settings, so later reads see
                // the values actually in effect.
                updateCameraStatus();

                startGoogleFaceDetect();
            }
        }
    }

    /**
     * Registers the buffered frame callback before starting, so the first frames are delivered;
     * JpegPictureCallback also calls this to resume after a capture.
     */
    public void startPreview()
    {
        addPreviewCallback();
        mCamera.startPreview();
    }

    /**
     * Needs mParams loaded and a listener set through setFaceDetectListener; without them
     * isSupportFaceDetection returns false and nothing happens.
     */
    public void startGoogleFaceDetect()
    {
        if (!isFaceDetectingRunning && isSupportFaceDetection())
        {
            mCamera.setFaceDetectionListener(faceDetectListener);
            mCamera.startFaceDetection();
            isFaceDetectingRunning = true;
        }
    }

    public void stopGoogleFaceDetect()
    {
        if (isFaceDetectingRunning && isSupportFaceDetection())
        {
            mCamera.setFaceDetectionListener(null);
            mCamera.stopFaceDetection();
            isFaceDetectingRunning = false;
        }
    }

    /**
     * True only on API 14 or later, when a listener is registered and the camera reports it can
     * detect at least one face.
     */
    private boolean isSupportFaceDetection()
    {
        boolean isSupport = false;
        if (android.os.Build.VERSION.SDK_INT >= 14 && faceDetectListener != null && mParams
            .getMaxNumDetectedFaces() > 0)
        {
            isSupport = true;
        }

        return isSupport;
    }

    public void updateCameraStatus()
    {
        isPreviewing = true;
        mParams = mCamera.getParameters();
        Log.i(TAG,
            "\u6700\u7ec8\u8bbe\u7f6e:PreviewSize--With = " + mParams.getPreviewSize().width + "Height = " + mParams
                .getPreviewSize().height);
        Log.i(TAG,
            "\u6700\u7ec8\u8bbe\u7f6e:PictureSize--With = " + mParams.getPictureSize().width + "Height = " + mParams
                .getPictureSize().height);
    }

    /**
     * The buffer holds width times height times bits per pixel divided by 8 bytes; a 640x480
     * preview at 12 bits per pixel gives 307200*12/8 = 460800 bytes. A new array is allocated each
     * time preview starts, and nothing happens until setPreviewCallback has supplied a callback.
     */
    public void addPreviewCallback()
    {
        if (previewCallback != null)
        {
            int buf_length = mParams.getPreviewSize().width * mParams.getPreviewSize().height;
            buffer = new byte[buf_length * ImageFormat.getBitsPerPixel(mParams.getPreviewFormat()) / 8];
            mCamera.addCallbackBuffer(buffer);
            mCamera.setPreviewCallbackWithBuffer(previewCallback);
        }
    }

    public void setDisplayHolder(SurfaceHolder holder)
    {
        applyDisplayHolder(holder);
    }

    /**
     * Returns false instead of throwing when the surface cannot be attached, so doStartPreview can
     * stop before configuring or starting preview.
     */
    private boolean applyDisplayHolder(SurfaceHolder holder)
    {
        try
        {
            mCamera.setPreviewDisplay(holder);
            return true;
        }
        catch (IOException e)
        {
            Log.e(TAG, "setPreviewDisplay failed", e);
            return false;
        }
    }

    /**
     * Set flash mode to open mode.
     */
    public void doOpenFlash()
    {
        setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
    }

    /**
     * Set flash mode to close mode.
     */
    public void doCloseFlash()
    {
        setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    }

    /**
     * Set flash mode to auto mode.
     */
    public void doSetFlashAuto()
    {
        setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
    }

    /**
     * Does nothing before a camera is open and parameters are loaded; it edits the cached mParams
     * and pushes the whole set, so other settings are kept.
     */
    private void setFlashMode(String flashMode)
    {
        if (mCamera != null)
        {
            if (mParams == null)
            {
                return;
            }

            mParams.setFlashMode(flashMode);

            mCamera.setParameters(mParams);
        }
    }

    /**
     * The file is named after the current time in milliseconds; a time of 1234567 gives
     * 1234567.jpg.
     */
    public void doTakePicture()
    {
        long dataTake = System.currentTimeMillis();
        String folderName = FileUtil.SD_PATH;
        String jpegName = dataTake + ".jpg";
        doTakePicture(folderName, jpegName);
    }

    public void doTakePicture(String folderName, String pictureName)
    {
        doTakePicture(folderName, pictureName, null);
    }

    /**
     * Take picture.
     */
    public void doTakePicture(String folderName, String pictureName, final ActivityCallBack callback)
    {
        // If the camera is not open or not previewing, nothing is captured and the callback is
        // never invoked.
        JpegPictureCallback jpegPicCallback = new JpegPictureCallback(folderName, pictureName, callback);

        CameraShutterCallback shutterCallback = new CameraShutterCallback();
        /* set rawPictureCallback is null */
        if (isPreviewing && (mCamera != null))
        {
            mCamera.takePicture(shutterCallback, null, jpegPicCallback);
            // The flag is cleared so the startGoogleFaceDetect call in onPictureTaken starts
            // detection again instead of skipping it.
            isFaceDetectingRunning = false;
        }
    }

    /**
     * After release the reference is nulled, so methods that check for a null camera do nothing
     * until it is opened again.
     */
    public void doStopCamera()
    {
        if (null != mCamera)
        {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            isPreviewing = false;
            mCamera.release();
            mCamera = null;
        }
    }

    public void setPreviewCallback(Camera.PreviewCallback cb)
    {
        previewCallback = cb;
    }

    /**
     * Queues the single buffer again after a frame is consumed; without this, no further frames
     * reach the preview callback.
     */
    public void fillCallBackbuf()
    {
        if (buffer != null)
        {
            mCamera.addCallbackBuffer(buffer);
        }
    }

    public void dealPreviewFrame(byte[] data, SurfaceHolder holder, Context context)
    {
        if (buffer != null)
        {
            mCamera.addCallbackBuffer(buffer);
        }
    }

    @SuppressWarnings("deprecation")
    private void initPreviewSize()
    {
        if (mCamera == null)
        {
            Log.d(TAG, "open camera failed,please check");
        }
        else
        {
            mParams = mCamera.getParameters();
            List<Camera.Size> previewSizeArrayList = FrameUtil.getResolutionList(mCamera);

            // Select the supported resolution nearest to the target video size.
            previewSize = DisplayUtil
                .getOptimalPreviewSize(previewSizeArrayList, TARGET_VIDEO_WIDTH, TARGET_VIDEO_HEIGHT);
        }
    }

    /**
     * Without a chosen previewSize, the size step is skipped and only the fps range is set. The
     * picture size comes from the same helper used to choose the preview size, with the preview
     * dimensions as its target.
     */
    public void setCameraPara()
    {
        if (previewSize != null)
        {
            int targetPreveiwWidth = previewSize.width;
            int targetPreveiwHeight = previewSize.height;
            mParams.setPreviewSize(targetPreveiwWidth, targetPreveiwHeight);

            final List<Camera.Size> pictureSizeList = mParams.getSupportedPictureSizes();

            Camera.Size optimalPictureSize = DisplayUtil
                .getOptimalPreviewSize(pictureSizeList, previewSize.width, previewSize.height);

            mParams.setPictureSize(optimalPictureSize.width, optimalPictureSize.height);
        }

        // Pick the middle supported preview fps range
        List<int[]> fpsRanges = mParams.getSupportedPreviewFpsRange();

        if (fpsRanges != null && fpsRanges.size() > 0)
        {
            int totalRange = fpsRanges.size();
            // Takes the middle entry: 5 ranges give index 2, and 4 ranges also give index 2, the
            // upper of the two middle entries.
            int index = totalRange / 2;

            if (index == totalRange)
            {
                index = totalRange - 1;
            }

            int[] finalRange = fpsRanges.get(index);
            Log.d(TAG, "fps range from: " + finalRange[0] + " to " + finalRange[1]);
            mParams.setPreviewFpsRange(finalRange[0], finalRange[1]);
        }

        // Until this call, every change exists only in mParams; it pushes all of them to the
        // camera at once.
        mCamera.setParameters(mParams);
    }

    /**
     * Ensure preview interface matches the direction of the screen.
     *
     * @param activity activity
     */
    public void setDisplayDegrees(Activity activity)
    {
        if (mCamera != null)
        {
            int displayDegrees = getDisplayDegrees(activity);
            mCamera.setDisplayOrientation(displayDegrees);
        }
    }

    public boolean isPreviewing()
    {
        return isPreviewing;
    }

    public void setPreviewing(boolean isPreviewing)
    {
        this.isPreviewing = isPreviewing;
    }

    public Camera.Size getPreviewSize()
    {
        return previewSize;
    }

    public Camera getCameraInstance()
    {
        return mCamera;
    }

    /**
     * For a front camera the angle is reversed: 90 becomes 270, 270 becomes 90, and 0 stays 0
     * because (360 - 0) % 360 = 0.
     */
    public int getDisplayDegrees(Activity activity)
    {
        int displayDegrees = DisplayUtil.getCameraDisplayOrientation(activity, openCameraId);
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(openCameraId, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
        {
            displayDegrees = (360 - displayDegrees) % 360;
        }

        return displayDegrees;
    }

    public int getOpenCameraId()
    {
        return openCameraId;
    }

    public void setOpenCameraId(int openCameraId)
    {
        this.openCameraId = openCameraId;
    }

    public Camera.FaceDetectionListener getFaceDetectListener()
    {
        return faceDetectListener;
    }

    public void setFaceDetectListener(Camera.FaceDetectionListener faceDetectListener)
    {
        this.faceDetectListener = faceDetectListener;
    }
}
