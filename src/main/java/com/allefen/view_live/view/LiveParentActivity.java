/*
 * Gives the live screens their shared behaviour. It tracks network availability, opens and closes
 * the right-hand photo, Twitter and video panels, and sends a photo upload through login first
 * when needed. It also signs in to Twitter, posts the device's GPS fixes as a chosen athlete, and
 * draws a route with its split dots on a Google map. initLiveParentActivity and initButtons are
 * not called in this class and use bound views, so a subclass has to call them after binding. The
 * network callback and the GPS listener are registered here and released in onDestroy. The hashtag
 * read from the race is reused by the upload and the Twitter panel.
 */
package com.allefen.view_live.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.allefen.core_commons.base.dao.api.EmptyDefaultCallback;
import com.allefen.core_commons.base.dao.api.UnifiedDefaultCallback;
import com.allefen.core_copernico.datastore.dao.api.model.SubscriptionResponse;
import com.allefen.core_copernico.model.DataAthlete;
import com.allefen.core_copernico.model.Location;
import com.allefen.core_copernico.model.PhotosResponse;
import com.allefen.core_copernico.model.Race;
import com.allefen.core_copernico.service.athlete.AthleteService;
import com.allefen.core_copernico.service.map.MapRouteInfo;
import com.allefen.core_copernico.service.map.MarkerSplitInfo;
import com.allefen.core_copernico.service.photo.PhotoService;
import com.allefen.core_sportmaniacs.model.user.User;
import com.allefen.core_sportmaniacs.service.user.AppUserService;
import com.allefen.view_commons.ioc.components.InjectableAppService;
import com.allefen.view_commons.service.app.AppService;
import com.allefen.view_commons.view.ActivityLogin_;
import com.allefen.view_commons.view.ActivityTakePhotoCamera_;
import com.allefen.view_live.R;
import com.allefen.view_live.ViewLiveApp;
import com.allefen.view_live.ioc.components.SharedComponents;
import com.allefen.view_live.service.analytics.AnalyticsService;
import com.allefen.view_live.util.DisplayUtils;
import com.allefen.view_live.util.GlobalVariables;
import com.allefen.view_live.view.widgets.PhotoPanel;
import com.allefen.view_live.view.widgets.TwitterPanel;
import com.allefen.view_live.view.widgets.VideoRepetitionsPanel;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

import java.util.List;

import javax.inject.Inject;

/**
 * The live screens' parent: connectivity, the right menu with its photo, Twitter and video
 * panels, photo upload, GPS sharing and drawing the route on the map.
 */
@EActivity
public abstract class LiveParentActivity extends AppCompatActivity implements InjectableAppService {

    /**
     * Request codes that match the permission prompt and the login result back to their flows.
     */
    private static final int REQUEST_PERMISSION_LOCATION = 7311;
    private static final int REQUEST_LOGIN_UPLOAD_PHOTO = 7312;

    /**
     * Starts as connected, and setConnected only acts on a change, so the first event that does
     * anything is a loss.
     */
    protected boolean isConnectedToInternet = true;
    protected boolean isShowingConnectionNotification;
    /**
     * Filled asynchronously from the race's Twitter data. It stays null when the race has none,
     * and null is what the camera screen then receives.
     */
    protected String hashtag;
    /**
     * Set only through setAppService from the InjectableAppService interface.
     */
    protected AppService appService;
    @Inject
    protected AnalyticsService analyticsService;
    @Inject
    protected AthleteService athleteService;
    @Inject
    protected PhotoService photoService;
    @Inject
    AppUserService appUserService;
    @ViewById(R.id.twitter)
    protected View twitter;
    @ViewById(R.id.photos)
    protected View photos;
    @ViewById(R.id.rightMenuButtons)
    protected View rightMenuButtons;
    @ViewById(R.id.videoRepetitionsPanel)
    protected VideoRepetitionsPanel videoRepetitionsPanel;
    @ViewById(R.id.photoPanel)
    protected PhotoPanel photoPanel;
    @ViewById(R.id.twitterPanel)
    protected TwitterPanel twitterPanel;
    /**
     * Kept so that onDestroy can unregister this same callback instance.
     */
    private ConnectivityManager.NetworkCallback networkCallback;
    /**
     * Non-null only while GPS sharing runs; stopSharingGps clears it.
     */
    private LocationListener locationListener;

    @Override
    public void setAppService(AppService appService) {
        this.appService = appService;
    }

