/*
 * Runs one long scenario on the race screen's gallery tab. It waits for race 101 to load, switches
 * to the gallery and checks that three photos are laid out in spans and that the banner's image
 * has height. It then follows the camera button through the action-binding screen, login, the
 * source chooser, the picker and the upload screen. Only the uploader is actually built; for every
 * other screen the test catches the intent with started and hands a result back to the main
 * activity with receiveResult, doing the login itself through the results service. Pictures
 * answers the media query for the picked content URI with the path of a PNG the test writes.
 */
package com.allefen.view_rankings.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.allefen.core_commons.base.dao.api.EmptyDefaultCallback;
import com.allefen.core_sportmaniacs.datastore.dao.api.model.Credentials;
import com.allefen.core_sportmaniacs.model.user.ResponseLogin;
import com.allefen.view_commons.view.ActivityActionBinding_;
import com.allefen.view_commons.view.ActivityLogin_;
import com.allefen.view_commons.view.ActivityUploadPhoto_;
import com.allefen.view_rankings.R;
import com.allefen.view_rankings.RankingsEnv;
import com.allefen.view_rankings.view.MainActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The race photo gallery tab and its upload flow, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryFragmentTest extends RankingsEnv {

    /** The media store as the picker's answer is read: the picked image's file path. */
    public static class Pictures extends ContentProvider {
        /**
         * Set by the test before the provider is registered; query returns it whatever uri,
         * projection or selection is asked for.
         */
        static String path;

        @Override public boolean onCreate() {
            return true;
        }

        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // One column, MediaStore.Images.Media.DATA, and one row: the shape a reader that asks
            // for a picked image's file path expects.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override public String getType(Uri uri) {
            // Every uri is reported as a PNG image.
            return "image/png";
        }

        @Override public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void fillsTheGridThenUploadsAPickedPhotoAfterLogin() throws Exception {
        // The podium header showing General is taken as the sign that race 101 has loaded.
        MainActivity_ main = open(MainActivity_.intent(app).id_race("101"));
        until(() -> shows(main.findViewById(R.id.podiumLoading), "General"));
        main.findViewById(R.id.tab_gallery).performClick();
        // Idles so the fragment transaction from the tab click commits before the fragment is
        // looked up by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        GalleryFragment gallery = (GalleryFragment) main.getSupportFragmentManager().findFragmentByTag("mainFragment");
        // Waits for three adapter items and for three laid-out children, because the size checks
        // below need measured children.
        until(() -> gallery.recyclerview.getAdapter().getItemCount() == 3 && gallery.recyclerview.getChildCount() == 3);
        assertEquals(View.GONE, gallery.progressBar.getVisibility());
        // the first photo takes 2x2 cells of the 3 columns, the next two the column beside it
        View big = gallery.recyclerview.getChildAt(0), small = gallery.recyclerview.getChildAt(1);
        // With 3 columns each w wide, the first item spans 2 and so is 2w wide, while the others
        // are w. The second item starts at the first one's right edge, and the third ends at the
        // first one's bottom, so both small items stack in the third column.
        assertEquals(2 * small.getWidth(), big.getWidth());
        assertEquals(big.getRight(), small.getLeft());
        assertEquals(big.getBottom(), gallery.recyclerview.getChildAt(2).getBottom());
        // the banner's image has room to be drawn
        until(() -> find(gallery.bannerView, ImageView.class) != null && find(gallery.bannerView, ImageView.class).getHeight() > 0);

        // the "email" binding asks for the uploader's email first, then nobody is logged in: login
        results.provideAppUserService().actionBindingPicked("email", new EmptyDefaultCallback<>());
        gallery.requireView().findViewById(R.id.cameraButton).performClick();
        // started drains the start queue until the binding screen appears, so its intent can be
        // answered below.
        Intent binding = started(ActivityActionBinding_.class.getName());
        // The binding screen is told which action it comes before, here the photo upload.
        assertEquals("upload_photo", binding.getStringExtra("actionTarget"));
        // The binding screen is never built. Its OK result goes straight back to the main
        // activity, which with nobody logged in then starts the login screen.
        shadowOf(main).receiveResult(binding, Activity.RESULT_OK, new Intent());
        Intent login = started(ActivityLogin_.class.getName());
        boolean[] logged = new boolean[1];
        // Logs in through the same factory instance the modules were built with, before the login
        // result is returned to the screen.
        results.provideAppUserService().login(new Credentials("runner@example.com", "secret", "android", "", "", ""),
                new EmptyDefaultCallback<ResponseLogin>() {
                    @Override
                    public void onSuccess(ResponseLogin response) {
                        logged[0] = response.isOk();
                    }
                });
        // The callback can arrive on a later pass, so the test polls; a login that isn't ok ends
        // in the until timeout.
        until(() -> logged[0]);
        shadowOf(main).receiveResult(login, Activity.RESULT_OK, new Intent());

        // the gallery of the chooser, then the picked image to the upload screen
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Opens the chooser only after the read permission has been granted just above.
        pick(0);
        // The picker is an implicit intent, so it is matched by ACTION_PICK and not by a class
        // name.
        Intent picker = started(Intent.ACTION_PICK);
        // A real 40 by 30 PNG in the cache directory, so whatever reads the picked file finds a
        // decodable image.
        File image = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Pictures.path = image.getPath();
        Robolectric.setupContentProvider(Pictures.class, "pictures");
        // The result carries only the URI; the next assertions check that the screen turned it
        // into the file path through the provider.
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://pictures/1")));
        Intent upload = started(ActivityUploadPhoto_.class.getName());
        // The upload screen receives the file path, not the URI, together with the race id 101 the
        // screen was opened with.
        assertEquals(image.getPath(), upload.getStringExtra("imagePath"));
        assertEquals("101", upload.getStringExtra("race"));

        // This screen is actually built, because its own result has to be passed back.
        ActivityUploadPhoto_ uploader = Robolectric.buildActivity(ActivityUploadPhoto_.class, upload).setup().get();
        uploader.findViewById(R.id.uploadPhoto).performClick();
        // the race's photos are moderated: the uploader says so before it closes
        until(() -> uploader.findViewById(R.id.modal_ask_positive) != null);
        // Confirms the moderation notice, so the uploader can finish with its result.
        uploader.findViewById(R.id.modal_ask_positive).performClick();
        // Hands whatever result code and intent the uploader set on closing to the main activity,
        // as the system would.
        shadowOf(main).receiveResult(upload, shadowOf(uploader).getResultCode(), shadowOf(uploader).getResultIntent());
        // A fourth item in the grid shows the upload reached the gallery; the empty-list view must
        // not be visible.
        until(() -> gallery.recyclerview.getAdapter().getItemCount() == 4);
        assertTrue(gallery.list_empty.getVisibility() != View.VISIBLE);
    }
}
