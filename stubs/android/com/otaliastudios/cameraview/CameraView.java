// Stand-in for cameraview 1.x (com.otaliastudios.cameraview): there is no camera device here, so a
// capture gives a plain solid image (a different colour per lens) of the selected picture size.
package com.otaliastudios.cameraview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CameraView extends FrameLayout {

    /** The sizes the stand-in camera offers, as {width, height}, largest first. */
    private static final List<int[]> SIZES = Arrays.asList(new int[]{1600, 1200}, new int[]{800, 600}, new int[]{640, 480});

    private final List<CameraListener> listeners = new ArrayList<>();
    private SizeSelector pictureSize;
    private Facing facing = Facing.BACK;
    private boolean started;

    public CameraView(Context context) {
        super(context);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPictureSize(SizeSelector selector) {
        pictureSize = selector;
    }

    public void addCameraListener(CameraListener listener) {
        listeners.add(listener);
    }

    public void setFacing(Facing facing) {
        this.facing = facing;
    }

    public Facing getFacing() {
        return facing;
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    public void destroy() {
        stop();
        listeners.clear();
    }

    /** Takes a picture when the camera is started; listeners get it on the main thread. */
    public void capturePicture() {
        if (!started) return;
        // Sizes come from the fixed list, not a device, so maxWidth(800) gives 800x600.
        List<int[]> sizes = pictureSize == null ? SIZES : pictureSize.select(SIZES);
        int[] size = sizes.isEmpty() ? SIZES.get(SIZES.size() - 1) : sizes.get(0);
        Bitmap bitmap = Bitmap.createBitmap(size[0], size[1], Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(facing == Facing.FRONT ? Color.rgb(0x2e, 0x7d, 0x32) : Color.rgb(0x15, 0x65, 0xc0));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        final byte[] jpeg = out.toByteArray();
        post(() -> {
            for (CameraListener listener : new ArrayList<>(listeners)) listener.onPictureTaken(jpeg);
        });
    }
}
