/*
 * Handles the JPEG produced by CameraInterface.doTakePicture: it decodes the image, rotates it,
 * mirrors it for cameras other than index 0, saves it and reports whether the save worked. It
 * reaches the camera state through the CameraInterface singleton, marking preview stopped while it
 * works. Afterwards it turns the flash off and restarts preview and face detection.
 */
package com.fenvovel.demo.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;

import com.fenvovel.demo.interfaces.ActivityCallBack;
import com.fenvovel.demo.utils.FileUtil;
import com.fenvovel.demo.utils.ImageUtils;

public class JpegPictureCallback implements Camera.PictureCallback
{
    private String photoFolder = "";
    private String photoName = "";
    private CameraInterface cameraInstance;
    private ActivityCallBack takePictureCallback;

    public JpegPictureCallback(String folderName, String pictureName, final ActivityCallBack callback)
    {
        photoFolder = folderName;
        photoName = pictureName;
        takePictureCallback = callback;
        cameraInstance = CameraInterface.getInstance();
    }

    /**
     * An empty folder and name make onPictureTaken fall back to FileUtil.saveBitmap.
     */
    public JpegPictureCallback()
    {
        this("", "", null);
    }

    public JpegPictureCallback(String folderName, String pictureName)
    {
        this(folderName, pictureName, null);
    }

    /**
     * success stays false when data is null or cannot be decoded; the callback still fires and
     * preview is still restarted in those cases.
     */
    public void onPictureTaken(byte[] data, Camera camera)
    {
        boolean success = false;
        Bitmap b = null;

        if (data != null)
        {
            b = BitmapFactory.decodeByteArray(data, 0, data.length);
            camera.stopPreview();
            cameraInstance.setPreviewing(false);
        }

        if (b != null)
        {
            // This holds the open camera id, not an angle. Id 0, the value of CAMERA_FACING_BACK,
            // is rotated 90 degrees; any other id is rotated 270 degrees and then flipped
            // horizontally.
            int displayDegrees = cameraInstance.getOpenCameraId();
            Bitmap capturedBitmap = null;

            if (displayDegrees == Camera.CameraInfo.CAMERA_FACING_BACK)
            {
                capturedBitmap = ImageUtils.adjustBmpRotation(b, 90f);
            }
            else
            {
                capturedBitmap = ImageUtils.adjustBmpRotation(b, 270f);
                capturedBitmap = ImageUtils.flipBitmapHorizontal(capturedBitmap);
            }

            if (!photoFolder.equals("") && !photoName.equals(""))
            {
                success = FileUtil.savePicture(capturedBitmap, photoFolder, photoName);
            }
            else
            {
                success = FileUtil.saveBitmap(capturedBitmap);
            }
        }

        if (takePictureCallback != null)
        {
            takePictureCallback.takePictureFinished(success);
        }

        // The flash is turned off after every shot. startPreview queues the frame buffer and
        // callback again, and detection restarts because doTakePicture cleared its flag.
        CameraInterface.getInstance().doCloseFlash();
        // continue preview feature
        cameraInstance.startPreview();
        cameraInstance.setPreviewing(true);
        cameraInstance.startGoogleFaceDetect();

    }
}