    protected void initLiveParentActivity() {
        // ConnectivityManager delivers these callbacks off the main thread, so the state change is
        // posted to the UI thread before the notification hooks touch views.
        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                runOnUiThread(() -> setConnected(true));
            }

            @Override
            public void onLost(Network network) {
                runOnUiThread(() -> setConnected(false));
            }
        };
        ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).registerDefaultNetworkCallback(networkCallback);
        // The race answer comes later. An upload started before it arrives passes a null hashtag.
        sharedComponents().getCopernicoRaceService().get(GlobalVariables.race, new EmptyDefaultCallback<Race>() {
            @Override
            public void onSuccess(Race race) {
                if (race != null && race.hasValidData() && race.getDataRace().getTwitter() != null) {
                    hashtag = race.getDataRace().getTwitter().getHashtag();
                    // twitterPanel is a bound view, so this relies on the views being bound before
                    // the answer arrives.
                    twitterPanel.setHashtag(hashtag);
                }
            }
        });
    }

    /**
     * Example: while connected, onLost gives setConnected(false), the flag flips and the
     * notification shows. A second onLost finds no change and does nothing.
     */
    private void setConnected(boolean connected) {
        if (connected != isConnectedToInternet) {
            isConnectedToInternet = connected;
            if (connected) {
                hideNoConnectionNotification();
            } else {
                showNoConnectionNotification();
            }
        }
    }

    protected void initButtons() {
        photos.setOnClickListener(v -> photosClicked());
        twitter.setOnClickListener(v -> twitterClicked());
        // videoRepeat is looked up at call time instead of being a bound field.
        findViewById(R.id.videoRepeat).setOnClickListener(v -> openVideoRepList());
    }

    /**
     * Empty hooks for subclasses, reached only when the connection state actually flips.
     */
    protected void showNoConnectionNotification() {
    }

    protected void hideNoConnectionNotification() {
    }

    protected void photosClicked() {
        openPhotosList();
    }

    protected void twitterClicked() {
        openTweetsList();
    }

    protected void enableTwitter(boolean enabled, View twitterButton) {
        twitterButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * Closes all three right-menu panels whichever one is open.
     */
    protected void closeRightMenu() {
        closeTweetsList();
        closePhotosList();
        closeVideoRepList();
    }

    protected void openTweetsList() {
        twitterPanel.open();
    }

    protected void closeTweetsList() {
        twitterPanel.close();
    }

    protected void openPhotosList() {
        photoPanel.open();
        // The panel opens first and is filled once the photos arrive. A null response hands the
        // panel null.
        photoService.getPhotosOfRace(GlobalVariables.race, new EmptyDefaultCallback<PhotosResponse>() {
            @Override
            public void onSuccess(PhotosResponse response) {
                photoPanel.setPhotos(response == null ? null : response.getData());
            }
        });
    }

    protected void closePhotosList() {
        photoPanel.close();
    }

    protected void openVideoRepList() {
        videoRepetitionsPanel.open();
    }

    protected void closeVideoRepList() {
        videoRepetitionsPanel.close();
    }

    /** Uploads need a logged user: without one, login comes first, then the camera. */
    protected void onUploadPhotoClicked() {
        // A successful answer with a user opens the camera with the race, event and hashtag. Any
        // failure or a null user starts login for a result, carrying the analytics token.
        appUserService.loggedUser(new UnifiedDefaultCallback<User>() {
            @Override
            public void onResult(boolean success, User user, String error, int code) {
                if (success && user != null) {
                    ActivityTakePhotoCamera_.intent(LiveParentActivity.this).race(GlobalVariables.race).event(GlobalVariables.event).hashtag(hashtag).start();
                } else {
                    ActivityLogin_.intent(LiveParentActivity.this).race(GlobalVariables.race).token(analyticsService.getToken())
                            .startForResult(REQUEST_LOGIN_UPLOAD_PHOTO);
                }
            }
        });
    }

    @OnActivityResult(REQUEST_LOGIN_UPLOAD_PHOTO)
    protected void onLoginForUploadPhoto(int resultCode) {
        // After a successful login the upload is tried again and now finds the logged user. Any
        // other result ends the flow.
        if (resultCode == RESULT_OK) onUploadPhotoClicked();
    }

    /** Twitter sign-in; the session is kept in the preferences for later tweets. */
    protected void goToEnableTwitter() {
        new TwitterAuthClient().authorize(this, new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                // The session is stored as JSON so it can be restored later, and it is also handed
                // to the Twitter service for immediate use.
                ViewLiveApp.getInstance().copernicoPrefs.edit().twitterSession().put(new Gson().toJson(result.data)).apply();
                sharedComponents().getTwitterService().setTwitterSession(result.data);
            }

            @Override
            public void failure(TwitterException exception) {
                // A failed sign-in only shows the exception message; nothing is stored.
                Toast.makeText(LiveParentActivity.this, exception.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Empty hook for subclasses to handle a video binding result.
     */
    protected void onRequestActionBindingVideoRep(int resultCode, Intent data) {
    }

    /**
     * The runner picks which of the followed athletes they are; the device's GPS fixes are then
     * posted as that athlete's position while the screen lives.
     */
    protected void goToShareGps() {
        // Without permission the prompt is shown and this returns. onRequestPermissionsResult
        // calls back in once the permission is granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PERMISSION_LOCATION);
            return;
        }
        SharedComponents shared = sharedComponents();
        // The stored subscription id picks which followed athletes are offered.
        String subscriptionId = ViewLiveApp.getInstance().copernicoPrefs.subscriptionId().get();
        shared.getSubscriptionService().getSubscription(GlobalVariables.race, GlobalVariables.event, subscriptionId, new EmptyDefaultCallback<SubscriptionResponse>() {
            @Override
            public void onSuccess(SubscriptionResponse response) {
                // An empty answer, or an activity that is finishing, shows the follow-yourself
                // hint instead of the dialog.
                if (response == null || response.getData() == null || response.getData().isEmpty() || isFinishing()) {
                    Toast.makeText(LiveParentActivity.this, R.string.vl_follow_yourself, Toast.LENGTH_LONG).show();
                    return;
                }
                List<DataAthlete> athletes = response.getData();
                String[] names = new String[athletes.size()];
                for (int i = 0; i < names.length; i++) {
                    // Each entry is the bib and the name separated by a space. Indexes match
                    // athletes, so the picked position maps straight to an athlete id.
                    names[i] = athletes.get(i).getDorsal() + " " + athletes.get(i).getName();
                }
                new AlertDialog.Builder(LiveParentActivity.this).setTitle(R.string.vl_who_are_you)
                        .setItems(names, (dialog, which) -> shareGps(athletes.get(which).getId())).show();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, since a single permission was requested.
        if (requestCode == REQUEST_PERMISSION_LOCATION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            goToShareGps();
        }
    }

    @SuppressLint("MissingPermission")
    private void shareGps(String athleteId) {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Any earlier sharing is stopped first, so at most one listener is registered at a time.
        stopSharingGps();
        analyticsService.liveShareGps(true);
        // Each fix is posted with its latitude, longitude and time, and the post's outcome is
        // ignored.
        locationListener = fix -> athleteService.postLocation(athleteId, GlobalVariables.race,
                new Location(fix.getLatitude(), fix.getLongitude(), fix.getTime()), new EmptyDefaultCallback<>());
        // GPS updates are requested at a minimum interval of 10000 ms with no minimum distance.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 0, locationListener);
    }

    private void stopSharingGps() {
        if (locationListener != null) {
            ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
            locationListener = null;
        }
    }

    protected void setRaceMapRoute(MapRouteInfo info, GoogleMap map, String color, Context context) {
        // A polyline 8 pixels wide, coloured by DisplayUtils.strToColor with the blue resource
        // colour as its second argument.
        map.addPolyline(new PolylineOptions().addAll(info.points).width(8)
                .color(DisplayUtils.strToColor(color, getResources().getColor(R.color.blue))));
    }

    /** One dot in the primary colour per split, titled with the split's name. */
    protected void setRaceMapRouteSplits(GoogleMap map, List<MarkerSplitInfo> splits, String primaryColor) {
        // One 24 by 24 bitmap filled with the colour is shared by every marker. The 0.5, 0.5
        // anchor centres each dot on its split.
        Bitmap dot = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        dot.eraseColor(DisplayUtils.strToColor(primaryColor, getResources().getColor(R.color.blue)));
        for (MarkerSplitInfo split : splits) {
            map.addMarker(new MarkerOptions().position(split.position).title(split.name).anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory.fromBitmap(dot)));
        }
    }

    private SharedComponents sharedComponents() {
        return ViewLiveApp.getInstance().getSharedComponents();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The GPS listener and network callback are released here. The null check covers a screen
        // destroyed before initLiveParentActivity ran.
        stopSharingGps();
        if (networkCallback != null) {
            ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).unregisterNetworkCallback(networkCallback);
        }
    }
}
