package com.allefen.core_commons.base.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

/**
 * Runtime permission checks and requests; the requester's onRequestPermissionsResult gets the
 * request code of each group.
 */
public class RequestPermissions {

    private static boolean missing(Context context, String permission) {
        // Only PERMISSION_GRANTED counts as granted; anything else counts as missing.
        return ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED;
    }

    public static class Location {
        /**
         * Checks fine location only, so a grant of coarse location alone still counts as missing.
         */
        public static boolean shouldRequestLocation(Context context) {
            return missing(context, Manifest.permission.ACCESS_FINE_LOCATION);
        }
    }

    public static class Camera {
        /**
         * Codes 4 and 6 must stay distinct so onRequestPermissionsResult can tell the groups
         * apart.
         */
        public static final int REQUEST_CODE = 4;

        public static boolean shouldRequestCamera(Context context) {
            return missing(context, Manifest.permission.CAMERA);
        }

        /** Asks for the camera; the type says what the photo is for and is not used here. */
        public static void requestCamera(Fragment fragment, String type) {
            // Fragment.requestPermissions delivers the result to this fragment's
            // onRequestPermissionsResult.
            fragment.requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CODE);
        }
    }

    public static class Storage {
        public static final int REQUEST_CODE = 6;

        public static boolean shouldRequestStorage(Context context) {
            return missing(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        public static void requestStorage(Fragment fragment) {
            fragment.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE);
        }
    }
}
