/*
 * Drives the photo screens under Robolectric: the camera screen's capture, its hand-off to the
 * upload screen and the result it gets back, the login screen, and an upload that reaches the
 * server. Each test builds a CommonsEnv, so the screens receive services pointed at a fresh
 * server, and stops that server afterwards. Screen work finishes asynchronously, so each test
 * waits with CommonsEnv.until for the toast, started activity or dialog that marks its end. The
 * analytics tags in env.events show which photo events each flow fired, and in what order.
 */
package com.allefen.view_commons.view;

import static com.allefen.view_commons.CommonsEnv.call;
import static com.allefen.view_commons.CommonsEnv.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.allefen.core_sportmaniacs.ioc.DefaultServiceFactory;
import com.allefen.core_sportmaniacs.model.photo.Photo;
import com.allefen.core_sportmaniacs.model.photo.PhotosResponse;
import com.allefen.stubs.server.ResultsApi;
import com.allefen.view_commons.CommonsEnv;
import com.allefen.view_commons.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Taking a photo with the camera screen and uploading it from the upload screen, against the
 * stand-in server, with the services ViewCommonsApp injects.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoScreensTest {

    private static final String RACE = "valencia-10k-2026";

    private Application app;
    private CommonsEnv env;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        env = new CommonsEnv(app);
    }

    @After
    public void tearDown() {
        env.server.stop();
    }

    @Test
    public void captureOpensTheUploadScreenWithTheSavedPhoto() throws Exception {
        // The intent builder carries race, hashtag and owner; the camera shows the hashtag and
        // passes all three on.
        Intent intent = ActivityTakePhotoCamera_.intent(app).race(RACE).hashtag("#valencia10k").owner("Ana").get();
        ActivityTakePhotoCamera_ camera = Robolectric.buildActivity(ActivityTakePhotoCamera_.class, intent).setup().get();
        assertEquals("#valencia10k", ((TextView) camera.findViewById(R.id.hashtag_text)).getText().toString());

        // One lens switch before capturing.
        camera.findViewById(R.id.buttonTurnCamera).performClick();
        // Two taps on the shutter in a row; the assertions below expect the second to add nothing.
        camera.findViewById(R.id.buttonCamera).performClick();
        camera.findViewById(R.id.buttonCamera).performClick();
        ShadowActivity shadow = shadowOf(camera);
        // Waits for the upload screen to be started, which follows the saving of the picture.
        until(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        // The request code under which the camera waits for the upload screen's result.
        assertEquals(1380, started.requestCode);
        assertEquals(ActivityUploadPhoto_.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(RACE, started.intent.getStringExtra("race"));
        assertEquals("#valencia10k", started.intent.getStringExtra("hashtag"));
        assertEquals("Ana", started.intent.getStringExtra("owner"));

        // one picture for two taps, no wider than 800 pixels, from the back lens
        Bitmap photo = BitmapFactory.decodeFile(started.intent.getStringExtra("imagePath"));
        assertEquals(800, photo.getWidth());
        // Pixel (400, 300) must be strongly blue with little red, which this test ties to the back
        // lens.
        int pixel = photo.getPixel(400, 300);
        assertTrue(Color.blue(pixel) > 0xa0 && Color.red(pixel) < 0x40);
        // A single take event and no second started activity show that the double tap produced one
        // capture.
        assertEquals(List.of("take"), env.events);
        assertNull(shadow.getNextStartedActivityForResult());

        // a cancelled upload leaves the camera open, an uploaded photo closes it
        shadow.receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertFalse(camera.isFinishing());
        shadow.receiveResult(started.intent, Activity.RESULT_OK, null);
        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
    }

    @Test
    public void aCaptureThatCannotBeSavedLeavesTheButtonWorking() throws Exception {
        ActivityTakePhotoCamera_ camera = Robolectric.buildActivity(ActivityTakePhotoCamera_.class, ActivityTakePhotoCamera_.intent(app).race(RACE).get()).setup().get();
        // Replacing the files directory with a plain file makes saving the capture fail.
        File files = app.getFilesDir();
        assertTrue(files.delete() && files.createNewFile());
        camera.findViewById(R.id.buttonCamera).performClick();
        until(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.error_occurred), ShadowToast.getTextOfLatestToast());

        // Restoring the directory and tapping again must start the upload screen, showing the
        // failed capture did not leave the button disabled.
        assertTrue(files.delete() && files.mkdir());
        camera.findViewById(R.id.buttonCamera).performClick();
        until(() -> shadowOf(camera).peekNextStartedActivityForResult() != null);
    }

    @Test
    public void uploadWithNoSignedInUserEndsWithAnError() throws Exception {
        // A small JPEG on disk for the upload screen to read.
        File file = new File(app.getFilesDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ActivityUploadPhoto_ upload = Robolectric.buildActivity(ActivityUploadPhoto_.class, ActivityUploadPhoto_.intent(app).race(RACE).imagePath(file.getPath()).get()).setup().get();
        // With no user signed in, the upload ends in the generic error toast.
        upload.findViewById(R.id.uploadPhoto).performClick();
        until(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.error_occurred), ShadowToast.getTextOfLatestToast());
        // The latest dialog, opened during the upload, is no longer showing after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void signedInUserUploadsThePhotoAndIsToldItIsModerated() throws Exception {
        // The login screen takes the race and a token through its intent builder.
        ActivityLogin_ login = Robolectric.buildActivity(ActivityLogin_.class, ActivityLogin_.intent(app).race(RACE).token("t").get()).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText("runner@example.com");
        ((EditText) login.findViewById(R.id.password)).setText("wrong");
        // A wrong password shows the login-failed toast and leaves the screen open.
        login.findViewById(R.id.login).performClick();
        until(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.vc_login_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        ((EditText) login.findViewById(R.id.password)).setText("secret");
        login.findViewById(R.id.login).performClick();
        // The right password finishes the login screen with RESULT_OK and leaves a signed-in user
        // for the upload below.
        until(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

        File file = new File(app.getFilesDir(), "photo.jpg");
        // A 400 by 300 source, red throughout, saved as JPEG.
        Bitmap source = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            source.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent intent = ActivityUploadPhoto_.intent(app).race(RACE).imagePath(file.getPath()).hashtag("#valencia10k").owner("Ana").comment("finish").get();
        ActivityUploadPhoto_ upload = Robolectric.buildActivity(ActivityUploadPhoto_.class, intent).setup().get();
        ImageView image = upload.findViewById(R.id.image);
        // One rotation turns the preview a quarter turn, so its width becomes the source's height
        // of 300.
        upload.findViewById(R.id.imageViewRotation).performClick();
        assertEquals(300, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        upload.findViewById(R.id.uploadPhoto).performClick();
        // The dialog's positive button exists only once the upload has answered.
        until(() -> upload.findViewById(R.id.modal_ask_positive) != null);
        assertEquals(app.getString(R.string.vc_photo_will_appear), ((TextView) upload.findViewById(R.id.modal_ask_message)).getText().toString());
        // use is recorded, then uploadOK, in that order.
        assertEquals(List.of("use", "uploadOK"), env.events);

        // the race's photos now hold the rotated, stamped photo
        PhotosResponse photos = call(cb -> new DefaultServiceFactory(app, null, env.server.baseUrl(ResultsApi.PREFIX))
                .providePhotoService().getAllPhotos(RACE, "en", cb));
        List<Photo> list = photos.getData().getPhotos();
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(list.get(list.size() - 1).getUrl()).build()).execute()) {
            Bitmap uploaded = BitmapFactory.decodeStream(response.body().byteStream());
            // 300 wide and 400 high: the uploaded file carries the on-screen rotation, not the
            // source's 400 by 300.
            assertEquals(300, uploaded.getWidth());
            assertEquals(400, uploaded.getHeight());
        }

        // The positive button closes the upload screen with RESULT_OK.
        upload.findViewById(R.id.modal_ask_positive).performClick();
        assertTrue(upload.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(upload).getResultCode());

        // closing another upload cancels it
        ActivityUploadPhoto_ closed = Robolectric.buildActivity(ActivityUploadPhoto_.class, intent).setup().get();
        closed.findViewById(R.id.close).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(closed).getResultCode());
        // cancel is the third event, after use and uploadOK from the first upload.
        assertEquals("cancel", env.events.get(2));
    }
}
