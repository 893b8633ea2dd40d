/*
 * Upload screen that shows the captured photo, lets the user rotate it in 90-degree steps and
 * uploads a watermarked copy to the race. The image is decoded from the imagePath extra, turned by
 * its EXIF orientation on first load and held in myBitmap. On upload, a hashtag layout is drawn
 * over it into a new bitmap and written to a gallery file with EXIF metadata. That bitmap is then
 * sent base64-encoded, with location and JSON metadata, under the logged user's id. GPS updates,
 * started when no permission request is needed, fill in the coordinates until pause. After a
 * successful save the race is fetched to decide whether to show a moderation notice before
 * finishing with RESULT_OK.
 */
package com.allefen.view_commons.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.exifinterface.media.ExifInterface;

import com.allefen.core_commons.base.dao.api.DefaultCallback;
import com.allefen.core_commons.base.dao.api.UnifiedDefaultCallback;
import com.allefen.core_commons.base.utils.CustomDialog;
import com.allefen.core_commons.base.utils.DateUtil;
import com.allefen.core_commons.base.utils.GalleryUtils;
import com.allefen.core_commons.base.utils.ImageUtil;
import com.allefen.core_commons.base.utils.RequestPermissions;
import com.allefen.core_copernico.datastore.preferences.CopernicoPrefs_;
import com.allefen.core_proxy.model.race.CVAppRaceResponse;
import com.allefen.core_proxy.service.race.CVRaceService;
import com.allefen.core_sportmaniacs.datastore.dao.api.model.RacePhotoCredentials;
import com.allefen.core_sportmaniacs.datastore.dao.api.model.ResponseSavePhoto;
import com.allefen.core_sportmaniacs.model.user.User;
import com.allefen.core_sportmaniacs.service.user.AppUserService;
import com.allefen.view_commons.R;
import com.allefen.view_commons.ViewCommonsApp;
import com.allefen.view_commons.dialog.ProgressDialogSimple;
import com.allefen.view_commons.ioc.components.InjectableAnalyticsService;
import com.allefen.view_commons.ioc.components.InjectableAppUserService;
import com.allefen.view_commons.ioc.components.InjectableVirtualRaceService;
import com.allefen.view_commons.service.AnalyticsService;
import com.allefen.view_commons.view.widget.ModalAsk;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.Calendar;

import javax.inject.Inject;

@SuppressLint("Registered")
@EActivity(R.layout.vc_activity_upload_photo)
public class ActivityUploadPhoto extends AppCompatActivity implements InjectableAppUserService, InjectableAnalyticsService, LocationListener, InjectableVirtualRaceService {
    private final ImageUtil imageutil = new ImageUtil();

    @Extra
    protected String hashtag;

    @Extra
    protected String imagePath;

    @ViewById
    protected ImageView image;

    @ViewById
    protected AppCompatTextView hashtagText;

    @Extra
    protected String race;

    @Extra
    protected String owner;

    @Extra
    protected String comment;

    /**
     * Progress dialog shown for the whole upload; dismissed by uploadFailed or finishOk.
     */
    private Dialog dialogLoader;

    private AppUserService appUserService;

    private AnalyticsService analyticsService;

    @Inject
    protected CopernicoPrefs_ myPrefs;

    /**
     * The bitmap currently on screen, already rotated; each setPhoto replaces it, and it is the
     * base of the watermarked upload.
     */
    private Bitmap myBitmap;

    private LocationManager locationManager;

    /**
     * Null until the first GPS fix arrives, and sent as null in that case.
     */
    private Float locationLatitude = null;

    private Float locationLongitude = null;

    /**
     * Rotation in degrees, after the modulo, that the displayed bitmap has relative to the file;
     * successive taps lower it by 90 each time.
     */
    private int currentRotation = -1;

    private CVRaceService raceService;

