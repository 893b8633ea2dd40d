/*
 * Hosts a live race screen: a Google Map with the race route, split markers and markers for
 * followed athletes, plus a bottom bar whose tabs swap the central fragment for results, followed
 * athletes, profile, trophies or a banner. On start, init injects services, applies any
 * notification extras, loads the race through raceService.get and resolves the event into
 * GlobalVariables. It then loads the followed athletes and calls setMap, whose map-loaded path
 * runs setMapAux to draw routes, splits and athlete markers. Socket subscriptions for the race and
 * for each followed athlete trigger full reloads or single-athlete refreshes, and a Timer
 * repositions athlete markers every 5000 ms. Shared state sits in GlobalVariables (race, event,
 * posEvent, videoPos) and in currentFragment, which limits most map work to the live tab; onPause
 * tears down sockets, timer and pending handler work, and onResume restores them.
 */
package com.allefen.view_live.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.transition.TransitionManager;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.makeramen.roundedimageview.RoundedImageView;
import com.podcopic.animationlib.library.AnimationType;
import com.podcopic.animationlib.library.SmartAnimation;
import com.allefen.core_commons.base.dao.api.DefaultCallback;
import com.allefen.core_commons.base.dao.api.EmptyDefaultCallback;
import com.allefen.core_commons.base.dao.api.UnifiedDefaultCallback;
import com.allefen.core_commons.base.utils.CustomDialog;
import com.allefen.core_commons.base.utils.StringUtils;
import com.allefen.core_copernico.datastore.dao.api.model.SubscriptionResponse;
import com.allefen.core_copernico.datastore.preferences.CopernicoPrefs_;
import com.allefen.core_copernico.model.Athlete;
import com.allefen.core_copernico.model.DataAthlete;
import com.allefen.core_copernico.model.Interval;
import com.allefen.core_copernico.model.Race;
import com.allefen.core_copernico.model.Ranking;
import com.allefen.core_copernico.model.Split;
import com.allefen.core_copernico.model.Time;
import com.allefen.core_copernico.model.notification.NotificationData;
import com.allefen.core_copernico.service.map.IMapService;
import com.allefen.core_copernico.service.map.MapRouteInfo;
import com.allefen.core_copernico.service.map.MarkerSplitInfo;
import com.allefen.core_copernico.service.race.RaceService;
import com.allefen.core_copernico.service.socket.SocketService;
import com.allefen.core_copernico.service.subscription.SubscriptionService;
import com.allefen.core_copernico.util.RunnableLazy;
import com.allefen.core_copernico.util.RunnableOnce;
import com.allefen.core_proxy.model.race.CVActionBinding;
import com.allefen.core_proxy.model.race.CVBrand;
import com.allefen.core_sportmaniacs.datastore.dao.api.model.Credentials;
import com.allefen.core_sportmaniacs.model.athlete.AthleteFollowed;
import com.allefen.core_sportmaniacs.model.user.ResponseLogin;
import com.allefen.core_sportmaniacs.model.user.User;
import com.allefen.core_sportmaniacs.service.athlete.AthleteService;
import com.allefen.view_commons.ViewCommonsApp;
import com.allefen.view_commons.converter.NotificationConverter;
import com.allefen.view_commons.ioc.components.InjectableAssetsService;
import com.allefen.view_commons.service.assets.AssetsService;
import com.allefen.view_commons.view.ActivityActionBinding_;
import com.allefen.view_commons.view.ActivityLogin_;
import com.allefen.view_commons.view.ActivityVideoPlayer_;
import com.allefen.view_live.R;
import com.allefen.view_live.ViewLiveApp;
import com.allefen.view_live.service.twitter.TwitterService;
import com.allefen.view_live.util.Constants;
import com.allefen.view_live.util.DisplayUtils;
import com.allefen.view_live.util.GlobalVariables;
import com.allefen.view_live.util.ProgressDialogSimple;
import com.allefen.view_live.view.fragments.FragmentBanner;
import com.allefen.view_live.view.fragments.FragmentBanner_;
import com.allefen.view_live.view.fragments.FragmentFollowing;
import com.allefen.view_live.view.fragments.FragmentFollowing_;
import com.allefen.view_live.view.fragments.FragmentProfile;
import com.allefen.view_live.view.fragments.FragmentProfile_;
import com.allefen.view_live.view.fragments.FragmentResultsExt;
import com.allefen.view_live.view.fragments.FragmentResultsExt_;
import com.allefen.view_live.view.fragments.FragmentTrophies;
import com.allefen.view_live.view.fragments.FragmentTrophies_;
import com.allefen.view_live.view.widgets.AthleteAvatar;
import com.allefen.view_live.view.widgets.CountDown;
import com.allefen.view_live.view.widgets.VideoRepetitionsPanel;
import com.twitter.sdk.android.core.TwitterCore;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.inject.Inject;

import static com.allefen.view_live.util.GlobalVariables.posEvent;
import static com.allefen.view_live.util.GlobalVariables.videoPos;

@EActivity(R.layout.vl_activity_map)
public class ActivityMap extends LiveParentActivity implements InjectableAssetsService {
    /**
     * Intent extra key under which finishOnDemand returns the current race slug together with
     * RESULT_OK, so the caller learns which race the user left.
     */
    public final static String EXTRA_RACE_SLUG = "activitymap:raceSlug";
    /**
     * Request code for ActivitySwitchEvent; its result is routed to onRequestSwitchEvent, so it
     * must stay distinct from the other request codes in this class.
     */
    private final static int REQUEST_SWITCH_EVENT = 43962;
    /**
     * Static handle to the live instance: init stores it and onDestroy clears and nulls it. Being
     * weak, it does not keep a destroyed activity reachable through this static field.
     */
    public static WeakReference<ActivityMap> activity;
    /**
     * The athlete detail result only triggers fixAthleteEvent; the login result restarts the
     * activity when it is RESULT_OK.
     */
    private static final int REQUEST_CODE_ATHLETE_DETAIL = 243;
    private static final int REQUEST_CODE_LOGIN = 9131;
    /**
     * The two action-binding codes let the same gate screen return to either the video repetition
     * player or the profile tab.
     */
    private static final int REQUEST_CODE_ACTION_BINDING_VIDEOREP = 84;
    private static final int REQUEST_CODE_ACTION_BINDING_PROFILE = 251;
    /**
     * True between onResume and onPause or onDestroy, so other code can tell whether this screen
     * is in the foreground.
     */
    public static boolean isShowed = false;
    /**
     * Set by showPlayerAndGraph and cleared by hidePlayerAndGraph; it mirrors whether the live
     * player and graph area are meant to be on screen.
     */
    public static boolean videoShowed = false;
    /**
     * When true, hidePlayerAndGraph skips muting and showPlayerAndGraph skips unmuting, so a
     * player the user paused keeps its state across tab changes.
     */
    public static boolean videoPaused = false;
    /**
     * Tab identifiers compared against currentFragment. As final ints with constant initializers
     * they are constant variables, which is what lets setTabPosition use them as switch case
     * labels; they must stay distinct.
     */
    private final int fragmentPositionLiveMap = 1;
    private final int fragmentPositionResults = 2;
    private final int fragmentPositionProfile = 3;
    private final int fragmentPositionFollowing = 4;
    private final int fragmentPositionTrophies = 5;
    private final int fragmentPositionBanner = 6;
    private AtomicBoolean isPhotosListOpen = new AtomicBoolean();
    /**
     * Last race loaded by getRace, processExtras2 or getPoints. It is null until one of them
     * succeeds, which is why most readers check it and hasValidData first.
     */
    private Race mRace;
    /**
     * Assigned in the getMapAsync callback of setMap and never cleared here; while null, setMapAux
     * shows mapFailed and the drawing methods skip their work.
     */
    private GoogleMap mMap;
    /**
     * Replaced on every setMap call. getAthleteMarkerFromView uses its root view as the inflation
     * parent for marker layouts.
     */
    private SupportMapFragment mMapFragment;
    /**
     * Ids of followed athletes, derived from followingAthletesArray in setFollowingAthletesArray.
     * markerClicked uses it to tell athlete markers apart from split markers by title.
     */
    private ArrayList<String> followingAthletesIds;
    /**
     * Which tab owns the central container; setMap, setGraph, showPlayerAndGraph and showRightMenu
     * do nothing for the map unless it equals fragmentPositionLiveMap.
     */
    private int currentFragment;
    /**
     * Short lock against rapid tab taps: set when a switch starts and cleared by a handler post
     * 400 ms later.
     */
    private boolean isChangingFragment;
    /**
     * Requests a full race reload on the next tabLiveClicked, which then calls getRace(true) and
     * so invalidates caches. The socket race listener and loadEvent set it, and setMapAux clears
     * it.
     */
    private boolean getRace = false;
    /**
     * When true, the next successful getRace skips reloading the followed athletes and goes
     * straight to setMap and setLivePlayer, then resets itself.
     */
    private boolean getRaceOnly = false;
    private int followingNumber = 0;
    private FragmentGraphElevation fragmentGraph;
    private FragmentSmallLivePlayer fragmentSmallLivePlayer;
    private FragmentResultsExt fragmentResults;
    private FragmentBanner fragmentBanner;
    private FragmentTrophies fragmentTrophies;
    private FragmentFollowing fragmentFollowing;
    /**
     * Followed athletes from the subscription. Null until the first successful getFollowing;
     * getAthleteAndUpdatePosition replaces entries in place, and onResume only refreshes it once
     * it is non-null.
     */
    private ArrayList<DataAthlete> followingAthletesArray;
    /**
     * Notification that opened or re-opened the screen. It is cleared once processExtras2 has
     * acted on it so it is not replayed.
     */
    @Extra
    protected NotificationData notificationData;

    /**
     * Event names of the loaded race, rebuilt from scratch on each getRace call.
     */
    private ArrayList<String> raceTypes;
    /**
     * Created in init on the UI thread, so posted work runs there. onPause removes every pending
     * callback and message from it.
     */
    private Handler handler;
    /**
     * Athlete markers currently on the map, each titled with the athlete id. removeMarkers deletes
     * them before setAthletesInMap builds a new list.
     */
    private ArrayList<Marker> markers;
    /**
     * Loading dialog shown by init and tabLiveClicked; it is dismissed once map points are drawn
     * or when a race or following load fails.
     */
    private Dialog dialogLoader;
    /**
     * False until the end of the first onResume. Later resumes use it to refresh the following
     * list and to recreate the live player.
     */
    private boolean secondTime;
    /**
     * Forces a tab handler to rebuild its fragment even when that tab is already selected;
     * loadEvent and the socket race listener set it after the event or race changes.
     */
    private boolean typeEventChanged;
    /**
     * Dialogs for the ask-for-runner flow; the stored references let their button handlers dismiss
     * them.
     */
    private AlertDialog alertDialogAskForRunner;
    private AlertDialog alertDialogAskForRunnerSeeYou;
    /**
     * Runs after the countdown animation ends (100 ms) and after setMapAux (500 ms); each poster
     * removes the pending copy first, so only one waits at a time. The executed flag limits the
     * body to once per activity instance, and only while the live tab is showing.
     */
    private Runnable onLoadedMap = new Runnable() {
        private boolean executed = false;

        @Override
        public void run() {
            // Without the tab check, a late post could open dialogs or jump to results while
            // another tab is on screen.
            if (currentFragment == fragmentPositionLiveMap && !executed) {
                executed = true;
                processExtras2(new UnifiedDefaultCallback<Boolean>() {
                    @Override
                    public void onResult(boolean success, Boolean result, String error, int errorCode) {
                        // Cleared before acting on the result, so a later processExtras2 call sees
                        // no notification and reports false.
                        notificationData = null;
                        // A false result means no notification was handled, so the default landing
                        // applies: results for an event that has ended, otherwise the runner
                        // question.
                        if (!result) {
                            if (mRace != null && mRace.getDataRace().hasEnded(posEvent)) {
                                tabResultsClicked();
                            } else
                                askForRunner();
                        }
                    }
                });
            }
        }
    };
    /**
     * Marker refresh timer started by setAthletesInMap; it is cancelled when leaving the live tab
     * and in onPause.
     */
    private Timer timer;
    /**
     * Arguments of a video request held while ActivityActionBinding runs, so
     * onRequestActionBindingVideoRep can replay the same call after the gate returns RESULT_OK.
     */
    private DataAthlete openVideoAthlete;
    private Split openVideoSplit;
    private Long openVideoTime;
    /**
     * Wraps setMapAux. setMap resets it and then triggers run() from both the map-loaded callback
     * and a 5000 ms fallback post.
     */
    private RunnableOnce runnableSetMapAux = new RunnableOnce() {
        @Override
        public void runOnce() {
            setMapAux();
        }
    };
    /**
     * Split name to Split for the current event, built by setSplitHashMap; markerClicked looks up
     * marker titles here first.
     */
    private Map<String, Split> splitsHashMap;
    @Inject
    SocketService socketService;
    /**
     * Race-channel listener. Its work waits another 5000 ms and then, unless the payload equals
     * the current race slug, flags a full reload with cache invalidation and reopens the live tab.
     * For example, a null or empty payload, or a slug other than GlobalVariables.race, triggers
     * the reload.
     */
    private SocketService.OnSubscriptionListener onSocketSubscriptionRace = new SocketService.OnSubscriptionListener() {
        private RunnableLazy<String> runnableLazy = new RunnableLazy<String>(10000) {
            @Override
            public void runLazy(String... objects) {
                handler.postDelayed(() -> {
                    // The destroyed and finishing check below matters because this runs 5000 ms
                    // after the message arrived.
                    if (objects == null || objects.length <= 0 || !GlobalVariables.race.equals(objects[0])) {
                        getRaceOnly = true;
                        typeEventChanged = true;
                        getRace = true;
                        if (!isDestroyed() && !isFinishing()) {
                            tabLiveClicked();
                        }
                    }
                }, 5000);
            }
        };

        @Override
        public void onSubscriptionResponse(String object) {
            runnableLazy.run(object);
        }
    };
    /**
     * Athlete-channel listener shared by every followed athlete; the first payload element is
     * treated as an athlete id and refreshed on its own.
     */
    private SocketService.OnSubscriptionListener onSocketSubscriptionAthletes = new SocketService.OnSubscriptionListener() {
        private RunnableLazy<String> runnableLazy = new RunnableLazy<String>(500) {
            @Override
            public void runLazy(String... objects) {
                if (objects != null && objects.length > 0) {
                    getAthleteAndUpdatePosition(objects[0]);
                }
            }
        };

        @Override
        public void onSubscriptionResponse(String object) {
            runnableLazy.run(object);
        }
    };
    /**
     * Set in onPause along with wentToPause; onResume reloads the event when the pause lasted over
     * 15 minutes.
     */
    private boolean commingFromPause = false;
    private long wentToPause;

