package com.allefen.core_commons.base.utils;

import android.net.Uri;

import java.io.OutputStream;

public class GalleryUtils {

    /** A new picture file: its file: URI and the stream that writes it. */
    public static class Descriptor {
        public Uri uri;
        /**
         * The holder must close the stream; compressAndWriteBitmap with a Descriptor does so.
         */
        public OutputStream stream;
    }
}
