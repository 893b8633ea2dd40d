/*
 * Shows one race's results screen. After the views are bound it injects services, shows the podium
 * loading widget and fetches the race. It then picks a starting event, fetches that event's
 * ranking summary and puts one of four tab fragments into the mainFragment container. The fields
 * eventPos, categoryPos and tabPos are shared by the loaders, the pickers and the tab handlers:
 * fragments are rebuilt from them, and categoryPos resets to 0 whenever the event changes.
 * Notification extras can replace the race id before loading, and they open the gallery or an
 * athlete detail once the first event loads.
 */
package com.allefen.view_rankings.view;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.rey.material.app.BottomSheetDialog;
import com.allefen.core_commons.base.dao.api.DefaultCallback;
import com.allefen.core_commons.base.utils.StringUtils;
import com.allefen.core_copernico.model.notification.NotificationData;
import com.allefen.core_sportmaniacs.model.Category;
import com.allefen.core_sportmaniacs.model.race.Race;
import com.allefen.core_sportmaniacs.model.race.RaceResponse;
import com.allefen.core_sportmaniacs.model.ranking.RankingData;
import com.allefen.core_sportmaniacs.model.ranking.RankingResponse;
import com.allefen.core_sportmaniacs.service.race.RaceService;
import com.allefen.core_sportmaniacs.service.user.AppUserService;
import com.allefen.core_sportmaniacs.service.ranking.RankingService;
import com.allefen.view_commons.ViewCommonsApp;
import com.allefen.view_commons.adapter.BottomList;
import com.allefen.view_commons.ioc.components.InjectableAppService;
import com.allefen.view_commons.ioc.components.InjectableAppUserService;
import com.allefen.view_commons.ioc.components.InjectableAssetsService;
import com.allefen.view_commons.model.AppAssets;
import com.allefen.view_commons.service.app.AppService;
import com.allefen.view_commons.service.assets.AssetsService;
import com.allefen.view_rankings.R;
import com.allefen.view_rankings.ViewRankingsApp;
import com.allefen.view_rankings.fragment.ComparatorFragment;
import com.allefen.view_rankings.fragment.ComparatorFragment_;
import com.allefen.view_rankings.fragment.GalleryFragment_;
import com.allefen.view_rankings.fragment.RankingFragment;
import com.allefen.view_rankings.fragment.RankingFragment_;
import com.allefen.view_rankings.fragment.StatisticsFragment_;
import com.allefen.view_rankings.service.AnalyticsService;
import com.allefen.view_rankings.widget.PodiumLoading;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

import java.util.ArrayList;

import javax.inject.Inject;

/**
 * AndroidAnnotations binds the layout, extras, views and clicks. The comparator listener lets
 * ComparatorFragment report category and event changes back here, and the three injectable
 * interfaces let the ViewCommonsApp component hand in services through setters.
 */