    /**
     * Handles a notification delivered to the running instance. It parses the new intent and acts
     * on it at once, keeping notificationData only when the result is not a success; a parse
     * exception is logged and the intent is ignored.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            notificationData = NotificationConverter.getNotificationData(intent);
            processExtras2(new UnifiedDefaultCallback<Boolean>() {
                @Override
                public void onResult(boolean success, Boolean result, String error, int errorCode) {
                    if (success) {
                        notificationData = null;
                    }
                }
            });
        } catch (Exception ex) {
            Log.e(ActivityMap.class.toString(), "Error loading notification data from intent");
        }
    }

    /**
     * Startup order matters. Injection comes first because later steps use injected services, and
     * processExtras1 runs before getRace so the load targets the notification's race. The loader
     * dialog stays up until drawing or a failure dismisses it.
     */
    @AfterViews
    void init() {
        // Both app components inject into this activity; all @Inject fields must be set before any
        // method below uses them.
        ViewLiveApp.getInstance().getAppComponent().inject(this);
        ViewCommonsApp.getInstance().getAppComponent().inject(this);
        // The activity always starts on the live map tab.
        currentFragment = fragmentPositionLiveMap;
        TwitterCore.getInstance();
        dialogLoader = CustomDialog.showDialogTransparent(new ProgressDialogSimple(this), this);
        placeholderMap.setVisibility(View.VISIBLE);
        // Only switches GlobalVariables to the notification's race; navigation waits for
        // onLoadedMap, after the map is ready.
        processExtras1();
        handler = new Handler();
        // The static weak handle is published only after the handler exists and the extras are
        // applied.
        ActivityMap.activity = new WeakReference<>(this);
        followAthleteByLaunch();
        configureUI();
        configureAutologin();
        initLiveParentActivity();
        initButtons();
        // getRace is asynchronous: its callback resolves the event, starts the countdown and,
        // through getFollowing, ends in setMap.
        getRace();
        setLivePlayer();
        setProfileImage();
    }

    /**
     * Extends the base wiring. Each side panel that closes brings back the countdown and the right
     * menu that the panel's open method hid.
     */
    @Override
    protected void initButtons() {
        super.initButtons();
        // Only the closing transition matters here; opening is handled by the openXList overrides
        // below.
        videoRepetitionsPanel.setOnVisibilityChangedListener(isOpen -> {
            if (!isOpen) {
                showCountDown();
                showRightMenu();
            }
        });
        videoRepetitionsPanel.setOnFindAthleteClickedListener(view -> searchLayoutClicked());
        videoRepetitionsPanel.setOnUserInteractionListener(new VideoRepetitionsPanel.OnUserInteractionListener() {
            @Override
            public void onAthleteClicked(DataAthlete athlete) {
                navigateToAthlete(athlete.getId());
            }

            // Picks the clip time by preference: the ranking's raw time, else its time, else the
            // interval entry in times parsed as a long. For example, a ranking with a null raw
            // time and a time of 3600 opens the clip at 3600. Long.parseLong throws
            // NumberFormatException if the stored time is not a plain integer.
            @Override
            public void onVideoRepClicked(DataAthlete athlete, Split split, String intervalName) {
                // Rankings are checked before times; an interval present in neither opens nothing.
                if (athlete.getRankings() != null && athlete.getRankings().containsKey(intervalName)) {
                    Ranking ranking = athlete.getRankings().get(intervalName);
                    if (ranking != null)
                        openVideoRepetitionPlayer(athlete, split, ranking.getRawTime() == null ? ranking.getTime() : ranking.getRawTime());
                } else if (athlete.getTimes().containsKey(intervalName)) {
                    Time time = athlete.getTimes().get(intervalName);
                    if (time != null)
                        openVideoRepetitionPlayer(athlete, split, Long.parseLong(time.getTime()));
                }
            }
        });
        photoPanel.setOnVisibilityChangedListener(isOpen -> {
            if (!isOpen) {
                showCountDown();
                showRightMenu();
            }
        });
        twitterPanel.setOnCreateTweetClickListener(view -> {
            if (!myPrefs.twitterSession().exists()) {
                goToEnableTwitter();
            } else {
                twitterService.sendTweet(hashtag, this);
            }
        });
        twitterPanel.setOnVisibilityChangedListener(isOpen -> {
            if (!isOpen) {
                showCountDown();
                showRightMenu();
            }
        });
    }

    /**
     * Asks appService whether the video action is gated for this race and language. A null binding
     * opens the player at once; otherwise the arguments are stored and the gate screen starts,
     * with the result handled by onRequestActionBindingVideoRep.
     */
    private void openVideoRepetitionPlayer(DataAthlete athlete, Split split, Long time) {
        appService.havePermission(GlobalVariables.race, getString(R.string.display_language), "athlete_videorepetition", new UnifiedDefaultCallback<CVActionBinding>() {
            @Override
            public void onResult(boolean success, CVActionBinding result, String error, int errorCode) {
                if (result == null) {
                    openVideoRepetitionPlayerAux(athlete, split, time);
                } else {
                    openVideoAthlete = athlete;
                    openVideoSplit = split;
                    openVideoTime = time;
                    ActivityActionBinding_.intent(ActivityMap.this)
                            .actionBinding(result)
                            .raceSlug(GlobalVariables.race)
                            .token(analyticsService.getToken())
                            .actionTarget("athlete_videorepetition")
                            .startForResult(REQUEST_CODE_ACTION_BINDING_VIDEOREP);
                }
            }
        });
    }