    @AfterViews
    void init() {
        // Injects the services that the upload callbacks rely on.
        ViewCommonsApp.getInstance().getAppComponent().inject(this);

        // The value -1 tells setPhoto to take the rotation from the file's EXIF orientation.
        setPhoto(-1);

        setHashTag(hashtag);
    }

    /**
     * Asks for GPS fixes, no more often than every 30 seconds and 10 meters, only when
     * shouldRequestLocation says no permission request is needed; otherwise the coordinates stay
     * null.
     */
    @AfterViews
    protected void loadLocation() {
        if (!RequestPermissions.Location.shouldRequestLocation(this)) {
            locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            if (locationManager != null) {
                locationManager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER,
                        30000L, 10.0F, this);
            }
        }
    }

    @Override
    protected void onPause() {
        // Unregisters this listener so no fixes are delivered while the screen is paused.
        if (locationManager != null) locationManager.removeUpdates(this);
        super.onPause();
    }

    /**
     * Same per-character rainbow styling as the camera screen; with a 10-character tag, i=5 gives
     * round(0.5*6)=3, the fourth colour.
     */
    private void pridetize(TextView textView, String text) {
        final int colors[] = {0xffe40303, 0xffff8c00, 0xffffed00, 0xff008026, 0xff004dff, 0xff750787};
        final SpannableString spanText = new SpannableString(text);
        for (int i = 0; i < text.length(); i ++) {
            int color_idx = Math.round((float) i / text.length() * colors.length);
            color_idx = Math.min(colors.length, color_idx);
            color_idx = Math.max(0, color_idx);
            ForegroundColorSpan fcs = new ForegroundColorSpan(colors[color_idx]);
            spanText.setSpan(fcs, i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        BackgroundColorSpan bcs = new BackgroundColorSpan(0x1fffffff);
        spanText.setSpan(bcs, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spanText);
    }

    /**
     * Only "#PRIDERACE", in any letter case, is styled; other values are set as plain text.
     */
    private void setHashTag(String hashTag) {
        if (hashTag != null && "#PRIDERACE".equals(hashTag.toUpperCase())) {
            pridetize(hashtagText, hashTag);
        } else {
            hashtagText.setText(hashtag);
        }
    }

    /**
     * Maps the three EXIF rotate values to 90, 180 or 270 degrees; flips, transposes, a missing
     * tag or any read error give 0.
     */
    private int getCameraPhotoOrientation(String image_path){
        int rotate = 0;
        try {
            File imageFile = new File(image_path);

            ExifInterface exif = new ExifInterface(
                    imageFile.getAbsolutePath());
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }

            Log.i("RotateImage", "Exif orientation: " + orientation);
            Log.i("RotateImage", "Rotate value: " + rotate);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rotate;
    }

    @Click
    protected void imageViewRotationClicked() {
        // From 0, successive taps give -90, -180 and -270, then -360, which the modulo in setPhoto
        // turns back to 0.
        setPhoto(currentRotation-90);
    }

    private void setPhoto(int degrees) {
        if (imagePath != null) {

            // Each call decodes afresh from the file, so the rotation is applied to the original
            // image, never stacked on an already rotated one.
            if (myBitmap != null) myBitmap.recycle();

            myBitmap = BitmapFactory.decodeFile(imagePath);


            if(degrees == -1) {//if is the first time is loaded
                degrees = getCameraPhotoOrientation(imagePath);
            }

            // Java's % keeps the sign, so -90 stays -90 and 450 becomes 90; negative angles go to
            // rotateImage as they are.
            degrees = degrees%360;

            if(degrees != 0) {
                ImageUtil im = new ImageUtil();
                Bitmap b = im.rotateImage(myBitmap, degrees);
                // The unrotated decode is released once the rotated copy exists.
                myBitmap.recycle();
                myBitmap = b;
            }

            currentRotation = degrees;

            image.setImageBitmap(myBitmap);
        }
    }

    /**
     * Inflates the hashtag overlay layout off-screen, measures it unconstrained so it takes the
     * natural size of its content, and lays it out at that size. It then draws the layout into a
     * new ARGB_8888 bitmap, so the result's size follows the layout and myBitmap, not the
     * on-screen view.
     */
    public Bitmap createImageWithWatermark() {
        FrameLayout layout = new FrameLayout(this);
        LayoutInflater li = (LayoutInflater)this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.vc_layout_image_with_hashtag,layout);

        AppCompatTextView hashtagText = layout.findViewById(R.id.hashtag_text);
        // The watermark gets plain text, without the rainbow styling shown on screen.
        hashtagText.setText(hashtag);

        ImageView image = layout.findViewById(R.id.image);
        image.setImageBitmap(myBitmap);

        layout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        // UNSPECIFIED in both directions lets the layout report the size of its content.
        layout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());

        Bitmap bitmap = Bitmap.createBitmap(layout.getMeasuredWidth() , layout.getMeasuredHeight() , Bitmap.Config.ARGB_8888 );

        Canvas c = new Canvas(bitmap);
        layout.draw(c);

        return bitmap;
    }

    @Click
    void uploadPhotoClicked() {
        // Not cancelable, so the loader stays up while the background upload runs.
        dialogLoader = CustomDialog.showDialogTransparent(new ProgressDialogSimple(this), this);
        dialogLoader.setCancelable(false);

        uploadPhotoClickedAux();
    }

    @Background
    protected void uploadPhotoClickedAux() {
        appUserService.loggedUser(new DefaultCallback<User>() {
            @Override
            public void onSuccess(final User user) {

                // A missing user or user id uploads nothing and reports an error.
                if (user != null && user.getId() != null) {
                    Bitmap bm = createImageWithWatermark();

                    GalleryUtils.Descriptor descriptor = null;
                    try {
                        // If the output file cannot be created the upload is abandoned with an
                        // error.
                        descriptor = imageutil.createFile(ActivityUploadPhoto.this);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        uploadFailed();
                        return;
                    }

                    // The watermarked image is written before EXIF data is added to the same file
                    // path.
                    imageutil.compressAndWriteBitmap(descriptor,bm);

                    //Add metadata
                    imageutil.writeExifData(
                            new File(descriptor.uri.getPath()),
                            Calendar.getInstance(),
                            owner,
                            comment);

                    // JSONObject.quote escapes each value, and String.valueOf turns a null owner
                    // or comment into the text "null"; an owner of "runner" with no comment gives
                    // {"creationDate":"…","owner":"runner","comment":"null"}.
                    String metadata = "{\"creationDate\":" + JSONObject.quote(DateUtil.calendarToString(Calendar.getInstance())) + ",\"owner\":" + JSONObject.quote(String.valueOf(owner)) + ",\"comment\":" + JSONObject.quote(String.valueOf(comment)) + "}";

                    // The same watermarked bitmap is sent again as a full-quality base64 data URI,
                    // along with the collected coordinates and the metadata string.
                    appUserService.saveRaceImage(new RacePhotoCredentials("race",
                                    convertImageAvatar(bm),
                                    race,
                                    "",
                                    locationLatitude,
                                    locationLongitude,
                                    metadata
                            ),
                            new DefaultCallback<ResponseSavePhoto>() {
                                @Override
                                public void onSuccess(ResponseSavePhoto entity) {
                                    // The race is fetched only to learn whether its photos are
                                    // moderated; the save has already succeeded at this point.
                                    raceService.getRace(race, getString(R.string.display_language), new UnifiedDefaultCallback<CVAppRaceResponse>() {
                                        @Override
                                        public void onResult(boolean success, CVAppRaceResponse result, String error, int httpCode) {
                                            // A failed or incomplete race response counts as not
                                            // moderated, so the screen still finishes; only an
                                            // explicit TRUE from getValidatePhotos shows the
                                            // notice.
                                            boolean isModerated = false;
                                            if (success) {
                                                if (result != null && result.getData() != null && result.getData().getRace() != null) {
                                                    isModerated = Boolean.TRUE.equals(result.getData().getRace().getValidatePhotos());
                                                }
                                            }

                                            finishOk(isModerated);
                                        }
                                    });
                                    // Logged as soon as the save succeeds, independent of the race
                                    // lookup's outcome.
                                    analyticsService.eventPhotoUploadOK();
                                }

                                @Override
                                public void onFailure(final String error, int code) {
                                    uploadFailed();
                                    analyticsService.eventPhotoUploadKO();
                                }
                            },
                            user.getId());
                } else {
                    uploadFailed();
                }
            }

            @Override
            public void onFailure(String error, int code) {
                // Handled the same way as a missing user
                onSuccess(null);
            }
        });
        // Logged once per upload attempt, after loggedUser returns, whatever the outcome.
        analyticsService.eventPhotoUse();
    }

    /** Tells the user the upload failed and closes the loader. */
    @UiThread
    protected void uploadFailed() {
        Toast.makeText(this, R.string.error_occurred, Toast.LENGTH_SHORT).show();

        try {
            // If dismissing the dialog throws, the error is ignored so a closing window cannot
            // crash this handler.
            if (dialogLoader != null && dialogLoader.isShowing()) {
                dialogLoader.dismiss();
            }
        } catch (Exception ex) {
            //Do nothing
        }
    }

    @UiThread
    protected void finishOk(boolean isModerated) {
        // Skips all UI work once the activity is finishing or destroyed, since this callback can
        // arrive after the user has left.
        if (!isDestroyed() && !isFinishing()) {
            try {
                if (dialogLoader != null && dialogLoader.isShowing()) {
                    dialogLoader.dismiss();
                }
            } catch (Exception ex) {
                //Do nothing
            }

            if (isModerated) {
                // The notice is attached to the photo's parent view, and the screen closes only
                // when its OK button is pressed.
                new ModalAsk(this, (ViewGroup) image.getParent())
                        .setDismissOnClickButton(true)
                        .setMessage(getString(R.string.vc_photo_will_appear))
                        .setTitle(getString(R.string.upload_photo))
                        .setPositiveMessage(getString(android.R.string.ok))
                        .setOnPositiveClickedListener(new ModalAsk.OnPositiveClickedListener() {
                            @Override
                            public void onClick() {
                                finishOkAux();
                            }
                        })
                        .setPositiveVisible(true)
                        .setNegativeVisible(false)
                        .setNeutralVisible(false)
                        .show();
            } else {
                finishOkAux();
            }
        }
    }

    /**
     * Shared exit for moderated and unmoderated uploads; RESULT_OK makes the camera screen close
     * as well.
     */
    private void finishOkAux() {
        setResult(RESULT_OK);
		finish();
    }

    /**
     * Encodes the bitmap as JPEG at quality 100 and prefixes the data-URI header; NO_WRAP keeps
     * the base64 text on a single line.
     */
    public String convertImageAvatar(Bitmap bm){
        String datainicio ="data:image/jpeg;base64,";
        ByteArrayOutputStream baos=new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] byteArrayImage =baos.toByteArray();
        return datainicio+Base64.encodeToString(byteArrayImage, Base64.NO_WRAP);
    }

    @Click
    void closeClicked() {
        analyticsService.eventPhotoCancel();

        // RESULT_CANCELED keeps the camera screen open and clears its capture guard so another
        // photo can be taken.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void setAppUserService(AppUserService appUserService) {
        this.appUserService = appUserService;
    }

    @Override
    public void setAnalyticsService(AnalyticsService analyticsService) {
        this.analyticsService = analyticsService;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Stored as floats, so some precision of the doubles from the platform is lost.
        locationLatitude = (float) location.getLatitude();
        locationLongitude = (float) location.getLongitude();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    @Override
    public void setVirtualRaceService(CVRaceService raceService) {
        this.raceService = raceService;
    }
}
