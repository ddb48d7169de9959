/*
 * Builds a JPEG PictureResult from the given bytes and size, marked back-facing, and passes it to
 * each CameraListener in the view's mListeners through onPictureTaken. It then returns the result,
 * so a test can compare it with what the listeners got.
 */
package com.otaliastudios.cameraview;

import com.otaliastudios.cameraview.controls.Facing;
import com.otaliastudios.cameraview.controls.PictureFormat;
import com.otaliastudios.cameraview.size.Size;

/** The camera is a device: this hands CameraView's listeners a JPEG as the device would. */
public final class DevicePicture {

    public static PictureResult take(CameraView cameraView, byte[] jpeg, int width, int height) {
        PictureResult.Stub stub = new PictureResult.Stub();
        stub.data = jpeg;
        stub.size = new Size(width, height);
        stub.facing = Facing.BACK;
        stub.format = PictureFormat.JPEG;
        PictureResult result = new PictureResult(stub);
        // Listeners run one after another on the caller's thread, all before the result is
        // returned.
        for (CameraListener listener : cameraView.mListeners) {
            listener.onPictureTaken(result);
        }
        return result;
    }
}