@EActivity(R.layout.vr_activity_main)
public class MainActivity extends FragmentActivity implements ComparatorFragment.OnComparatorFragmentEventListener,
        InjectableAssetsService, InjectableAppService, InjectableAppUserService {

    /**
     * Request code for ActivitySwitchEvent; its result arrives in onRequestSwitchEvent.
     */
    protected static final int REQUEST_SWITCH_EVENT = 44234;

    /**
     * Key under which finishOnDemand returns id_race to the caller.
     */
    public static final String EXTRA_RACE_SLUG = "mainActivity:raceSlug";

    /**
     * Race id used for every fetch; fixRaceFromNotification may overwrite it before the race is
     * requested.
     */
    @Extra
    protected String id_race;
    @Extra
    protected String race_group;
    @Extra
    protected NotificationData notificationData;
    @Extra
    protected Boolean hasGroup;
    /**
     * When it matches an event id, fixEventPos starts on that event instead of the first ranking
     * event.
     */
    @Extra
    protected String eventId;

    @ViewById
    protected TextView backButtonText;

    @ViewById
    protected View tab;

    @ViewById
    protected View tab_statistics;

    @ViewById
    protected ImageView results;

    @ViewById
    protected TextView resultsText;

    @ViewById
    protected ImageView comparator;

    @ViewById
    protected TextView comparatorText;

    @ViewById
    protected ImageView statistics;

    @ViewById
    protected TextView statisticsText;

    @ViewById
    protected ImageView gallery;

    @ViewById
    protected TextView galleryText;

    @ViewById
    protected ImageView imageViewBackground;

    @ViewById
    protected PodiumLoading podiumLoading;

    @ViewById
    protected View mainContainer;

    /**
     * Stays TAB_POS_UNDEFINED until the first summary arrives; populateEvent uses that value to
     * tell the first load apart from a reload of the current tab.
     */
    protected int tabPos = TAB_POS_UNDEFINED;
    private static final int TAB_POS_UNDEFINED = -1;
    private static final int TAB_POS_RANKINGS = 0;
    private static final int TAB_POS_COMPARATOR = 1;
    private static final int TAB_POS_STATISTICS = 2;
    private static final int TAB_POS_GALLERY = 3;

    /**
     * Set only after getRace returns at least one event; later methods dereference it without
     * checks.
     */
    private Race race;
    private int eventPos = 0;
    private int categoryPos = 0;

    @Inject
    protected RankingService rankingService;
    @Inject
    protected RaceService raceService;
    @Inject
    protected AnalyticsService analyticsService;
    /**
     * Latest event summary, read for category names by the selector and populateCategory.
     */
    private RankingData rankingData;

    /**
     * Fragment currently in the container; showCategorySelector checks whether it is a
     * RankingFragment.
     */
    protected Fragment mainFragment;
    protected AssetsService assetsService;
    protected AppService appService;
    protected AppUserService appUserService;
    @Extra
    protected AppAssets appAssets;


    @AfterViews
    protected void init() {
        // ViewRankingsApp's component fills the @Inject fields and ViewCommonsApp's calls the
        // setters below. autologin uses appUserService and analyticsService, so it must come after
        // both injections.
        ViewRankingsApp.getInstance().getAppComponent().inject(this);
        ViewCommonsApp.getInstance().getAppComponent().inject(this);
        ViewRankingsApp.autologin(this, appUserService, analyticsService.getToken());
        // Expands the podium without animation while the race loads.
        showLoading(false);
        fixStatisticsButton();
        // Must run before initStep02, because getRace reads id_race.
        fixRaceFromNotification();
        initStep01();
    }

    private void initStep01() {
        // Without assets, null splash and color are passed on to the podium.
        String splashUrl = appAssets == null ? null : appAssets.getSplash();
        String mainColor = appAssets == null ? null : appAssets.getMainColor();
        updateSplashImageAndMainColor(splashUrl, mainColor);
        initStep02();
    }

    private void initStep02() {
        showControls();

        raceService.getRace(id_race, getString(R.string.vr_lang), new DefaultCallback<RaceResponse>() {
            @Override
            public void onSuccess(RaceResponse entity) {
                // A null response, a not-ok flag, or a null or empty event list all go to
                // onFailure, which toasts and closes the screen.
                if (entity != null && entity.isOk() && entity.getData().getEvents() != null && entity
                        .getData().getEvents().size() != 0) {
                    race = entity.getData();
                    populateRace(race);
                } else {
                    onFailure(null, 0);
                }
            }

            @Override
            public void onFailure(String description, int errorCode) {
                showErrorAndExit();
            }
        });
    }

    /**
     * Leaves eventPos unchanged when eventId is empty or matches nothing, and swallows any
     * exception from the lookup. Example: event ids [a, b, c] with eventId "b" sets eventPos to 1.
     */
    private void fixEventPos(Race race) {
        if (eventId != null && !eventId.isEmpty()) {
            try {
                for (int i = 0; i < race.getEvents().size(); i++) {
                    if (StringUtils.isEqual(race.getEvents().get(i).getId(), eventId)) {
                        eventPos = i;
                        return;
                    }
                }
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Each view is null-checked before it is shown.
     */
    protected void showControls() {
        if (tab != null) {
            tab.setVisibility(View.VISIBLE);
        }
        if (podiumLoading != null) {
            podiumLoading.setVisibility(View.VISIBLE);
        }
        if (mainContainer != null) {
            mainContainer.setBackgroundColor(getResources().getColor(R.color.white));
        }
    }

    protected void updateSplashImageAndMainColor(String splash, String mainColor) {
        podiumLoading.setBackgroundAndColor(splash, mainColor);
    }

    private void fixStatisticsButton() {
        // Boolean.TRUE.equals treats a null flag as false, so the statistics tab stays visible.
        if (appAssets != null && Boolean.TRUE.equals(appAssets.getHide_statistics())) {
            tab_statistics.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the first event that has a ranking and whose status is null or not 10, or 0 when
     * none qualifies. Example: [no ranking, ranking status 10, ranking status 3] gives 2.
     */
    private int getFirstRankingEvent() {
        if (race != null && race.getEvents() != null) {
            for (int i = 0; i < race.getEvents().size(); i++) {
                if (race.getEvents().get(i).hasRanking()) {
                    if ((race.getEvents().get(i).getStatus() == null ||
                            race.getEvents().get(i).getStatus() != 10)) {
                        return i;
                    }
                }
            }
        }
        return 0;
    }

    public void showSearchAndFollow() {
        SearchAndFollowActivity_.intent(this).raceSlug(race.getSlug()).start();
        overridePendingTransition(R.anim.vr_appear_from_bottom, R.anim.vr_disappear_to_top);
    }

    /**
     * Rebuilds the fragment from the current race, event and category; startFadeAnim becomes its
     * firstAnimation flag.
     */
    private void showRankingFragment(boolean startFadeAnim) {
        mainFragment = RankingFragment_.builder().id_race(id_race).eventPos(eventPos).categoryPos(categoryPos)
                .firstAnimation(startFadeAnim).build();
        replaceFragment(mainFragment, -1);
    }

    /**
     * Replaces whatever is in R.id.mainFragment under one tag. commitAllowingStateLoss lets
     * network callbacks commit even after the state has been saved.
     */
    private void replaceFragment(Fragment fragment, int direction) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.replace(R.id.mainFragment, fragment, "mainFragment");
        ft.commitAllowingStateLoss();
    }

    private void showGalleryFragment() {
        mainFragment = GalleryFragment_.builder().raceId(id_race).raceSlug(race.getSlug())
                .hashtag(race.getName()).notificationData(notificationData).build();
        replaceFragment(mainFragment, -1);
    }

    private void showStatisticsFragment() {
        // If the race is not loaded or eventPos is out of range, nothing is replaced, although
        // setTabPos has already changed tabPos.
        if (race != null && race.getEvents() != null && race.getEvents().size() > eventPos) {
            mainFragment = StatisticsFragment_.builder().event(race.getEvents().get(eventPos).getId())
                    .raceSlug(race.getSlug()).build();
            replaceFragment(mainFragment, -1);
        }
    }

    private void showComparatorFragment() {
        if (race != null && race.getEvents() != null && race.getEvents().size() > eventPos) {
            mainFragment = ComparatorFragment_.builder().event(race.getEvents().get(eventPos).getId())
                    .raceSlug(race.getSlug()).categoryPos(categoryPos).build();

            replaceFragment(mainFragment, -1);
        }
    }

    /**
     * Clears both lists and fills them in parallel with the names and indexes of events that have
     * rankings. The eventPos parameter shadows the field.
     */
    private void getEventLists(ArrayList<String> eventNames, ArrayList<Integer> eventPos) {
        eventNames.clear();
        eventPos.clear();
        if (race != null && race.getEvents() != null) {
            for (int i = 0; i < race.getEvents().size(); i++) {
                if (race.getEvents().get(i).hasRanking()) {
                    eventNames.add(race.getEvents().get(i).getName());
                    eventPos.add(i);
                }
            }
        }
    }

    /**
     * Opens the event picker on the current event and race group; the choice comes back to
     * onRequestSwitchEvent.
     */
    public void showEventListSelector() {
        analyticsService.eventMainActivityShowEventList();

        ActivitySwitchEvent_.intent(this).currentEvent(eventPos).raceId(id_race)
                .racesGroup(race_group).hasGroup(hasGroup).startForResult(REQUEST_SWITCH_EVENT);
    }

    @OnActivityResult(REQUEST_SWITCH_EVENT)
    protected void onRequestSwitchEvent(int resultCode, Intent data) {

        // A cancel that carries the changeRace flag closes this screen with finish, without the
        // finishOnDemand result.
        if (resultCode == RESULT_CANCELED) {
            if (data.getExtras().getInt("activitySwitchEvent:changeRace", 0) != 0) {
                finish();
            }
        } else {
            // Reloads only when the changeEvent flag is set and the position differs. categoryPos
            // goes back to 0 because categories come from each event's summary.
            if (data.getExtras().getInt("activitySwitchEvent:changeEvent", 0) != 0) {
                int newEventPos = data.getIntExtra("activitySwitchEvent:changePos",
                        eventPos);
                if (newEventPos != eventPos) {
                    eventPos = newEventPos;
                    categoryPos = 0;
                    podiumLoading.setVisibility(View.VISIBLE);
                    showLoading(true);
                    selectedEvent(eventPos);
                }
            }
        }
    }

    /**
     * Category values in summary order, or an empty list before any summary has loaded.
     */
    private ArrayList<String> getCategoryLists() {
        ArrayList<String> categories = new ArrayList<>();
        if (rankingData != null && rankingData.getCategories() != null) {
            for (Category category : rankingData.getCategories()) {
                categories.add(category.getValue());
            }
        }
        return categories;
    }

    public void showCategorySelector() {
        BottomList mBottomList = new BottomList();
        final BottomSheetDialog dialog = new BottomSheetDialog(this);
        final ArrayList<String> categories = getCategoryLists();

        // The sheet is shown only if there is at least one category.
        if (categories.size() > 0) {
            mBottomList.showBottomListview(dialog, this, categories, (value, position) -> {
                // Picking the already selected position just closes the dialog.
                if (position != categoryPos) {
                    categoryPos = position;
                    analyticsService.categoryChange(categories.get(position));

                    populateCategory(rankingData, categoryPos);

                    // An open RankingFragment is updated in place; any other fragment is replaced
                    // by a fresh ranking fragment.
                    if (mainFragment instanceof RankingFragment) {
                        ((RankingFragment) mainFragment).updateCategoryPos(categoryPos);
                    } else {
                        showRankingFragment(true);
                    }
                }
                dialog.cancel();
            }, categoryPos);
        }
    }

    /**
     * The order matters: default to the first ranking event, let eventId override it, reset the
     * category, then load.
     */
    protected void populateRace(Race race) {
        eventPos = getFirstRankingEvent();
        fixEventPos(race);
        categoryPos = 0;
        selectedEvent(eventPos);
    }

    /**
     * Blanks the category name until the summary arrives. processNotifications runs here so a
     * notification acts only after an event is chosen.
     */
    private void selectedEvent(int eventPos) {
        podiumLoading.setVisibility(View.VISIBLE);
        podiumLoading.setCategoryName("");
        backButtonText.setText(race.getName());
        loadSummary(eventPos);
        processNotifications();
    }

    private void fixRaceFromNotification() {
        if (notificationData != null && !StringUtils.isEmpty(notificationData.getRace())) {
            id_race = notificationData.getRace();
        }
    }

    /**
     * Clears notificationData after handling, so later event switches do not repeat it. The
     * gallery fragment reads it before it is cleared.
     */
    private void processNotifications() {
        if (notificationData != null) {
            if (!StringUtils.isEmpty(notificationData.getType())) {
                switch (notificationData.getType()) {
                    case "photos":
                    case "photo":
                    case "upload_photo":
                        tabGalleryClicked();
                        break;
                    case "athlete":
                    case "athlete_video":
                        showAthleteDetail(notificationData.getAthlete());
                        break;
                    default:
                        break;
                }
            }
            notificationData = null;
        }
    }

    /**
     * Opens the athlete from the currently selected event.
     */
    private void showAthleteDetail(String dorsal) {
        AthleteDetailActivity_.intent(this)
                .dorsal(dorsal)
                .event(race.getEvents().get(eventPos).getId())
                .race(race.getSlug())
                .start();
    }

    /**
     * Fetches the summary of the event at that position. On success it waits for the podium
     * animation, populates the event, then collapses the loader.
     */
    protected void loadSummary(int eventPos) {
        rankingService.getSummary(race.getEvents().get(eventPos).getId(), getString(R
                .string.vr_lang), new DefaultCallback<RankingResponse>() {

                    @Override
                    public void onSuccess(final RankingResponse entity) {
                        if (entity != null && entity.isOk()) {
                            podiumLoading.whenAnimationEnds(() ->
                                    populateEvent(entity.getData(), MainActivity.this::hideLoading));
                        } else {
                            onFailure(null, 0);
                        }
                    }

                    @Override
                    public void onFailure(String description, int errorCode) {
                        showErrorAndExit();
                    }
                }
        );
    }

    /**
     * On the first load it shows rankings with a fade and sets tabPos before tabResultsClicked, so
     * setTabPos sees no change and does not build a second fragment. On later loads tabPos is
     * reset to undefined so clickTabPos rebuilds the current tab for the new event. Example: on
     * statistics (2), pos = 2, tabPos = -1, then clickTabPos(2) rebuilds statistics.
     */
    protected void populateEvent(RankingData rankingData, Runnable onEnd) {
        this.rankingData = rankingData;
        populateCategory(rankingData, categoryPos);

        if (tabPos == TAB_POS_UNDEFINED) {
            showRankingFragment(true);
            tabPos = TAB_POS_RANKINGS;
            tabResultsClicked();
            onEnd.run();
        } else {
            onEnd.run();
            if (tabPos != TAB_POS_RANKINGS) {
                // Off the rankings tab the podium is hidden once its animation ends.
                podiumLoading.whenAnimationEnds(this::hidePodium);
            }
            int pos = tabPos;
            tabPos = TAB_POS_UNDEFINED;
            clickTabPos(pos);
        }
    }

    protected void hidePodium() {
        podiumLoading.setVisibility(View.GONE);
    }

    /**
     * Missing data or an out-of-range position leaves the name empty instead of throwing.
     */
    private void populateCategory(RankingData rankingData, int categoryPos) {
        String categoryName = "";
        try {
            categoryName = rankingData.getCategories().get(categoryPos).getValue();
        } catch (Exception ignore) {

        }
        podiumLoading.setCategoryName(categoryName);
    }


    // **********************************************************************************************
    //  LOADING
    // **********************************************************************************************



    protected void showLoading(boolean animate) {
        podiumLoading.expandAndInit(animate);
    }

    protected void hideLoading() {
        podiumLoading.collapse();
    }


    // **********************************************************************************************
    //  UTILITIES
    // **********************************************************************************************

    protected void showErrorAndExit() {
        // Late callbacks may arrive after the screen is closing; in that case no toast is shown
        // and finish is not called again.
        if (!this.isDestroyed() && !this.isFinishing()) {
            Toast.makeText(MainActivity.this, R.string.vr_error_loading,
                    Toast.LENGTH_SHORT).show();
            finishOnDemand();
        }
    }


    // **********************************************************************************************
    //  TABS
    // **********************************************************************************************

    private void setTabsHighlighted(int pos) {
        // For a valid pos exactly one tab is highlighted; TAB_POS_UNDEFINED highlights none.
        setTabResultHighlighted(pos == TAB_POS_RANKINGS);
        setTabStatisticsHighlighted(pos == TAB_POS_STATISTICS);
        setTabGalleryHighlighted(pos == TAB_POS_GALLERY);
        setTabComparatorHighlighted(pos == TAB_POS_COMPARATOR);
    }

    @Click(R.id.tab_results)
    protected void tabResultsClicked() {
        analyticsService.eventMainActivityTabResults();
        // Only the results tab shows the podium; the other tabs hide it.
        podiumLoading.setVisibility(View.VISIBLE);
        setTabsHighlighted(TAB_POS_RANKINGS);
        setTabPos(TAB_POS_RANKINGS);
    }

    @Click
    protected void tabGalleryClicked() {
        analyticsService.eventMainActivityTabGallery();
        podiumLoading.setVisibility(View.GONE);
        setTabsHighlighted(TAB_POS_GALLERY);
        setTabPos(TAB_POS_GALLERY);
    }

    @Click
    protected void tabStatisticsClicked() {
        analyticsService.eventMainActivityTabStatistics();
        podiumLoading.setVisibility(View.GONE);
        // Setting the position before the highlight gives the same end state as the reverse order.
        setTabPos(TAB_POS_STATISTICS);
        setTabsHighlighted(TAB_POS_STATISTICS);
    }

    @Click
    protected void tabComparatorClicked() {
        analyticsService.eventMainActivityTabComparator();
        podiumLoading.setVisibility(View.GONE);
        setTabPos(TAB_POS_COMPARATOR);
        setTabsHighlighted(TAB_POS_COMPARATOR);
    }

    private void clickTabPos(int tabPos) {
        analyticsService.eventMainActivityTabPos();
        setTabsHighlighted(tabPos);
        setTabPos(tabPos);
    }

    private void setTabPos(int newTabPos) {
        // Choosing the current tab does nothing. A value outside the four cases still updates
        // tabPos but shows no fragment.
        if (tabPos != newTabPos) {
            tabPos = newTabPos;

            switch (tabPos) {
                case TAB_POS_RANKINGS:
                    showRankingFragment(false);
                    break;

                case TAB_POS_COMPARATOR:
                    showComparatorFragment();
                    break;

                case TAB_POS_STATISTICS:
                    showStatisticsFragment();
                    break;

                case TAB_POS_GALLERY:
                    showGalleryFragment();
                    break;
            }
        }
    }

    private void setTabResultHighlighted(boolean isHighlighted) {
        setTabHighlighted(isHighlighted, results, resultsText);
    }

    private void setTabGalleryHighlighted(boolean isHighlighted) {
        setTabHighlighted(isHighlighted, gallery, galleryText);
    }

    private void setTabComparatorHighlighted(boolean isHighlighted) {
        setTabHighlighted(isHighlighted, comparator, comparatorText);
    }

    private void setTabStatisticsHighlighted(boolean isHighlighted) {
        setTabHighlighted(isHighlighted, statistics, statisticsText);
    }

    private void setTabHighlighted(boolean isHighlighted, ImageView image, TextView text) {
        // White when highlighted and grannySmith otherwise; MULTIPLY tints the icon with that
        // color.
        int color = ContextCompat.getColor(this,
                isHighlighted ? android.R.color.white : R.color.grannySmith);

        image.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        text.setTextColor(color);
    }


    // **********************************************************************************************
    //  FINISH ACTIVITY
    // **********************************************************************************************

    @Click
    protected void backButtonClicked() {
        analyticsService.eventClose(this.getClass().getSimpleName());
        finishOnDemand();
    }

    @Override
    public void onBackPressed() {
        analyticsService.eventClose(this.getClass().getSimpleName());
        // The close event is logged either way. Back from any other tab returns to rankings, and
        // only from rankings does it leave.
        if (tabPos != TAB_POS_RANKINGS) {
            tabResultsClicked();
        } else {
            finishOnDemand();
        }
    }

    private void finishOnDemand() {
        // Returns RESULT_OK with the race id under EXTRA_RACE_SLUG.
        Intent intent = new Intent();
        intent.putExtra(MainActivity.EXTRA_RACE_SLUG, id_race);
        setResult(RESULT_OK, intent);
        finish();
    }


    @Override
    public void onChangeCategoryPos(int pos) {
        categoryPos = pos;
        populateCategory(rankingData, categoryPos);
    }

    @Override
    public void onChangeEventClicked() {
        showEventListSelector();
    }

    /**
     * Called by the ViewCommonsApp component during init.
     */
    @Override
    public void setAssetsService(AssetsService service) {
        this.assetsService = service;
    }

    @Override
    public void setAppService(AppService service) {
        this.appService = service;
    }

    @Override
    public void setAppUserService(AppUserService service) {
        this.appUserService = service;
    }

}
