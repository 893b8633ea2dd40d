// Stand-in for cameraview 1.x (com.otaliastudios.cameraview): decodes a captured picture.
package com.otaliastudios.cameraview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

public class CameraUtils {

    public interface BitmapCallback {
        void onBitmapReady(Bitmap bitmap);
    }

    /** Decodes off the main thread and answers on it; null when the bytes are no image. */
    public static void decodeBitmap(final byte[] source, final BitmapCallback callback) {
        final Handler ui = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            // No EXIF rotation here, unlike the real decoder.
            final Bitmap bitmap = BitmapFactory.decodeByteArray(source, 0, source.length);
            ui.post(() -> callback.onBitmapReady(bitmap));
        }).start();
    }
}
