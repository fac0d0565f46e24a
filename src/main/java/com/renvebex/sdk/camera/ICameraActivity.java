/*
 * Host activity callbacks; the camera fragment casts its activity to this.
 */
package com.renvebex.sdk.camera;

public interface ICameraActivity {
    void onCameraFinish(Exception error, int rotation, byte[] payload);
    void onCameraStart();
    int getDeviceOrientation();
}