    /**
     * Replays the stored request only on RESULT_OK; any other result leaves the player closed.
     */
    @Override
    @OnActivityResult(REQUEST_CODE_ACTION_BINDING_VIDEOREP)
    protected void onRequestActionBindingVideoRep(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            openVideoRepetitionPlayerAux(openVideoAthlete, openVideoSplit, openVideoTime);
        }
    }

    /**
     * Builds the playback URL as BASE + races/{race}/video/{physicalLocation}/{athleteId}/{time}.
     * For race r1, location km10, athlete 42 and time 3600 that ends in
     * races/r1/video/km10/42/3600; the share URL leaves out the time.
     */
    private void openVideoRepetitionPlayerAux(DataAthlete athlete, Split split, Long time) {
        ActivityVideoPlayer_.intent(this)
                .url(Constants.BASEURL.BASE + "races/" + GlobalVariables.race + "/video/" + split.getPhysicalLocation() + "/" + athlete.getId() + "/" + time)
                .shareUrl(Constants.BASEURL.BASE_SHARING + "video/" + GlobalVariables.race + "/" + athlete.getId() + "/" + split.getPhysicalLocation())
                .start();
    }

    /**
     * Applies build-time flags and remote theme assets. Colors and the countdown background are
     * set only when appAssets has loaded.
     */
    private void configureUI() {
        if (Constants.UI.hideProfileTab) {
            tabProfile.setVisibility(View.GONE);
        }
        if (GlobalVariables.appAssets != null) {
            countDown.setupBackground(GlobalVariables.appAssets.getSplash(), GlobalVariables.appAssets.getMainColor());
            countDown.setupPrimaryColor(GlobalVariables.appAssets.getAccentColor());
            placeholderMap.setBackgroundColor(DisplayUtils.strToColor(GlobalVariables.appAssets.getDarkestGreyColor(), 0));
        }
        initMoreInfoButton();
    }

    /**
     * Asks for a live_tab banner. A failure is passed on as a null brand, so the banner tab is
     * hidden rather than left in its default state.
     */
    private void initMoreInfoButton() {
        assetsService.getBanner(GlobalVariables.race, getString(R.string.display_language), "live_tab",
                new EmptyDefaultCallback<CVBrand>() {
                    @Override
                    public void onSuccess(CVBrand entity) {
                        initMoreInfoButton(entity);
                    }

                    @Override
                    public void onFailure(String message, int code) {
                        onSuccess(null);
                    }
                }
        );
    }

    /**
     * The banner tab is shown only when a brand exists and then takes the profile tab's place by
     * hiding it; the title is copied onto the tab label.
     */
    protected void initMoreInfoButton(CVBrand cvBrand) {
        if (tabBanner != null) {
            tabBanner.setVisibility(cvBrand != null ? View.VISIBLE : View.GONE);
            if (cvBrand != null) {
                tabProfile.setVisibility(View.GONE);
            }
        }
        if (banner_text != null && cvBrand != null) {
            banner_text.setText(cvBrand.getTitle());
        }
    }

    /**
     * Signs in with the build's fixed credentials only when no user is logged in and autoLogin is
     * on. The device's ANDROID_ID goes with the request, and login failures are ignored.
     */
    private void configureAutologin() {
        appUserService.loggedUser(new UnifiedDefaultCallback<User>() {
            @Override
            public void onResult(boolean success, User result, String error, int errorCode) {
                // Either a failed lookup or a null user counts as logged out.
                if ((!success || result == null) && Constants.USER.autoLogin) {
                    String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                    appUserService.login(new Credentials(Constants.USER.userLogin, Constants.USER.userPassword, "android", analyticsService.getToken(), android_id, getApplication().getPackageName()), new DefaultCallback<ResponseLogin>() {
                        @Override
                        public void onSuccess(final ResponseLogin entity) {
                            if (entity.getStatus().equals("ok")) {
                                runOnUiThread(() -> setProfileImage());
                            }
                        }

                        @Override
                        public void onFailure(String error, int code) {
                        }
                    });
                }
            }
        });
    }

    /**
     * One-shot follow from a launch inscription stored in prefs: it adds the inscription to the
     * subscription, marks every returned athlete as followed by dorsal, and then removes the pref.
     * On failure the pref stays, so the next launch tries again.
     */
    private void followAthleteByLaunch() {
        String launchInscription = myPrefs.launchInscription().get();
        if (launchInscription != null && launchInscription.length() > 0) {
            String athleteToken = analyticsService.getToken();
            String language = getString(R.string.display_language);
            subscriptionService.putAthleteToSubscription(GlobalVariables.race, myPrefs.subscriptionId().get(), myPrefs.launchInscription().get(), athleteToken, getPackageName(), language, new DefaultCallback<SubscriptionResponse>() {
                @Override
                public void onSuccess(SubscriptionResponse entity) {
                    if (entity != null && entity.getData() != null) {
                        for (DataAthlete athlete : entity.getData()) {
                            smAthleteService.setAthleteFollowed(GlobalVariables.race, new AthleteFollowed(athlete.getDorsal()), new EmptyDefaultCallback<>());
                        }
                    }
                    myPrefs.launchInscription().remove();
                }

                @Override
                public void onFailure(final String message, int code) {
                }
            });
        }
    }

    private void setCountDownData(Race race) {
        countDown.setRace(race, posEvent);
    }

    /**
     * Runs on every successful getRace, so its listeners are replaced rather than added to.
     */
    private void initCountDown(Race race) {
        countDown.setOnBackClickListener(v -> onBackPressed());
        countDown.setOnRaceClickListener(v -> raceClicked());
        countDown.setOnSearchClickListener(v -> searchLayoutClicked());
        // The end-of-animation hook unregisters itself before scheduling onLoadedMap, so a later
        // animation does not schedule it again.
        countDown.onEndAnimationRunnable(() -> {
            countDown.onEndAnimationRunnable(null);
            handler.removeCallbacks(onLoadedMap);
            handler.postDelayed(onLoadedMap, 100);
        });
        // Without a race the countdown gets its listeners but no data and does not start.
        if (race != null) {
            setCountDownData(race);
            countDown.start(2000, 750);
        }
    }

    /**
     * Requires a non-null list. The ids, badge count and a first guess of the video button (any
     * followed athlete) update at once; an async intervals fetch then refines the button to
     * athletes who actually have video repetitions.
     */
    private void setFollowingAthletesArray(ArrayList<DataAthlete> entity) {
        followingAthletesArray = entity;
        followingAthletesIds = subscriptionService.createArrayOfFollowingIds(followingAthletesArray);
        setFollowingNumber(followingAthletesArray.size());
        // Provisional state: it is overwritten a few lines down and again when the intervals
        // arrive.
        updateVideoRepeatButton(followingAthletesArray.size() > 0);
        raceService.getIntervals(GlobalVariables.race, GlobalVariables.event, new UnifiedDefaultCallback<ArrayList<Interval>>() {
            @Override
            public void onResult(boolean success, ArrayList<Interval> result, String error, int errorCode) {
                if (success) {
                    runOnUiThread(() -> {
                        videoRepetitionsPanel.setEventIntervals(result);
                        updateVideoRepeatButton(videoRepetitionsPanel.hasAthletesWithVideoRepetition());
                    });
                }
            }
        });
        videoRepetitionsPanel.setFollowingAthletes(followingAthletesArray);
        updateVideoRepeatButton(videoRepetitionsPanel.hasAthletesWithVideoRepetition());
        // Markers and the elevation graph are redrawn only when the map exists and the live tab is
        // showing; otherwise the next setMap draws them.
        if (mMap != null && fragmentPositionLiveMap == currentFragment) {
            setAthletesInMap(mMap, this);
            setGraph();
        }
    }

    private void updateVideoRepeatButton(boolean enable) {
        if (enable) {
            videoRepeat.setVisibility(View.VISIBLE);
        } else {
            videoRepeat.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the subscription for the current race and event. An empty subscription id fails at
     * once with (null, 0); a response without data is rerouted to onFailure. On success the list
     * is applied on the UI thread before the callback runs.
     */
    public void getFollowing(final DefaultCallback<SubscriptionResponse> callback) {
        // A blank id means nothing has ever been followed, so no request is made.
        if (!myPrefs.subscriptionId().get().isEmpty()) {
            subscriptionService.getSubscription(GlobalVariables.race, GlobalVariables.event, myPrefs.subscriptionId().get(), new DefaultCallback<SubscriptionResponse>() {
                @Override
                public void onSuccess(final SubscriptionResponse entity) {
                    runOnUiThread(() -> {
                        if (entity != null && entity.getData() != null) {
                            setFollowingAthletesArray(entity.getData());
                            if (callback != null) {
                                callback.onSuccess(entity);
                            }
                        } else {
                            // This onFailure is the local override, so the caller's callback still
                            // receives (null, 0).
                            onFailure(null, 0);
                        }
                    });
                }

                @Override
                public void onFailure(String message, int code) {
                    if (callback != null) {
                        callback.onFailure(message, code);
                    }
                }
            });
        } else if (callback != null) {
            callback.onFailure(null, 0);
        }
    }

    /**
     * Shows the share-GPS button only if sharing is enabled with a positive athlete count and the
     * user has been marked as a participant of this race. The callback gets whether the button
     * ended up visible; failures report false.
     */
    private void setupShareGPS(DefaultCallback<Boolean> callback) {
        // shareGPSEnabled handles a null race itself, so evaluating it first does not fail before
        // the mRace null check.
        if (!shareGPSEnabled(true) || mRace == null || !mRace.hasValidData()) {
            buttonShareGps.setVisibility(View.GONE);
            if (callback != null) {
                callback.onSuccess(false);
            }
        } else {
            appUserService.askedAsAthlete(mRace.getDataRace().getName(), new DefaultCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean entity) {
                    analyticsService.liveIsParticipant(entity != null && entity);
                    if (entity != null && entity) {
                        buttonShareGps.setVisibility(View.VISIBLE);
                    } else {
                        buttonShareGps.setVisibility(View.GONE);
                    }
                    if (callback != null) {
                        // Reads the button's visibility back so the reported value always matches
                        // what the user sees.
                        callback.onSuccess(buttonShareGps.getVisibility() == View.VISIBLE);
                    }
                }

                @Override
                public void onFailure(String message, int code) {
                    buttonShareGps.setVisibility(View.GONE);
                    analyticsService.liveIsParticipant(false);
                    if (callback != null) {
                        callback.onSuccess(false);
                    }
                }
            });
        }
    }

    private void setupAnalytics() {
        analyticsService.currentRaceAndEvent(GlobalVariables.race, GlobalVariables.event);
    }

    protected void getRace() {
        getRace(false);
    }

    /**
     * With refresh, race and athlete caches are dropped first, so the call below goes back to the
     * server.
     */
    private void getRace(final boolean refresh) {
        if (refresh) {
            raceService.invalidateAnyCache();
            athleteService.invalidateAnyCache();
        }
        // Reset before the request; the success path refills it from the race's events.
        raceTypes = new ArrayList<String>();
        raceService.get(GlobalVariables.race, new DefaultCallback<Race>() {
            @Override
            public void onSuccess(final Race entity) {
                // A missing or invalid race goes down the failure path: a toast, the loader
                // dismissed and the placeholder hidden.
                if (entity == null || !entity.hasValidData()) {
                    onFailure(null, 0);
                } else {
                    runOnUiThread(() -> {
                        // mRace, the share-GPS button and trophies update only when the race has
                        // data; the next block still reads getDataRace.
                        if (entity.getDataRace() != null) {
                            mRace = entity;
                            setupShareGPS(null);
                            setupTrophies();
                        }
                        if (entity.getDataRace() != null || getRace) {
                            enableTwitter(entity.getDataRace().getTwitter() != null && entity.getDataRace().getTwitter().getHashtag() != null, twitter);
                            boolean eventFound = false;
                            // Resolves the event index. An empty event name picks index 0, a name
                            // picks the first event with that name, and an unknown name falls back
                            // to 0. For events [10K, 21K] and event 21K, GlobalVariables.setRace
                            // receives index 1.
                            if (StringUtils.isEmpty(GlobalVariables.event) && entity.getDataRace().getEvents().size() > 0) {
                                //CHECK DEFAULT EVENT
                                GlobalVariables.setRace(entity, 0);
                            } else if (!StringUtils.isEmpty(GlobalVariables.event)) {
                                // Uses StringUtils.isEqual rather than equals, so the comparison
                                // does not call a method on a possibly null event name.
                                for (int j = 0; j < entity.getDataRace().getEvents().size(); j++) {
                                    if (StringUtils.isEqual(entity.getDataRace().getEvents().get(j).getName(), GlobalVariables.event)) {
                                        GlobalVariables.setRace(entity, j);
                                        eventFound = true;
                                        break;
                                    }
                                }
                                if (!eventFound) {
                                    GlobalVariables.setRace(entity, 0);
                                }
                            }
                            // Analytics and the map service are updated only after the event index
                            // is settled, so both see the resolved posEvent.
                            setupAnalytics();
                            mapService.setRace(entity, GlobalVariables.posEvent);
                            for (int j = 0; j < entity.getDataRace().getEvents().size(); j++) {
                                raceTypes.add(entity.getDataRace().getEvents().get(j).getName());
                            }
                            initCountDown(entity);
                            // A socket-triggered reload skips the following list and goes straight
                            // to the map; the normal path calls setMap whether the following list
                            // loads or fails.
                            if (getRaceOnly) {
                                setMap();
                                setLivePlayer();
                                getRaceOnly = false;
                            } else
                                getFollowing(new DefaultCallback<SubscriptionResponse>() {
                                    @Override
                                    public void onSuccess(SubscriptionResponse entity) {
                                        setMap();
                                    }

                                    @Override
                                    public void onFailure(String message, int code) {
                                        setMap();
                                    }
                                });
                        }
                    });
                }
            }

            @Override
            public void onFailure(String message, int code) {
                // No UI work once the activity is going away, since the toast and dialog need a
                // live window.
                if (isDestroyed() || isFinishing()) {
                    return;
                }
                runOnUiThread(() -> {
                    Toast.makeText(ActivityMap.this, R.string.error_occurred, Toast.LENGTH_SHORT).show();
                    if (dialogLoader != null) {
                        dialogLoader.dismiss();
                    }
                    placeholderMap.setVisibility(View.GONE);
                });
            }
        });
    }

    /**
     * The trophy tab is shown only if the current event has at least one trophy. Any exception,
     * such as a null race or a posEvent past the list, hides it.
     */
    private void setupTrophies() {
        try {
            if (mRace.getDataRace().getEvents().get(posEvent).getTrophies() != null && mRace.getDataRace().getEvents().get(posEvent).getTrophies().size() > 0) {
                tabTrophy.setVisibility(View.VISIBLE);
            } else {
                tabTrophy.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            tabTrophy.setVisibility(View.GONE);
        }
    }

    /**
     * Acts on notificationData by type. It returns true only for photo types, twitter when a
     * hashtag exists, and profile; athlete and split navigate but return false, so the default
     * landing in onLoadedMap still runs. A null type makes the string switch throw
     * NullPointerException.
     */
    private boolean processExtrasAux() {
        boolean handled = false;
        switch (notificationData.getType()) {
            // Both athlete types open the athlete detail for the id carried in the notification.
            case "athlete":
            case "athlete_video":
                navigateToAthlete(notificationData.getAthlete());
                break;
            // Photo types open the photos panel and count as handled.
            case "photo":
            case "upload_photo":
            case "photos":
                photosClicked();
                analyticsService.pushNotificationOpenPhotos();
                handled = true;
                break;
            // Twitter counts as handled only when a hashtag is known; the analytics event is sent
            // either way.
            case "twitter":
                if (hashtag != null) {
                    twitterClicked();
                    handled = true;
                }
                analyticsService.pushNotificationOpenTwitter();
                break;
            // The profile tab opens 2000 ms later. The handler is created on demand in case this
            // runs before init assigned it.
            case "profile":
                if (handler == null) {
                    handler = new Handler();
                }
                handler.postDelayed(this::tabProfileClicked, 2000);
                handled = true;
                break;
            // Opens the split detail with the race, event and split ids from the notification
            // rather than the current globals.
            case "split":
                navigateToSplit(notificationData.getRace(), notificationData.getEvent(), notificationData.getSplit());
                break;
        }
        return handled;
    }

    /**
     * Selects the event named by the notification if the loaded race has it and sets posEvent to
     * its index; otherwise it falls back to index 0. The fallback needs a race with valid data and
     * an events list.
     */
    private void processExtras_PosEvent() {
        boolean event_found = false;
        // Every part of the race chain and a non-empty notification event are checked before
        // indexing.
        if (mRace != null && mRace.hasValidData() && mRace.getDataRace().getEvents() != null && notificationData != null && !StringUtils.isEmpty(notificationData.getEvent())) {
            for (int i = 0; i < mRace.getDataRace().getEvents().size(); i++) {
                if (StringUtils.isEqual(notificationData.getEvent(), mRace.getDataRace().getEvents().get(i).getName())) {
                    GlobalVariables.event = notificationData.getEvent();
                    GlobalVariables.posEvent = i;
                    setupAnalytics();
                    event_found = true;
                    break;
                }
            }
        }
        //SET DEFAULT POSITION
        if (!event_found && mRace != null && mRace.hasValidData() && mRace.getDataRace().getEvents() != null) {
            GlobalVariables.event = mRace.getDataRace().getEvents().get(0).getName();
            GlobalVariables.posEvent = 0;
            setupAnalytics();
        }
    }

    /**
     * Switches GlobalVariables to the notification's race only when it differs from the current
     * one. posEvent resets to 0 because the index of the notification's event is not known until
     * the race loads.
     */
    private void processExtras1() {
        if (notificationData != null && !StringUtils.isEqual(GlobalVariables.race, notificationData.getRace())) {
            GlobalVariables.race = notificationData.getRace();
            GlobalVariables.event = notificationData.getEvent();
            GlobalVariables.posEvent = 0;
            setupAnalytics();
        }
    }

    /**
     * Fetches the notification's race first if it differs from the current one, then handles the
     * notification. The callback receives whether processExtrasAux handled it, or false when there
     * is no notification.
     */
    private void processExtras2(final DefaultCallback<Boolean> callback) {
        if (notificationData != null) {
            // GlobalVariables.race must be non-null here, because equals is called on it.
            if (!GlobalVariables.race.equals(notificationData.getRace())) {
                raceService.get(notificationData.getRace(), new DefaultCallback<Race>() {
                    @Override
                    public void onSuccess(Race entity) {
                        GlobalVariables.setRace(entity, 0);
                        mRace = entity;
                        processExtras_PosEvent();
                        callback.onSuccess(processExtrasAux());
                    }

                    @Override
                    public void onFailure(String message, int code) {
                        // Even if the race fails to load, the notification is still handled
                        // against the current race.
                        callback.onSuccess(processExtrasAux());
                    }
                });
            } else {
                callback.onSuccess(processExtrasAux());
            }
        } else {
            // No notification: callers read false and apply their default landing.
            callback.onSuccess(false);
        }
    }

    /**
     * Rebuilds the map from scratch: a new SupportMapFragment replaces the central container and
     * the map is configured when ready. It returns at once unless the live tab is showing and the
     * activity is alive.
     */
    protected void setMap() {
        if (isDestroyed() || isFinishing() || currentFragment != fragmentPositionLiveMap) {
            return;
        }
        // A fresh fragment each time, so any map style and listeners from a previous fragment do
        // not carry over.
        mMapFragment = SupportMapFragment.newInstance(new GoogleMapOptions());
        changeFragment(mMapFragment);
        analyticsService.screenLiveHome(this);
        // Reset before either trigger can fire, so this setMap call gets its own setMapAux run.
        runnableSetMapAux.reset();
        mMapFragment.getMapAsync(googleMap -> {
            if (isDestroyed() || isFinishing()) {
                return;
            }
            ActivityMap.this.mMap = googleMap;
            googleMap.getUiSettings().setMapToolbarEnabled(false);
            googleMap.getUiSettings().setRotateGesturesEnabled(false);
            // Dark style from a raw JSON resource; setMapStyle is applied before the map-loaded
            // callback is registered.
            googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.map_style_dark));
            googleMap.setOnMapLoadedCallback(() -> runnableSetMapAux.run());
        });
        // Fallback in case the map-loaded callback is slow or never fires; setMapAux then runs
        // with whatever mMap is, showing mapFailed if it is still null.
        handler.postDelayed(runnableSetMapAux, 5000);
    }

    /**
     * Second half of map setup. The map service is pointed at the current event first, then the
     * player and graph are shown, split lookup rebuilt and points drawn, and marker and camera
     * listeners set. It ends by hiding the placeholder, clearing the reload flag and scheduling
     * onLoadedMap.
     */
    protected void setMapAux() {
        if (isFinishing() || isDestroyed()) {
            dismissDialogLoader();
        } else {
            // This must precede getPoints, since route and split data come from the map service
            // for this posEvent.
            mapService.setRace(mRace, posEvent);
            showPlayerAndGraph();
            setSplitHashMap();
            getPoints();
            if (mMap != null) {
                // Returning true consumes the click, so the map's default info window and camera
                // move do not happen.
                mMap.setOnMarkerClickListener(marker -> {
                    markerClicked(marker);
                    return true;
                });
                // Zoom analytics fire only when the zoom direction reverses. From lastAction 0, a
                // zoom in just records 1; a second zoom in does nothing; a later zoom out logs
                // ZoomOut and records -1. A stop without a zoom change resets lastAction to 0.
                mMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
                    float lastZoom = mMap.getCameraPosition().zoom;
                    int lastAction = 0;
                    // The state fields belong to this listener, so a new setMapAux call starts
                    // with a fresh zoom baseline.
                    Runnable onEndMoving = () -> {
                        if (lastZoom != mMap.getCameraPosition().zoom) {
                            if (lastZoom < mMap.getCameraPosition().zoom) {
                                if (lastAction != 1) {
                                    if (lastAction != 0) {
                                        analyticsService.eventScreenHomeRaceZoomIn();
                                    }
                                    lastAction = 1;
                                }
                            } else {
                                if (lastAction != -1) {
                                    if (lastAction != 0) {
                                        analyticsService.eventScreenHomeRaceZoomOut();
                                    }
                                    lastAction = -1;
                                }
                            }
                            lastZoom = mMap.getCameraPosition().zoom;
                        } else {
                            lastAction = 0;
                        }
                    };

                    @Override
                    public void onCameraMove() {
                        // Each move pushes the check back by 1000 ms, so it runs once the camera
                        // has been still for a second.
                        handler.removeCallbacks(onEndMoving);
                        handler.postDelayed(onEndMoving, 1000);
                    }
                });
                mapFailed.setVisibility(View.GONE);
            } else {
                mapFailed.setVisibility(View.VISIBLE);
            }
        }
        // Runs on both paths, so the placeholder is hidden even when the map failed or the
        // activity is finishing.
        placeholderMap.setVisibility(View.GONE);
        getRace = false;
        handler.removeCallbacks(onLoadedMap);
        handler.postDelayed(onLoadedMap, 500);
    }

    /**
     * Maps split names to splits for the current event. With duplicate names the later split wins;
     * without a valid race the map stays empty, so lookups return null.
     */
    private void setSplitHashMap() {
        splitsHashMap = new HashMap<>();
        if (mRace != null && mRace.hasValidData()) {
            // Indexing by posEvent assumes it is a valid event index for mRace.
            int end = mRace.getDataRace().getEvents().get(posEvent).getSplits().size();
            List<Split> splits = mRace.getDataRace().getEvents().get(posEvent).getSplits();
            for (int i = 0; i < end; i++) {
                splitsHashMap.put(splits.get(i).getName(), splits.get(i));
            }
        }
    }

    /**
     * Opens the split detail sliding in from the bottom and logs the split analytics event.
     */
    private void navigateToSplit(String raceId, String eventId, String splitId) {
        ActivitySplitDetail_.intent(this).race(raceId).event(eventId).splitId(splitId).start().withAnimation(R.anim.vl_enter_bottom, 0);
        analyticsService.eventScreenHomeRaceSplit();
    }

    /**
     * Started for a result so that, on return, onRequestAthleteDetail re-flattens followed
     * athletes to the current event.
     */
    private void navigateToAthlete(String dorsal) {
        ActivityAthleteDetail_.intent(this).userId(dorsal).startForResult(REQUEST_CODE_ATHLETE_DETAIL);
        analyticsService.eventScreenHomeRaceAthlete();
    }

    /**
     * Marker titles hold either a split name or an athlete id. Split lookup comes first, then the
     * followed ids; offline, the no-connection banner is shown unless it is already up.
     */
    private void markerClicked(Marker marker) {
        if (isConnectedToInternet) {
            // splitsHashMap is built in setMapAux before this listener is registered, so it is
            // non-null by the first click.
            Split split = splitsHashMap.get(marker.getTitle());
            if (split != null) {
                navigateToSplit(GlobalVariables.race, GlobalVariables.event, split.getName());
            } else if (followingAthletesIds.contains(marker.getTitle())) {
                navigateToAthlete(marker.getTitle());
            }
        } else {
            if (!isShowingConnectionNotification) {
                showNoConnectionNotification();
            }
        }
    }

    /**
     * Draws immediately when a valid race is loaded; otherwise it fetches the race, updates the
     * map service and draws on the UI thread. On failure it only dismisses the loader.
     */
    private void getPoints() {
        if (mRace != null && mRace.hasValidData()) {
            setCameraMapAndPoints();
        } else
            raceService.get(GlobalVariables.race, new DefaultCallback<Race>() {
                @Override
                public void onSuccess(final Race entity) {
                    mRace = entity;
                    mapService.setRace(mRace, posEvent);
                    runOnUiThread(() -> setCameraMapAndPoints());
                }

                @Override
                public void onFailure(String message, int code) {
                    runOnUiThread(() -> {
                        if (dialogLoader != null) {
                            dialogLoader.dismiss();
                        }
                    });
                }
            });
    }

    /**
     * Loads the splash image behind the empty-map state. Any exception, including a null
     * appAssets, is printed and the background is left unchanged.
     */
    public void setupMapEmptyBackground() {
        try {
            String url = GlobalVariables.appAssets.getSplash();
            if (imageMapEmpty != null && !StringUtils.isEmpty(url)) {
                Glide.with(imageMapEmpty).load(url).into(imageMapEmpty);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the whole map, including athlete markers, and draws every route, the split markers
     * and the camera bounds. It re-adds athletes when a following list exists. Drawing needs the
     * first route to have points; otherwise the empty state shows. Exceptions are logged and the
     * loader is still dismissed.
     */
    private void setCameraMapAndPoints() {
        try {
            if (mMap != null) {
                // clear removes every overlay, so drawing repeatedly does not stack duplicate
                // routes or markers.
                mMap.clear();
                List<MapRouteInfo> list = mapService.getRaceMapRoute();
                List<MarkerSplitInfo> listSplits = mapService.getMarkersSplitInfo();
                // Only the first route is checked for points; later routes are drawn as they are.
                if (list != null && list.size() != 0 && list.get(0).points != null && list.get(0).points.size() != 0) {
                    mapEmpty.setVisibility(View.GONE);
                    //Map path
                    for (int i = 0; i < list.size(); i++) {
                        setRaceMapRoute(list.get(i), mMap, list.get(i).color, this);
                    }
                    //Split Markers
                    setRaceMapRouteSplits(mMap, listSplits, GlobalVariables.appAssets.getPrimaryColor());
                    centerMapCamera();
                    if (followingAthletesArray != null) {
                        setAthletesInMap(mMap, this);
                    }
                } else {
                    mapEmpty.setVisibility(View.VISIBLE);
                    setupMapEmptyBackground();
                }
            }
        } catch (Exception ex) {
            Log.e(ActivityMap.class.toString(), ex.getMessage());
        }
        // Outside the try, so the loader closes even if drawing threw.
        dialogLoader.dismiss();
    }

    /**
     * Retries centring once after 500 ms if the first attempt throws.
     */
    private void centerMapCamera() {
        LatLngBounds latLngBounds = mapService.getLatLngBounds();
        try {
            centerCamera(latLngBounds);
        } catch (Exception ex) {
            handler.postDelayed(() -> {
                centerCamera(latLngBounds);
            }, 500);
        }
    }

    /**
     * newLatLngBounds with only a padding throws if the map view has not been laid out yet. The
     * fallback passes explicit screen dimensions with 12% of the width as padding: for a 1080 px
     * wide screen that is (int) 129.6 = 129 px.
     */
    protected void centerCamera(LatLngBounds latLngBounds) {
        try {
            mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 250));
        } catch (Exception ex) {
            try {
                // Screen size stands in for the map size the first overload could not read.
                int width = getResources().getDisplayMetrics().widthPixels;
                int height = getResources().getDisplayMetrics().heightPixels;
                int padding = (int) (width * 0.12);
                mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, width, height, padding));
            } catch (Exception ex2) {
                try {
                    ex2.printStackTrace();
                } catch (Exception ex3) {
                    ex3.printStackTrace();
                }
            }
        }
    }

    /**
     * Decides whether the small live player shows. The player is kept when the race is not loaded
     * or has visible videos and has not ended; videoPos is moved to the first visible video when
     * out of range or hidden. The player fragment is created once and later only notified of race
     * updates.
     */
    void setLivePlayer() {
        if (this.isDestroyed()) {
            return;
        }
        boolean hasVideo = false;
        // A null or invalid race also enters the branch; the try below then throws and videoPos
        // keeps its stored value.
        if (mRace == null || !mRace.hasValidData() || (mRace.getDataRace().getVideos() != null && mRace.getDataRace().getVideos().size() > 0 && !mRace.getDataRace().hasEnded(posEvent))) {
            try {
                // Out-of-range or invisible positions are replaced; a negative result from
                // getPosFirstVideoVisible means no video is visible.
                if (videoPos >= mRace.getDataRace().getVideos().size() || !mRace.getDataRace().getVideos().get(videoPos).getVisible()) {
                    videoPos = mRace.getDataRace().getPosFirstVideoVisible();
                }
            } catch (Exception ex) {
                if (mRace != null && mRace.getDataRace() != null) {
                    videoPos = mRace.getDataRace().getPosFirstVideoVisible();
                }
            }
            // Any non-negative position counts as a playable video.
            if (videoPos >= 0) {
                hasVideo = true;
            }
        }
        if (!hasVideo) {
            cardviewFragmentPlayer.setVisibility(View.GONE);
        } else {
            // commitAllowingStateLoss lets this run from onResume and async paths without throwing
            // after the state has been saved.
            if (fragmentSmallLivePlayer == null) {
                fragmentSmallLivePlayer = new FragmentSmallLivePlayer_();
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment_player, fragmentSmallLivePlayer);
                transaction.commitAllowingStateLoss();
            } else {
                fragmentSmallLivePlayer.notifyUpdateRace();
            }
            cardviewFragmentPlayer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the elevation graph only on the live tab and while not destroyed, replacing any
     * previous graph fragment.
     */
    private void setGraph() {
        if (isDestroyed() || currentFragment != fragmentPositionLiveMap) {
            return;
        }
        // A new fragment each time, so it reads the current race and event when created.
        fragmentGraph = new FragmentGraphElevation_();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.graph_fragment, fragmentGraph);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Opens the event switcher for a result, sliding it in from the bottom; offline it shows the
     * no-connection banner.
     */
    @Click
    void raceClicked() {
        if (isConnectedToInternet) {
            analyticsService.eventList();
            ActivitySwitchEvent_.intent(this).raceId(GlobalVariables.race).startForResult(REQUEST_SWITCH_EVENT);
            overridePendingTransition(R.anim.vl_enter_bottom, android.R.anim.fade_out);
        } else {
            if (!isShowingConnectionNotification) {
                showNoConnectionNotification();
            }
        }
    }

    /**
     * Drops cached athlete data and re-flattens followed athletes to the current event, since the
     * detail screen may have changed the event globals.
     */
    @OnActivityResult(REQUEST_CODE_ATHLETE_DETAIL)
    protected void onRequestAthleteDetail() {
        fixAthleteEvent();
    }

    /**
     * After a successful login this instance finishes and a fresh one starts, so every tab reloads
     * with the logged-in user.
     */
    @OnActivityResult(REQUEST_CODE_LOGIN)
    protected void onRequestCodeLogin(int resultCode) {
        if (resultCode == RESULT_OK) {
            finish();
            ActivityMap_.intent(this).start();
        }
    }

    /**
     * A cancel with the changeRace flag leaves this screen and returns the race slug. Any other
     * result carrying the changeEvent flag reloads only when the position actually changed; a
     * missing changePos keeps the current posEvent, which counts as no change.
     */
    @OnActivityResult(REQUEST_SWITCH_EVENT)
    protected void onRequestSwitchEvent(int resultCode, Intent intentResult) {
        // A zero value for changeRace means the user cancelled without choosing another race.
        if (resultCode == RESULT_CANCELED && intentResult != null) {
            if (intentResult.getExtras() != null && intentResult.getExtras().getInt("activitySwitchEvent:changeRace", 0) != 0) {
                finishOnDemand();
            }
        } else if (intentResult != null && intentResult.getExtras() != null && intentResult.getExtras().getInt("activitySwitchEvent:changeEvent", 0) != 0) {
            // Defaults to the current posEvent, so a result without changePos does nothing.
            int newPosEvent = intentResult.getIntExtra("activitySwitchEvent:changePos", posEvent), oldPosEvent = posEvent;
            if (oldPosEvent != newPosEvent) {
                loadEvent(newPosEvent);
                setupTrophies();
            }
        }
    }

    /**
     * Switches to event index newPosEvent: it updates the globals, analytics and map service,
     * redraws through setMapAux and then forces a full live reload. The index must be valid for
     * mRace when a race is loaded.
     */
    private void loadEvent(int newPosEvent) {
        if (mRace != null && mRace.getDataRace() != null) {
            GlobalVariables.event = mRace.getDataRace().getEvents().get(newPosEvent).getName();
        }
        // posEvent is set even without a race, which keeps the index used by later loads.
        GlobalVariables.posEvent = newPosEvent;
        this.setupAnalytics();
        mapService.setRace(mRace, newPosEvent);
        this.setMapAux();
        typeEventChanged = true;
        analyticsService.eventGeneralChangeEvent(GlobalVariables.event);
        // Both flags make tabLiveClicked rebuild the live tab and call getRace(true), even though
        // the live tab is already selected.
        runOnUiThread(() -> {
            countDown.reset();
            getRace = true;
            this.tabLiveClicked();
        });
    }

    @Click
    void uploadPhotoClicked() {
        if (isConnectedToInternet) {
            onUploadPhotoClicked();
        } else {
            if (!isShowingConnectionNotification) {
                showNoConnectionNotification();
            }
        }
    }

    @Click
    void graphFragmentClicked() {
        if (isConnectedToInternet) {
            startActivity(new Intent(this, ActivityInfoRace_.class));
        } else {
            if (!isShowingConnectionNotification) {
                showNoConnectionNotification();
            }
        }
    }

    /**
     * The banner, trophy, following and results tabs share one pattern. A tap on the already
     * selected tab does nothing unless the event changed; otherwise the player, graph and right
     * menu are hidden and the fragment swapped. Taps during the 400 ms lock are ignored but still
     * clear typeEventChanged.
     */
    @Click
    protected void tabBannerClicked() {
        if (isConnectedToInternet) {
            // typeEventChanged lets a switch on an event change rebuild the tab that is already
            // open.
            if (currentFragment == fragmentPositionBanner && !typeEventChanged) {
                return;
            }
            typeEventChanged = false;
            // Everything below, including setting currentFragment, runs only when no other switch
            // is in progress.
            if (!isChangingFragment) {
                isChangingFragment = true;
                fragmentBanner = new FragmentBanner_();
                showCountDown();
                hidePlayerAndGraph();
                hideRightMenu();
                setTabPosition(fragmentPositionBanner);
                mapEmpty.setVisibility(View.GONE);
                mapFailed.setVisibility(View.GONE);
                buttonShareGps.setVisibility(View.GONE);
                changeFragment(fragmentBanner);
                currentFragment = fragmentPositionBanner;
                closeRightMenu();
                handler.postDelayed(() -> isChangingFragment = false, 400);
            }
            handler.postDelayed(() -> isChangingFragment = false, 400);
        } else {
            if (!isShowingConnectionNotification) {
                showNoConnectionNotification();
            }
        }
    }

    /**
     * Same flow as the banner tab, with a fresh trophies fragment; the tab is only visible when
     * setupTrophies found trophies.
     */
    @Click
    protected void tabTrophyClicked() {
        if (isConnectedToInternet) {
            if (currentFragment == fragmentPositionTrophies && !typeEventChanged) {
                return;
            }
            typeEventChanged = false;
            if (!isChangingFragment) {
                isChangingFragment = true;
                fragmentTrophies = new FragmentTrophies_();
                showCountDown();
                hidePlayerAndGraph();
                hideRightMenu();
                setTabPosition(fragmentPositionTrophies);
                mapEmpty.setVisibility(View.GONE);
                mapFailed.setVisibility(View.GONE);
                buttonShareGps.setVisibility(View.GONE);
                changeFragment(fragmentTrophies);
                currentFragment = fragmentPositionTrophies;
                closeRightMenu();
                handler.postDelayed(() -> isChangingFragment = false, 400);
            }
            handler.postDelayed(() -> isChangingFragment = false, 400);
        } else {
            if (!isShowingConnectionNotification) {
                showNoConnectionNotification();
            }
        }
    }

    /**
     * Same flow, showing the followed athletes fragment.
     */
    @Click
    protected void tabFavClicked() {
        if (isConnectedToInternet) {
            if (currentFragment == fragmentPositionFollowing && !typeEventChanged) {
                return;
            }
            typeEventChanged = false;
            if (!isChangingFragment) {
                isChangingFragment = true;
                fragmentFollowing = new FragmentFollowing_();
                showCountDown();
                hidePlayerAndGraph();
                hideRightMenu();
                setTabPosition(fragmentPositionFollowing);
                mapEmpty.setVisibility(View.GONE);
                mapFailed.setVisibility(View.GONE);
                buttonShareGps.setVisibility(View.GONE);
                changeFragment(fragmentFollowing);
                currentFragment = fragmentPositionFollowing;
                closeRightMenu();
                handler.postDelayed(() -> isChangingFragment = false, 400);
            }
            handler.postDelayed(() -> isChangingFragment = false, 400);
        } else {
            if (!isShowingConnectionNotification) {
                showNoConnectionNotification();
            }
        }
    }

    /**
     * Same flow, showing the results fragment; the countdown is shown before the lock is taken.
     */
    @Click
    protected void tabResultsClicked() {
        if (isConnectedToInternet) {
            // The results screen view is logged on every tap, even when the tap leads to no
            // switch.
            analyticsService.screenLiveResults(this);
            if (currentFragment == fragmentPositionResults && !typeEventChanged) {
                return;
            }
            typeEventChanged = false;
            if (!isChangingFragment) {
                showCountDown();
                isChangingFragment = true;
                fragmentResults = new FragmentResultsExt_();
                hidePlayerAndGraph();
                hideRightMenu();
                setTabPosition(fragmentPositionResults);
                buttonShareGps.setVisibility(View.GONE);
                mapEmpty.setVisibility(View.GONE);
                mapFailed.setVisibility(View.GONE);
                changeFragment(fragmentResults);
                currentFragment = fragmentPositionResults;
                closeRightMenu();
                handler.postDelayed(() -> isChangingFragment = false, 400);
            }
            handler.postDelayed(() -> isChangingFragment = false, 400);
        } else {
            if (!isShowingConnectionNotification) {
                showNoConnectionNotification();
            }
        }
    }

    /**
     * Replaces the central container. commit is not state-loss tolerant, so committing after the
     * state is saved throws; the exception is printed and the swap is dropped.
     */
    private void changeFragment(final Fragment fragmentToChange) {
        try {
            if (isDestroyed()) {
                return;
            }
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment, fragmentToChange);
            // commit is asynchronous: the fragment is attached on a later main-thread pass, not by
            // the time this returns.
            transaction.commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Colours exactly one tab as active and the other five as inactive; an unknown position leaves
     * the colours unchanged.
     */
    private void setTabPosition(int position) {
        switch (position) {
            case fragmentPositionLiveMap:
                enableLiveButtonColor();
                disableResultsButtonColor();
                disableFollowingButtonColor();
                disableProfileButtonColor();
                disableTrophyButtonColor();
                disableBannerButtonColor();
                break;
            case fragmentPositionResults:
                disableLiveButtonColor();
                enableResultsButtonColor();
                disableFollowingButtonColor();
                disableProfileButtonColor();
                disableTrophyButtonColor();
                disableBannerButtonColor();
                break;
            case fragmentPositionProfile:
                disableLiveButtonColor();
                disableResultsButtonColor();
                disableFollowingButtonColor();
                enableProfileButtonColor();
                disableTrophyButtonColor();
                disableBannerButtonColor();
                break;
            case fragmentPositionFollowing:
                disableLiveButtonColor();
                disableResultsButtonColor();
                enableFollowingButtonColor();
                disableProfileButtonColor();
                disableTrophyButtonColor();
                disableBannerButtonColor();
                break;
            case fragmentPositionTrophies:
                disableLiveButtonColor();
                disableResultsButtonColor();
                disableFollowingButtonColor();
                disableProfileButtonColor();
                enableTrophyButtonColor();
                disableBannerButtonColor();
                break;
            case fragmentPositionBanner:
                disableLiveButtonColor();
                disableResultsButtonColor();
                disableFollowingButtonColor();
                disableProfileButtonColor();
                disableTrophyButtonColor();
                enableBannerButtonColor();
                break;
        }
    }

    /**
     * Tab icons use a MULTIPLY filter: white leaves the icon's own colours, grannySmith tints it,
     * and the label takes the same colour.
     */
    private void enableBannerButtonColor() {
        int color = ContextCompat.getColor(this, android.R.color.white);
        bannerImage.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        banner_text.setTextColor(color);
    }

    private void disableBannerButtonColor() {
        int color = ContextCompat.getColor(this, R.color.grannySmith);
        bannerImage.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        banner_text.setTextColor(color);
    }

    private void enableTrophyButtonColor() {
        int color = ContextCompat.getColor(this, android.R.color.white);
        trophyImage.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        trophy_text.setTextColor(color);
    }

    private void disableTrophyButtonColor() {
        int color = ContextCompat.getColor(this, R.color.grannySmith);
        trophyImage.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        trophy_text.setTextColor(color);
    }

    private void enableLiveButtonColor() {
        int color = ContextCompat.getColor(this, android.R.color.white);
        live.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        live_text.setTextColor(color);
    }

    private void disableLiveButtonColor() {
        int color = ContextCompat.getColor(this, R.color.grannySmith);
        live.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        live_text.setTextColor(color);
    }

    private void enableResultsButtonColor() {
        int color = ContextCompat.getColor(this, android.R.color.white);
        results.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        results_text.setTextColor(color);
    }

    private void disableResultsButtonColor() {
        int color = ContextCompat.getColor(this, R.color.grannySmith);
        results.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        results_text.setTextColor(color);
    }

    private void enableFollowingButtonColor() {
        int color = ContextCompat.getColor(this, android.R.color.white);
        favoritesImage.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        fav_text.setTextColor(color);
        ViewCompat.setBackgroundTintList(favoritesCount, ContextCompat.getColorStateList(this, android.R.color.white));
    }

    private void disableFollowingButtonColor() {
        int color = ContextCompat.getColor(this, R.color.grannySmith);
        favoritesImage.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        fav_text.setTextColor(color);
        ViewCompat.setBackgroundTintList(favoritesCount, ContextCompat.getColorStateList(this, R.color.grannySmith));
    }

    /**
     * The profile tab shows a photo, so its state is shown by the border colour instead of a
     * colour filter.
     */
    private void enableProfileButtonColor() {
        int color = ContextCompat.getColor(this, R.color.white);
        profileImage.setBorderColor(color);
        profile_text.setTextColor(color);
    }

    private void disableProfileButtonColor() {
        profileImage.setBorderColor(ContextCompat.getColor(this, R.color.blue));
        profile_text.setTextColor(ContextCompat.getColor(this, R.color.grannySmith));
    }

    /**
     * Enters when coming from another tab outside the 400 ms lock, or whenever typeEventChanged
     * forces a rebuild. It shows a new cancelable loader and the live chrome, then either reloads
     * the race or reloads the following list and draws the map.
     */
    @Click
    protected void tabLiveClicked() {
        if (isConnectedToInternet) {
            // The lock only blocks ordinary switches; a forced rebuild goes through even during a
            // switch.
            if ((currentFragment != fragmentPositionLiveMap && !isChangingFragment) || typeEventChanged) {
                currentFragment = fragmentPositionLiveMap;
                placeholderMap.setVisibility(View.VISIBLE);
                if (!this.isFinishing()) {
                    // A new dialog replaces the field, so later dismiss calls close this one.
                    dialogLoader = CustomDialog.showDialogTransparent(new ProgressDialogSimple(this), this);
                    dialogLoader.setCancelable(true);
                }
                showCountDown();
                typeEventChanged = false;
                isChangingFragment = true;
                showPlayerAndGraph();
                showRightMenu();
                mapFailed.setVisibility(View.GONE);
                setTabPosition(fragmentPositionLiveMap);
                setupShareGPS(null);
                // getRace(true) also ends in setMap, through getFollowing or through the
                // getRaceOnly shortcut.
                if (getRace) {
                    getRace(true);
                } else
                    getFollowing(new DefaultCallback<SubscriptionResponse>() {
                        @Override
                        public void onSuccess(SubscriptionResponse entity) {
                            if (entity == null || entity.getData() == null) {
                                onFailure(null, 0);
                            } else {
                                setFollowingAthletesArray(entity.getData());
                                if (currentFragment == fragmentPositionLiveMap) {
                                    setMap();
                                }
                            }
                        }

                        @Override
                        public void onFailure(String message, int code) {
                            // Failures may arrive off the UI thread, so the dialog and map work
                            // are posted to it.
                            runOnUiThread(() -> {
                                if (dialogLoader != null) {
                                    dialogLoader.dismiss();
                                }
                                // The map is drawn without a following list.
                                if (currentFragment == fragmentPositionLiveMap) {
                                    setMap();
                                }
                            });
                        }
                    });
                handler.postDelayed(() -> isChangingFragment = false, 400);
            }
        } else {
            if (!isShowingConnectionNotification) {
                showNoConnectionNotification();
            }
        }
    }

    /**
     * Opens the athlete search. The finishActivity extra is read by that screen; offline, the
     * banner is shown instead.
     */
    @Click
    void searchLayoutClicked() {
        // The search analytics event is sent before the connectivity check, so offline taps are
        // counted too.
        analyticsService.eventBuscarSearch();
        if (isConnectedToInternet) {
            Intent intent = new Intent(this, ActivitySearchAndFollowAthletes_.class);
            intent.putExtra("finishActivity", true);
            startActivity(intent);
        } else {
            if (!isShowingConnectionNotification) {
                showNoConnectionNotification();
            }
        }
    }

    /**
     * Shows the logged user's photo and reports their email to analytics, or shows the default
     * avatar and reports an empty id.
     */
    public void setProfileImage() {
        appUserService.loggedUser(new UnifiedDefaultCallback<User>() {
            @Override
            public void onResult(boolean success, User loggedUser, String errorMessage, int errorCode) {
                analyticsService.sportmaniacsLogged(success && loggedUser != null);
                if (success && loggedUser != null) {
                    // Glide loads the photo asynchronously into profileImage; the views are
                    // swapped right away.
                    Glide.with(ActivityMap.this).load(loggedUser.getUserPhoto().getSm()).into(profileImage);
                    profileImageDefault.setVisibility(View.GONE);
                    profileImage.setVisibility(View.VISIBLE);
                    analyticsService.sportmaniacsId(loggedUser.getEmail());
                } else {
                    profileImage.setVisibility(View.INVISIBLE);
                    profileImageDefault.setVisibility(View.VISIBLE);
                    analyticsService.sportmaniacsId("");
                }
            }
        });
    }

    @Click(R.id.real_time_gps)
    protected void buttonShareGpsClicked() {
        goToShareGps();
    }

    /**
     * Checks whether the profile action is gated for this race. No binding opens the profile; a
     * binding starts the gate for a result handled by onRequestActionBindingProfile.
     */
    @Click
    protected void tabProfileClicked() {
        appService.havePermission(GlobalVariables.race, getString(R.string.display_language), "profile", new UnifiedDefaultCallback<CVActionBinding>() {
            @Override
            public void onResult(boolean success, CVActionBinding result, String error, int errorCode) {
                // The permission callback may arrive off the UI thread, and both branches touch
                // views or start activities.
                runOnUiThread(() -> {
                    if (result == null) {
                        tabProfileClickedAux();
                    } else {
                        ActivityActionBinding_.intent(ActivityMap.this)
                                .actionBinding(result)
                                .raceSlug(GlobalVariables.race)
                                .token(analyticsService.getToken())
                                .actionTarget("profile")
                                .startForResult(REQUEST_CODE_ACTION_BINDING_PROFILE);
                    }
                });
            }
        });
    }

    /**
     * Only RESULT_OK continues to the profile; otherwise the current tab stays.
     */
    @OnActivityResult(REQUEST_CODE_ACTION_BINDING_PROFILE)
    protected void onRequestActionBindingProfile(int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            tabProfileClickedAux();
        }
    }

    /**
     * A logged-in user gets the profile fragment with the hashtag as an argument. Without a user
     * the login screen starts for a result, and onRequestCodeLogin restarts the activity after
     * success.
     */
    private void tabProfileClickedAux() {
        if (isConnectedToInternet) {
            analyticsService.screenLiveProfile(this);
            appUserService.loggedUser(new UnifiedDefaultCallback<User>() {
                @Override
                public void onResult(boolean success, User loggedUser, String errorMessage, int errorCode) {
                    if (success && loggedUser != null) {
                        // Unlike the other tabs, the profile does nothing on a repeated tap even
                        // after an event change.
                        if (currentFragment != fragmentPositionProfile && !isChangingFragment) {
                            isChangingFragment = true;
                            currentFragment = fragmentPositionProfile;
                            hidePlayerAndGraph();
                            // Only the profile tab hides the countdown; the other tabs show it.
                            hideCountDown();
                            closeRightMenu();
                            hideRightMenu();
                            FragmentProfile profile = new FragmentProfile_();
                            Bundle bundle = new Bundle();
                            bundle.putString("hashtag", hashtag);
                            profile.setArguments(bundle);
                            changeFragment(profile);
                            setTabPosition(fragmentPositionProfile);
                            mapEmpty.setVisibility(View.GONE);
                            mapFailed.setVisibility(View.GONE);
                            buttonShareGps.setVisibility(View.GONE);
                            handler.postDelayed(() -> isChangingFragment = false, 400);
                        }
                    } else {
                        analyticsService.screenIdentify(ActivityMap.this);
                        ActivityLogin_.intent(ActivityMap.this).token(analyticsService.getToken()).startForResult(REQUEST_CODE_LOGIN);
                    }
                }
            });
        } else {
            if (!isShowingConnectionNotification) {
                showNoConnectionNotification();
            }
        }
    }

    /**
     * Removes a fragment if one is given; any Throwable from the commit is printed so teardown
     * goes on.
     */
    private void removeFragment(Fragment fragment) {
        if (fragment != null) {
            try {
                getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Leaving the live map stops the marker timer and removes the graph, so nothing updates an
     * off-screen map. The player is muted unless the user paused it.
     */
    private void hidePlayerAndGraph() {
        videoShowed = false;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        removeFragment(fragmentGraph);
        horizontalScrollview.setVisibility(View.GONE);
        // A paused player is already silent, so only a playing one is muted.
        if (!videoPaused && fragmentSmallLivePlayer != null) {
            fragmentSmallLivePlayer.mute();
        }
    }

    /**
     * Restores the live chrome only on the live tab: the graph is recreated, and the player is
     * created if missing or unmuted if it exists and was not paused.
     */
    private void showPlayerAndGraph() {
        if (currentFragment != fragmentPositionLiveMap) {
            return;
        }
        try {
            videoShowed = true;
            setGraph();
            horizontalScrollview.setVisibility(View.VISIBLE);
            // onPause may have removed the player, in which case setLivePlayer recreates it.
            if (fragmentSmallLivePlayer == null) {
                setLivePlayer();
            } else if (!videoPaused) {
                fragmentSmallLivePlayer.unMute();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void hideRightMenu() {
        rightMenuButtons.setVisibility(View.GONE);
    }

    /**
     * The right menu is only ever visible on the live tab.
     */
    private void showRightMenu() {
        if (currentFragment == fragmentPositionLiveMap) {
            rightMenuButtons.setVisibility(View.VISIBLE);
        } else {
            rightMenuButtons.setVisibility(View.GONE);
        }
    }

    /**
     * On the live tab, a hidden right menu (a side panel is open) closes that panel, while a
     * visible menu leaves the screen. On any other tab, back returns to the live map.
     */
    @Override
    public void onBackPressed() {
        if (currentFragment == fragmentPositionLiveMap) {
            // The openXList overrides hide the right menu, so its visibility tells whether a panel
            // is open.
            if (rightMenuButtons.getVisibility() != View.VISIBLE) {
                closeRightMenu();
            } else {
                finishOnDemand();
            }
        } else {
            tabLiveClicked();
        }
    }

    /**
     * Drops race and athlete caches so the next visit reloads, then returns the race slug with
     * RESULT_OK and finishes.
     */
    private void finishOnDemand() {
        raceService.invalidateAnyCache();
        athleteService.invalidateAnyCache();
        Intent data = new Intent();
        data.putExtra(EXTRA_RACE_SLUG, GlobalVariables.race);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Resubscribes to the race channel on every resume, pairing with the unsubscribe in onPause.
     * Later resumes refresh the following list and the player; the event reloads after a long
     * pause.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isShowed = true;
        // Subscribed even when offline, so updates can flow once the connection returns.
        socketService.subscribeRace(GlobalVariables.race, onSocketSubscriptionRace);
        if (isConnectedToInternet) {
            // Only after the first resume and once a following list exists; the first load comes
            // from getRace.
            if (followingAthletesArray != null && secondTime) {
                getFollowing(new DefaultCallback<SubscriptionResponse>() {
                    @Override
                    public void onSuccess(final SubscriptionResponse entity) {
                        runOnUiThread(() -> {
                            try {
                                setFollowingAthletesArray(entity.getData());
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        });
                    }

                    @Override
                    public void onFailure(String message, int code) {
                    }
                });
            }
            setProfileImage();
            // onPause removes a playing player and nulls the field, so the null branch recreates
            // it here.
            if (currentFragment == fragmentPositionLiveMap) {
                if (fragmentSmallLivePlayer != null) {
                    if (!fragmentSmallLivePlayer.isPaused() && secondTime) {
                        setLivePlayer();
                    }
                } else {
                    setLivePlayer();
                }
            }
            // 15 * 60 * 1000 = 900000 ms. A pause of 16 minutes (960000 ms) reloads the current
            // event, while 10 minutes (600000 ms) keeps what is shown.
            if (commingFromPause && System.currentTimeMillis() - wentToPause > 15 * 60 * 1000) {
                loadEvent(posEvent);
            }
        } else {
            if (!isShowingConnectionNotification) {
                showNoConnectionNotification();
            }
        }
        secondTime = true;
    }

    /**
     * Invalidates each followed athlete's cache entry and re-flattens them to
     * GlobalVariables.event, so the next read uses that event's data.
     */
    private void fixAthleteEvent() {
        if (followingAthletesArray != null) {
            for (DataAthlete dataAthlete : followingAthletesArray) {
                athleteService.invalidateAthleteCache(GlobalVariables.race, dataAthlete.getId());
                dataAthlete.flattenEvent(GlobalVariables.event);
            }
        }
    }

    /**
     * Replaces all athlete markers. When the event shows markers, each followed athlete is
     * subscribed and, if in the current event, gets a marker drawn from an avatar bitmap and
     * placed by distance. The repositioning timer then restarts at a 5000 ms period with no
     * initial delay.
     */
    private void setAthletesInMap(final GoogleMap mMap, final Context context) {
        // Old markers are removed before the list reference is replaced, otherwise they would stay
        // on the map untracked.
        removeMarkers();
        markers = new ArrayList<>();
        // Boolean.TRUE.equals treats a null showMarkers as false, so a missing flag hides every
        // athlete marker.
        if (mRace != null && mRace.hasValidData() && Boolean.TRUE.equals(mRace.getDataRace().getEvents().get(posEvent).getShowMarkers())) {
            if (followingAthletesArray != null) {
                for (final DataAthlete dataAthlete : followingAthletesArray) {
                    if (dataAthlete != null) {
                        try {
                            // Subscription happens before the event filter, so athletes in other
                            // events still receive socket updates.
                            subscribeAthlete(dataAthlete);
                            dataAthlete.flattenEvent(GlobalVariables.event);
                            // Only athletes whose flattened event matches the current one get a
                            // marker.
                            if (GlobalVariables.event.equals(dataAthlete.getEvent())) {
                                getAthleteMarkerFromView(context, dataAthlete, new DefaultCallback<Bitmap>() {
                                    @Override
                                    public void onSuccess(Bitmap entity) {
                                        createMarkerOptionsAthlete(dataAthlete, entity, new DefaultCallback<MarkerOptions>() {
                                            @Override
                                            public void onSuccess(final MarkerOptions marker) {
                                                if (marker != null) {
                                                    // The marker is added on the UI thread, since the
                                                    // distance callback may arrive off it and map
                                                    // objects must be changed on the main thread.
                                                    runOnUiThread(() -> {
                                                        Marker m = mMap.addMarker(marker);
                                                        markers.add(m);
                                                    });
                                                }
                                            }

                                            @Override
                                            public void onFailure(String message, int code) {
                                            }
                                        });

                                    }

                                    @Override
                                    public void onFailure(String message, int code) {
                                    }
                                });
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // A named Timer runs on its own thread, so each tick posts the marker update to the UI
        // thread and skips it once the activity is ending.
        timer = new Timer("ActivityMap::Timer");
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (!isDestroyed() && !isFinishing()) {
                    runOnUiThread(() -> {
                        changePositionAthleteMarkers();
                    });
                }
            }
        }, 0, 5000);
    }

    /**
     * Registers the athlete on the shared socket listener and asks the map service to track its
     * marker; unsubscribeAthletes undoes both.
     */
    private void subscribeAthlete(DataAthlete dataAthlete) {
        socketService.subscribeAthlete(GlobalVariables.race, String.valueOf(dataAthlete.getId()), onSocketSubscriptionAthletes);
        mapService.followMarker(dataAthlete.getId());
    }

    /**
     * Mirror of subscribeAthlete, called from onPause with the current following list; a null list
     * is ignored.
     */
    protected void unsubscribeAthletes(ArrayList<DataAthlete> athletes) {
        if (athletes != null) {
            for (DataAthlete athlete : athletes) {
                socketService.unsubscribeAthlete(GlobalVariables.race, String.valueOf(athlete.getId()), onSocketSubscriptionAthletes);
                mapService.unfollowMarker(athlete.getId());
            }
        }
    }

    /**
     * Refreshes one athlete after a socket update. The cache is dropped so the fetch returns fresh
     * data, every followed entry with the same dorsal is replaced, and markers are repositioned on
     * the UI thread. Exceptions, such as a null following list, are printed.
     */
    private void getAthleteAndUpdatePosition(final String athleteId) {
        // The whole athlete cache is dropped, not just this athlete's entry.
        athleteService.invalidateAnyCache();
        athleteService.getAthlete(GlobalVariables.race, athleteId, new DefaultCallback<Athlete>() {
            @Override
            public void onSuccess(final Athlete entity) {
                try {
                    if (entity.getData() != null) {
                        entity.getData().flattenEvent(GlobalVariables.event);
                        for (int i = 0; i < followingAthletesArray.size(); i++) {
                            // Matching is by dorsal, although the update arrives by id.
                            if (followingAthletesArray.get(i).getDorsal().equals(entity.getData().getDorsal())) {
                                followingAthletesArray.set(i, entity.getData());
                            }
                        }
                        runOnUiThread(() -> changePositionAthleteMarkers());
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(String message, int code) {

            }
        });
    }

    private void changePositionAthleteMarker(final Marker marker, final DataAthlete athlete, final LatLng latLng) {
        updateMarkerPosition(marker, latLng);
    }

    /**
     * A null position fades the marker to alpha 0 instead of removing it, so it can come back when
     * a position is known again.
     */
    protected void updateMarkerPosition(Marker marker, LatLng latLng) {
        if (latLng != null) {
            marker.setPosition(latLng);
            marker.setAlpha(1);
        } else {
            marker.setAlpha(0);
        }
    }

    /**
     * Walks every followed athlete against every marker, matching marker titles to athlete ids.
     * Matching markers show only for running athletes in the current event and are moved to the
     * point at the athlete's current distance, or faded out when no distance is available.
     */
    private void changePositionAthleteMarkers() {
        if (mRace == null || mRace.getDataRace() == null)
            return;
        for (int i = 0; i < followingAthletesArray.size(); i++) {
            for (int j = 0; j < markers.size(); j++) {

                // Markers are titled with the athlete id, see createMarkerOptionsAthlete.
                if (markers.get(j).getTitle().equals(followingAthletesArray.get(i).getId()) && Boolean.TRUE.equals(mRace.getDataRace().getEvents().get(posEvent).getShowMarkers())) {
                    final DataAthlete athlete = followingAthletesArray.get(i);
                    if (GlobalVariables.event.equals(athlete.getEvent())) {
                        final Marker marker = markers.get(j);
                        // The event part repeats the check above, so only the status decides
                        // visibility here.
                        marker.setVisible("running".equals(athlete.getStatus()) && GlobalVariables.event.equals(athlete.getEvent()));
                        mapService.getCurrentDistanceOfAthleteFollowed(athlete.getId(), GlobalVariables.event, new DefaultCallback<Double>() {
                            @Override
                            public void onSuccess(Double distance) {
                                // A null distance becomes a null position, which
                                // updateMarkerPosition turns into a faded marker.
                                LatLng latLng = distance == null ? null : mapService.getPositionFromDistance(distance);
                                changePositionAthleteMarker(marker, athlete, latLng);
                            }

                            @Override
                            public void onFailure(String message, int code) {
                                changePositionAthleteMarker(marker, athlete, null);
                            }
                        });
                    }
                }
            }
        }
    }

    protected void removeMarkers() {
        if (markers != null) {
            for (Marker marker : markers) {
                marker.remove();
            }
        }
    }

    /**
     * Builds marker options titled with the athlete id, visible only for running athletes when
     * showMarker is true, or returns null when there is no position.
     */
    private MarkerOptions createMarkerOptionsAthlete(DataAthlete dataAthlete, Bitmap bitmap, LatLng latLng, boolean showMarker) {
        return latLng == null ? null :
                new MarkerOptions()
                        .position(latLng)
                        .title(String.valueOf(dataAthlete.getId()))
                        .visible("running".equals(dataAthlete.getStatus()) && showMarker)
                        .icon(BitmapDescriptorFactory.fromBitmap(bitmap));
    }

    /**
     * Computes a marker position from the athlete's current distance. It returns without calling
     * the callback when the event hides markers. A null distance places the marker at (0, 0)
     * hidden, and a failed lookup is treated as a distance of 0.0.
     */
    private void createMarkerOptionsAthlete(final DataAthlete dataAthlete, final Bitmap bitmap, final DefaultCallback<MarkerOptions> callback) {
        if (mRace == null || mRace.getDataRace() == null || !Boolean.TRUE.equals(mRace.getDataRace().getEvents().get(posEvent).getShowMarkers()))
            return;
        mapService.getCurrentDistanceOfAthleteFollowed(dataAthlete.getId(), GlobalVariables.event, new DefaultCallback<Double>() {
            @Override
            public void onSuccess(Double distance) {
                LatLng latLng = distance == null ? null : mapService.getPositionFromDistance(distance);
                // Passing latLng != null as showMarker hides any marker parked at (0, 0) until the
                // timer gives it a real position.
                callback.onSuccess(createMarkerOptionsAthlete(dataAthlete, bitmap, latLng == null ? new LatLng(0, 0) : latLng, latLng != null));
            }

            @Override
            public void onFailure(String message, int code) {
                // 0.0 is resolved through getPositionFromDistance like any other distance.
                onSuccess(0.0);
            }
        });
    }

    /**
     * Renders the avatar layout off-screen into a bitmap for use as a marker icon, and hands it to
     * the callback synchronously.
     */
    private void getAthleteMarkerFromView(final Context context, final DataAthlete dataAthlete, final DefaultCallback<Bitmap> callback) {
        // The map view is the parent only for layout parameters; attachToRoot is false, so nothing
        // is added to the map.
        View customMarkerView = LayoutInflater.from(this).inflate(R.layout.vl_marker_athlete, (ViewGroup) mMapFragment.getView(), false);
        AthleteAvatar markerImageView = customMarkerView.findViewById(R.id.image_athlete_avatar);
        markerImageView.setAthlete(dataAthlete);
        markerImageView.setVisibility(View.VISIBLE);
        // Passing UNSPECIFIED as both specs lets the view take its natural size. A zero measured
        // size would make Bitmap.createBitmap throw, which setAthletesInMap's catch absorbs for
        // that athlete.
        customMarkerView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        customMarkerView.layout(0, 0, customMarkerView.getMeasuredWidth(), customMarkerView.getMeasuredHeight());
        Bitmap returnedBitmap = Bitmap.createBitmap(customMarkerView.getMeasuredWidth(), customMarkerView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        customMarkerView.draw(canvas);
        callback.onSuccess(returnedBitmap);
    }

    @Click
    void blackNoConnectionClicked() {
    }

    @Click
    void closeNoConnectionClicked() {
        hideNoConnectionNotification();
    }

    /**
     * Fades in the no-connection panel and a dark overlay that stays at 0.8 alpha because
     * fillAfter is true; the flag stops callers from showing it twice.
     */
    @Override
    protected void showNoConnectionNotification() {
        noConnection.setVisibility(View.VISIBLE);
        SmartAnimation.with(AnimationType.FadeIn).duration(200).playOn(noConnection);
        blackNoConnection.setVisibility(View.VISIBLE);
        SmartAnimation.with(AnimationType.FadeIn).duration(200).playOn(noConnection);
        // The overlay runs its own alpha animation alongside the panel's 200 ms fade.
        AlphaAnimation fadeInAnimation = new AlphaAnimation(0.0f, 0.8f);
        fadeInAnimation.setDuration(200);
        fadeInAnimation.setFillAfter(true);
        blackNoConnection.startAnimation(fadeInAnimation);
        isShowingConnectionNotification = true;
    }

    /**
     * Fades both views out and sets them to GONE after 200 ms, matching the animation length so
     * the fade is not cut short.
     */
    @Override
    protected void hideNoConnectionNotification() {
        // The GONE change is posted to the handler, so onPause's removeCallbacksAndMessages can
        // cancel it.
        handler.postDelayed(() -> {
            noConnection.setVisibility(View.GONE);
            blackNoConnection.setVisibility(View.GONE);
        }, 200);
        SmartAnimation.with(AnimationType.FadeOut).duration(200).playOn(noConnection);
        AlphaAnimation fadeOutAnimation = new AlphaAnimation(0.4f, 0.0f);
        fadeOutAnimation.setDuration(200);
        fadeOutAnimation.setFillAfter(false);
        blackNoConnection.startAnimation(fadeOutAnimation);
        isShowingConnectionNotification = false;
    }

    /**
     * Clears the static foreground flag and the weak handle, so nothing reaches this instance
     * through ActivityMap.activity after destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityMap.isShowed = false;
        if (ActivityMap.activity != null) {
            ActivityMap.activity.clear();
            ActivityMap.activity = null;
        }
    }

    /**
     * Records the pause time for onResume's 15-minute check and tears down background work:
     * pending handler posts, race and athlete socket subscriptions, the graph and the marker
     * timer.
     */
    @Override
    protected void onPause() {
        super.onPause();
        ActivityMap.isShowed = false;
        commingFromPause = true;
        wentToPause = System.currentTimeMillis();
        // Drops every pending post, including onLoadedMap, the 5000 ms setMapAux fallback, delayed
        // socket reloads and the 400 ms lock releases.
        handler.removeCallbacksAndMessages(null);
        socketService.unsubscribeRace(GlobalVariables.race, onSocketSubscriptionRace);
        unsubscribeAthletes(followingAthletesArray);
        socketService.idleService();
        if (isConnectedToInternet) {
            // A playing player is removed and recreated on resume; a paused one is kept so its
            // position survives.
            if (fragmentSmallLivePlayer != null && (!fragmentSmallLivePlayer.isPaused())) {
                removeFragment(fragmentSmallLivePlayer);
                fragmentSmallLivePlayer = null;
            }
        }
        removeFragment(fragmentGraph);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * The transition starts only on a real visibility change, so repeated calls do not animate.
     */
    private void showCountDown() {
        if (countDown.getVisibility() != View.VISIBLE) {
            TransitionManager.beginDelayedTransition(countDown);
            countDown.setVisibility(View.VISIBLE);
        }
    }

    private void hideCountDown() {
        countDown.setVisibility(View.GONE);
    }

    /**
     * Each side panel hides the countdown and right menu while open. Closing restores the
     * countdown here, and the right menu through the panel listeners set in initButtons.
     */
    @Override
    protected void openTweetsList() {
        hideCountDown();
        hideRightMenu();
        super.openTweetsList();
    }

    /**
     * The countdown returns only after the base class has closed the list.
     */
    @Override
    protected void closeTweetsList() {
        super.closeTweetsList();
        showCountDown();
    }

    @Override
    protected void openPhotosList() {
        hideCountDown();
        hideRightMenu();
        super.openPhotosList();
    }

    @Override
    protected void closePhotosList() {
        super.closePhotosList();
        showCountDown();
    }

    @Override
    protected void openVideoRepList() {
        hideCountDown();
        hideRightMenu();
        super.openVideoRepList();
    }

    @Override
    protected void closeVideoRepList() {
        super.closeVideoRepList();
        showCountDown();
    }

    public int getFollowingNumber() {
        return followingNumber;
    }

    /**
     * Updates the badge: it is hidden for zero or fewer, shows the count up to 99 and caps at +99.
     * For example 7 shows 7 and 150 shows +99.
     */
    public void setFollowingNumber(int followingNumber) {
        this.followingNumber = followingNumber;
        if (favoritesCount != null) {
            if (followingNumber <= 0) {
                favoritesCount.setVisibility(View.GONE);
            } else {
                favoritesCount.setVisibility(View.VISIBLE);
                // The cap keeps the badge text at three characters at most.
                if (followingNumber > 99) {
                    favoritesCount.setText("+99");
                } else {
                    favoritesCount.setText(String.valueOf(followingNumber));
                }
            }
        }
    }

    /**
     * True when a race is loaded, the current event has not ended and allows athletes to share
     * their location. With checkPositions it also needs a positive athlete count: 0 or null fails,
     * 12 passes.
     */
    private boolean shareGPSEnabled(boolean checkPositions) {
        return mRace != null &&
                (!checkPositions || (mRace.getDataRace().getAthletes() != null && mRace.getDataRace().getAthletes() > 0)) &&
                !mRace.getDataRace().hasEnded(posEvent) &&
                Boolean.TRUE.equals(mRace.getDataRace().getEvents().get(posEvent).getAthleteSharingLocation());
    }

    /**
     * Asks the user once per race whether they are running, only when location sharing is allowed,
     * and sends the sharing state to analytics either way.
     */
    private void askForRunner() {
        if (shareGPSEnabled(false)) {
            analyticsService.liveShareGps(true);
            if (mRace != null && mRace.getDataRace() != null) {
                appUserService.shouldAskForAthlete(mRace.getDataRace().getName(), new DefaultCallback<Boolean>() {
                    @Override
                    public void onSuccess(Boolean entity) {
                        if (entity == null || !entity) {
                            showAskForRunner();
                        }
                    }

                    @Override
                    public void onFailure(String message, int code) {
                    }
                });
            }
        } else {
            analyticsService.liveShareGps(false);
        }
    }

    /**
     * Shows a non-cancelable yes or no dialog and records the answer for the race. Yes opens GPS
     * sharing when the race has athletes, otherwise the looking-forward dialog; no only records
     * the answer.
     */
    protected void showAskForRunner() {
        if (!this.isFinishing()) {
            AlertDialog.Builder builderAskForRunner = new AlertDialog.Builder(this);
            View viewAskForRunner = LayoutInflater.from(this).inflate(R.layout.vl_alertdialog_ask_for_runner, this.countDown, false);
            viewAskForRunner.findViewById(R.id.asking_for_runner_button_yes).setOnClickListener((View v) -> {
                appUserService.askedForAthlete(mRace.getDataRace().getName(), true, new EmptyDefaultCallback<>());
                if (alertDialogAskForRunner != null) {
                    alertDialogAskForRunner.dismiss();
                }
                // With registered athletes, sharing can start at once; without them the user is
                // told to wait.
                if (mRace.hasValidData() && mRace.getDataRace().getAthletes() != null && mRace.getDataRace().getAthletes() > 0) {
                    setupShareGPS(null);
                    ActivityMap.this.buttonShareGpsClicked();
                } else {
                    ActivityMap.this.askingForRunnerButtonYesClicked();
                }
            });
            viewAskForRunner.findViewById(R.id.asking_for_runner_button_no).setOnClickListener((View v) -> {
                if (alertDialogAskForRunner != null) {
                    alertDialogAskForRunner.dismiss();
                }
                appUserService.askedForAthlete(mRace.getDataRace().getName(), false, new EmptyDefaultCallback<>());
            });
            builderAskForRunner.setCancelable(false);
            builderAskForRunner.setView(viewAskForRunner);
            alertDialogAskForRunner = builderAskForRunner.show();
        }
    }

    /**
     * Replaces the question dialog with a non-cancelable looking-forward dialog; its button closes
     * it and rechecks the share-GPS button.
     */
    protected void askingForRunnerButtonYesClicked() {
        if (alertDialogAskForRunner != null) {
            alertDialogAskForRunner.dismiss();
            alertDialogAskForRunner = null;
        }
        AlertDialog.Builder builderAskForRunner = new AlertDialog.Builder(this);
        View viewAskForRunner = LayoutInflater.from(this).inflate(R.layout.vl_alertdialog_looking_forward_for_runner, this.countDown, false);
        viewAskForRunner.findViewById(R.id.asking_for_runner_button_yes).setOnClickListener((View v) -> {
            if (alertDialogAskForRunnerSeeYou != null) {
                alertDialogAskForRunnerSeeYou.dismiss();
                alertDialogAskForRunnerSeeYou = null;
                setupShareGPS(null);
            }
        });
        builderAskForRunner.setCancelable(false);
        builderAskForRunner.setView(viewAskForRunner);
        alertDialogAskForRunnerSeeYou = builderAskForRunner.show();
    }

    /**
     * Entry point used to supply AssetsService; initMoreInfoButton relies on it being set before
     * configureUI runs in init.
     */
    @Override
    public void setAssetsService(AssetsService assetsService) {
        this.assetsService = assetsService;
    }

    private void dismissDialogLoader() {
    }

    /**
     * Banner source for initMoreInfoButton, set through setAssetsService.
     */
    private AssetsService assetsService;
    @Inject
    TwitterService twitterService;
    @Inject
    SubscriptionService subscriptionService;
    @Inject
    RaceService raceService;
    @Inject
    CopernicoPrefs_ myPrefs;
    @Inject
    protected AthleteService smAthleteService;
    /**
     * Bound by the generated ActivityMap_ before init runs, so these views are non-null from init
     * onward.
     */
    @ViewById(R.id.live)
    protected ImageView live;
    @ViewById(R.id.live_text)
    protected TextView live_text;
    @ViewById(R.id.results)
    protected ImageView results;
    @ViewById(R.id.results_text)
    protected TextView results_text;
    @ViewById(R.id.favoritesImage)
    protected ImageView favoritesImage;
    @ViewById(R.id.real_time_gps)
    protected Button buttonShareGps;
    @ViewById(R.id.imageMapEmpty)
    protected ImageView imageMapEmpty;
    @ViewById(R.id.fav_text)
    protected TextView fav_text;
    @ViewById(R.id.banner_text)
    protected TextView banner_text;
    @ViewById(R.id.trophy_text)
    protected TextView trophy_text;
    @ViewById(R.id.profile_text)
    protected TextView profile_text;
    @ViewById
    protected FrameLayout profileLayout;
    @ViewById(R.id.placeholderMap)
    View placeholderMap;
    @ViewById(R.id.bottom_bar)
    protected LinearLayout bottomBar;
    @ViewById(R.id.mapFailed)
    protected LinearLayout mapFailed;
    @ViewById(R.id.noConnection)
    RelativeLayout noConnection;
    @ViewById(R.id.blackNoConnection)
    View blackNoConnection;
    @ViewById(R.id.countDown)
    CountDown countDown;
    @ViewById(R.id.mapEmpty)
    protected FrameLayout mapEmpty;
    @ViewById(R.id.cardviewFragmentPlayer)
    CardView cardviewFragmentPlayer;
    @ViewById(R.id.closeNoConnection)
    ImageView closeNoConnection;
    @ViewById(R.id.fragment_player)
    FrameLayout fragmentPlayer;
    @ViewById(R.id.profileImage)
    RoundedImageView profileImage;
    @ViewById(R.id.profileImageDefault)
    protected ImageView profileImageDefault;
    @ViewById(R.id.favoritesCount)
    TextView favoritesCount;
    @ViewById(R.id.graph_fragment)
    FrameLayout graphFragment;
    @ViewById(R.id.videoRepeat)
    protected FrameLayout videoRepeat;
    @ViewById(R.id.horizontalScrollview)
    HorizontalScrollView horizontalScrollview;
    @ViewById(R.id.fragment)
    FrameLayout fragment;
    @ViewById(R.id.bannerImage)
    protected ImageView bannerImage;
    @ViewById(R.id.trophyImage)
    protected ImageView trophyImage;
    @ViewById(R.id.tabBanner)
    protected LinearLayout tabBanner;
    @ViewById(R.id.tabTrophy)
    protected LinearLayout tabTrophy;
    @ViewById(R.id.tabProfile)
    protected LinearLayout tabProfile;
    /**
     * Route, split, bounds and athlete-distance lookups for the current race and event; the code
     * calls setRace on it before reading route data.
     */
    @Inject
    protected IMapService mapService;
}
