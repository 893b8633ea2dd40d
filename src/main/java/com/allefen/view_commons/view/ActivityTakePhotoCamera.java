/*
 * Camera screen that captures a photo, saves it as a compressed internal file and passes its path,
 * with the hashtag and race extras, to the upload screen. It closes itself with RESULT_OK when
 * that screen reports success. A camera listener decodes each capture into a bitmap. The
 * photoTaking flag is set on a tap and cleared on a save failure or when the upload screen
 * returns, so captures never overlap. The camera follows the activity lifecycle: it is started and
 * given the current facing on resume, stopped on pause and destroyed on destroy.
 */
package com.allefen.view_commons.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;

import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraUtils;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.Facing;
import com.otaliastudios.cameraview.SizeSelectors;
import com.allefen.core_commons.base.utils.ImageUtil;
import com.allefen.view_commons.R;
import com.allefen.view_commons.ViewCommonsApp;
import com.allefen.view_commons.ioc.components.InjectableAnalyticsService;
import com.allefen.view_commons.service.AnalyticsService;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

import java.io.File;

@EActivity(R.layout.vc_activity_take_photo_camera)
public class ActivityTakePhotoCamera extends AppCompatActivity implements InjectableAnalyticsService {
    /**
     * Request code matched by onActivityResultUpload; the annotation needs it as a compile-time
     * constant.
     */
    protected static final int REQUESTCODE_UPLOAD = 1380;

    @ViewById
    protected CameraView camera;

    @ViewById
    protected RelativeLayout buttonTurnCamera;

    @ViewById
    protected View buttonCamera;

    @ViewById
    protected ImageView raceImage;

    @ViewById
    protected AppCompatTextView hashtagText;

    @Extra
    protected String hashtag;

    @Extra
    protected String type;

    @Extra
    protected String race;

    @Extra
    protected String event;

    @Extra
    protected String owner;

    @Extra
    protected String comment;

    /**
     * Set through setAnalyticsService when init injects the component; null until then.
     */
    private AnalyticsService analyticsService;

    /**
     * Kept here because onResume reapplies it after every camera restart; init starts it at FRONT.
     */
    private Facing currentFacing;

    private ImageUtil imageUtil = new ImageUtil();

    /**
     * Guards against a second capture while one is in progress; cleared when the upload screen
     * returns or the capture could not be saved.
     */
    private boolean photoTaking = false;

    @AfterViews
    void init() {
        // Injection comes first so analyticsService is set before any capture tap can use it.
        ViewCommonsApp.getInstance().getAppComponent().inject(this);

        // Restricts picture sizes to those at most 800 pixels wide, keeping the saved files small.
        camera.setPictureSize(SizeSelectors.maxWidth(800));


        camera.addCameraListener(new CameraListener() {

            @Override
            public void onPictureTaken(final byte[] picture) {
                // Decoding is asynchronous; the bitmap arrives in onBitmapReady, where the file is
                // written.
                CameraUtils.decodeBitmap(picture, new CameraUtils.BitmapCallback() {
                    @Override
                    public void onBitmapReady(Bitmap bitmap) {
                        File file  = imageUtil.createInternalFile(ActivityTakePhotoCamera.this);
                        if(file != null && bitmap != null){
                            imageUtil.compressAndWriteBitmap(file,bitmap);
                            String imagePath = file.toString();
                            // photoTaking stays true on this path; it is reset only when the
                            // upload screen returns.
                            goToUploadPhotoActivity(hashtag, imagePath, type);
                        }else{
                            // The in-progress guard is reset so the next tap can capture again.
                            photoTaking = false;
                            Toast.makeText(ActivityTakePhotoCamera.this, R.string.error_occurred, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

        });

        currentFacing = Facing.FRONT;

        setHashTag(hashtag);
    }

    /**
     * Colours each character by its position in the text across six stripes, then lays a faint
     * background over the whole string. For a 10-character text, i=3 gives
     * round(3/10*6)=round(1.8)=2, the third colour, and i=9 gives round(5.4)=5, the last.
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
        // Alpha 0x1f on white gives a faint translucent highlight behind the letters.
        BackgroundColorSpan bcs = new BackgroundColorSpan(0x1fffffff);
        spanText.setSpan(bcs, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spanText);
    }

    /**
     * Only the tag "#PRIDERACE", in any letter case, gets rainbow styling; every other value,
     * including null, is shown as plain text.
     */
    private void setHashTag(String hashTag) {
        if (hashTag != null && "#PRIDERACE".equals(hashTag.toUpperCase())) {
            pridetize(hashtagText, hashTag);
        } else {
            hashtagText.setText(hashtag);
        }
    }

    @Click
    void buttonTurnCamera() {
        // Each tap flips between front and back and applies the new facing at once.
        if(currentFacing.equals(Facing.FRONT)) {
            currentFacing = Facing.BACK;
        }else{
            currentFacing = Facing.FRONT;
        }

        camera.setFacing(currentFacing);
    }

    @Click
    void buttonCameraClicked() {
        // Taps while a capture is in flight are ignored, so one photo opens at most one upload
        // screen.
        if(!photoTaking) {
            photoTaking = true;
            camera.capturePicture();
            // Counted only for taps that actually start a capture.
            analyticsService.eventPhotoTake();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        camera.start();
        // Facing is reapplied after start so a switch made before pausing survives the restart.
        camera.setFacing(currentFacing);
    }

    @Override
    protected void onPause() {
        super.onPause();
        camera.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        camera.destroy();
    }

    @Background
    protected void goToUploadPhotoActivity(String hashtag, String imagePath, String type) {
        // Passes the saved file path plus this screen's race, owner and comment extras; the
        // outcome comes back to onActivityResultUpload.
        ActivityUploadPhoto_.intent(this)
                .type(type)
                .race(this.race)
                .imagePath(imagePath)
                .hashtag(hashtag)

                .owner(owner)
                .comment(comment)
                .startForResult(REQUESTCODE_UPLOAD);
    }

    @OnActivityResult(REQUESTCODE_UPLOAD)
    protected void onActivityResultUpload(int result_code, Intent data) {
        // Cleared for every result, so after a cancel the user can take another photo.
        photoTaking = false;
        if (result_code == RESULT_OK) {
            // Reports success to the screen that opened this one before closing.
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void setAnalyticsService(AnalyticsService analyticsService) {
        this.analyticsService = analyticsService;
    }
}
