package com.fenvovel.demo.camera;

import android.hardware.Camera;

/**
 * No-op callback passed to takePicture; onShutter fires at capture.
 */
public class CameraShutterCallback implements Camera.ShutterCallback
{

    public CameraShutterCallback()
    {
    }

    public void onShutter()
    {
        // when take picture, shutter will callback
    }
}
