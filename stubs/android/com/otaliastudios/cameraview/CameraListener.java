// Stand-in for cameraview 1.x (com.otaliastudios.cameraview): camera event callbacks.
package com.otaliastudios.cameraview;

public abstract class CameraListener {

    /** A captured picture as JPEG bytes, on the main thread. */
    public void onPictureTaken(byte[] jpeg) {
    }
}
