package com.allefen.core_commons.base.utils;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Photo files: creating, writing, rotating and tagging them, and finding a picked image's path.
 */
public class ImageUtil {

    private static final String TAG = "ImageUtil";

    private static String newName() {
        return "IMG_" + System.currentTimeMillis() + ".jpg";
    }

    /** A new file in the app's private storage, or null when it can't be created. */
    public File createInternalFile(Context context) {
        File file = new File(context.getFilesDir(), newName());
        try {
            // createNewFile returns false when the name already exists, and null is returned in
            // that case too.
            return file.createNewFile() ? file : null;
        } catch (IOException e) {
            Log.e(TAG, "createInternalFile", e);
            return null;
        }
    }

    /** A new, open picture file in the app's pictures folder. */
    public GalleryUtils.Descriptor createFile(Context context) throws FileNotFoundException {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // Falls back to private storage when external storage is unavailable.
        if (dir == null) dir = context.getFilesDir();
        // The result is ignored because an existing folder also returns false; a real failure
        // shows up when the stream is opened.
        dir.mkdirs();
        File file = new File(dir, newName());
        GalleryUtils.Descriptor descriptor = new GalleryUtils.Descriptor();
        // Opening the stream creates the file; it stays open until it is written.
        descriptor.stream = new FileOutputStream(file);
        descriptor.uri = Uri.fromFile(file);
        return descriptor;
    }

    public void compressAndWriteBitmap(File file, Bitmap bitmap) {
        try {
            // The private overload closes the stream; a file that can't be opened is only logged.
            compressAndWriteBitmap(new FileOutputStream(file), bitmap);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "compressAndWriteBitmap", e);
        }
    }

    public void compressAndWriteBitmap(GalleryUtils.Descriptor descriptor, Bitmap bitmap) {
        compressAndWriteBitmap(descriptor.stream, bitmap);
    }

    private void compressAndWriteBitmap(OutputStream out, Bitmap bitmap) {
        // Try-with-resources closes the caller's stream here, so a descriptor can be written only
        // once.
        try (OutputStream stream = out) {
            // Quality 100 is JPEG's highest setting and gives the largest file.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        } catch (IOException e) {
            Log.e(TAG, "compressAndWriteBitmap", e);
        }
    }

    /** Stamps the capture date, the owner (artist) and the comment into the JPEG's EXIF. */
    public void writeExifData(File file, Calendar date, String owner, String comment) {
        try {
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            // Formatted in the device's default zone, not the calendar's zone, using the
            // colon-separated date form that EXIF uses.
            String when = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).format(date.getTime());
            exif.setAttribute(ExifInterface.TAG_DATETIME_ORIGINAL, when);
            exif.setAttribute(ExifInterface.TAG_DATETIME, when);
            if (owner != null) exif.setAttribute(ExifInterface.TAG_ARTIST, owner);
            if (comment != null) exif.setAttribute(ExifInterface.TAG_USER_COMMENT, comment);
            // Nothing reaches the file until saveAttributes rewrites it.
            exif.saveAttributes();
        } catch (IOException e) {
            Log.e(TAG, "writeExifData", e);
        }
    }

    /** A new bitmap turned clockwise by degrees (negative turns counter-clockwise). */
    public Bitmap rotateImage(Bitmap source, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // For 90 or 270 degrees the width and height swap; filtering smooths any angle that is not
        // a multiple of 90.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /** The file path of a picked image: a file: URI's own path, else the media store's. */
    public String getPicturePath(Uri uri, Activity activity) {
        // Every scheme other than file, content included, is looked up through the media store.
        return "file".equals(uri.getScheme()) ? uri.getPath() : getRealPathFromURI(activity, uri);
    }

    /** The media store's file path of a content URI, or null when it has none. */
    public String getRealPathFromURI(Activity activity, Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        try (Cursor cursor = activity.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // The DATA column can hold null for items without a file path; a missing column
                // throws and is caught below.
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } catch (Exception e) {
            Log.e(TAG, "getRealPathFromURI", e);
        }
        return null;
    }
}
